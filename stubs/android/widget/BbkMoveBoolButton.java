// Stand-in for the vendor framework switch android.widget.BbkMoveBoolButton (not in android-all); called members only.
package android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class BbkMoveBoolButton extends Switch {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(BbkMoveBoolButton buttonView, boolean isChecked);
    }

    private OnCheckedChangeListener bbkListener;

    public BbkMoveBoolButton(Context context) {
        this(context, null);
    }

    public BbkMoveBoolButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.switchStyle);
    }

    public BbkMoveBoolButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setOnBBKCheckedChangeListener(OnCheckedChangeListener listener) {
        bbkListener = listener;
    }

    /** The BBK listener hears the user's toggle (a tap), not the code's setChecked. */
    @Override
    public void toggle() {
        super.toggle();
        if (bbkListener != null) {
            bbkListener.onCheckedChanged(this, isChecked());
        }
    }
}
