// Stand-in for the vendor framework interface com.base.app.OnTitleClickListener (not served); called members only.
package com.base.app;

import android.view.View;

public interface OnTitleClickListener {
    void setOnTitleClickListener(View view);
}
