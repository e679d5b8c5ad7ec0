// Stand-in for the vendor framework widget com.vivo.common.widget.BlurRenderView (not served):
// only its static stack blur is called; here it leaves the bitmap as it is.
package com.vivo.common.widget;

import android.graphics.Bitmap;

public class BlurRenderView {

    public static void doStackBlur(Bitmap bitmap, int width, int height, int radius, int scale) {
    }
}
