package com.vivo.agent.view.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that take over from the float window. onInit runs once the subclass's
 * onCreate has finished (it is skipped when the screen finished during creation).
 */
public abstract class JoviFloatViewBaseActivity extends AppCompatActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!isFinishing()) {
            onInit();
        }
    }

    protected abstract void onInit();
}
