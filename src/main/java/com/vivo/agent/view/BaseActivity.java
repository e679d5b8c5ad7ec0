package com.vivo.agent.view;

import android.view.View;
import android.widget.Button;

import com.vivo.agent.view.activities.VigourFragmentActivity;

/**
 * Base of the app's plain screens: the VigourFragmentActivity title bar, under the names these
 * screens call it by.
 */
public class BaseActivity extends VigourFragmentActivity {

    public Button getTitleRightButton() {
        return getRightButton();
    }

    public void setTitleText(CharSequence text) {
        setCenterText(text);
    }

    public void setTitleLeftButtonClickListener(View.OnClickListener listener) {
        setLeftButtonClickListener(listener);
    }

    public void setTitleRightButtonText(CharSequence text) {
        setRightButtonText(text);
    }

    public void showTitleLeftButton() {
        showLeftButton();
    }

    public void showTitleRightButton() {
        showRightButton();
    }

    /** With the settings menu beside the page, the page has no back button of its own. */
    public void showTitleMenu() {
        hideLeftButton();
    }
}
