/*
 * A text view that may hold an Rx subscription. When the view leaves the window, it disposes the
 * subscription if it is still active and then clears the reference.
 */
package com.vivo.agent.floatwindow.recommandcommand.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import io.reactivex.disposables.Disposable

class RecommendItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    companion object

    private var disposable: Disposable? = null

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (disposable != null && !(disposable!!.isDisposed)) {
            disposable?.dispose()
        }
        disposable = null
    }
}
