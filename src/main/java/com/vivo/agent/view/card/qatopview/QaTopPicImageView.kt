/*
 * Draws its image clipped to a shape with 16 dp rounded top corners and the bottom 50 dp strip cut
 * away. The path is rebuilt in onSizeChanged and applied in onDraw before the image is drawn.
 */
package com.vivo.agent.view.card.qatopview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.vivo.agent.base.util.DensityUtils

class QaTopPicImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var clipPath: Path? = null
    private val cornerRadius = DensityUtils.dpToPx(context, 16f)
    private val bottomHeight = DensityUtils.dpToPx(context, 50f)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The null check builds the path on the first layout even if the size is unchanged.
        if (w != oldw || h != oldh || clipPath == null) {
            buildClipPath(w, h)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        // Until the first size change no path exists, so the image draws unclipped.
        clipPath?.let { canvas?.clipPath(it) }
        super.onDraw(canvas)
    }

    private fun buildClipPath(w: Int, h: Int) {
        // 定义四个角的圆角半径（左上、右上、右下、左下），只有顶部圆角
        val radii = floatArrayOf(
            cornerRadius.toFloat(), cornerRadius.toFloat(), // 左上角
            cornerRadius.toFloat(), cornerRadius.toFloat(), // 右上角
            0f, 0f, // 右下角 - 无圆角
            0f, 0f  // 左下角 - 无圆角
        )

        // 计算底部部分的顶部位置
        val bottomTop = h - bottomHeight

        // 创建主路径
        val mainPath = Path()
        mainPath.addRoundRect(
            RectF(
                0f, 0f, w.toFloat(), h.toFloat()
            ), radii, Path.Direction.CW
        )

        // 创建底部路径（横向的，有左右圆角）
        val bottomPath = Path()
        // Reusing radii gives the strip rounded top corners. Subtracting it therefore leaves 16 dp
        // concave curves at the bottom left and bottom right of the image.
        bottomPath.addRoundRect(
            RectF(
                0f, bottomTop.toFloat(), w.toFloat(), h.toFloat()
            ), radii, Path.Direction.CW
        )

        // 使用 Path.Op.DIFFERENCE 从主路径中减去底部路径
        mainPath.op(bottomPath, Path.Op.DIFFERENCE)

        clipPath = Path(mainPath)
        // Redraws so the new path takes effect.
        postInvalidate()
    }
}
