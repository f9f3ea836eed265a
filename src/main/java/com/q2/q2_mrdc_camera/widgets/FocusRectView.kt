/*
 * Draws a fixed-size focus marker: an outer white ring, a smaller inner ring and a horizontal line
 * through the center. Sizes are given in dp and converted to pixels at construction. showFocusView
 * centers the marker on a point, fades it in over 1000 ms and then fades it out over 400 ms. One
 * Paint and one Path are created on the first draw and reused after that.
 */
package com.q2.q2_mrdc_camera.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout

class FocusRectView : View {
  companion object {
    const val VIP_FOCUS_RECT_HEIGHT = 72
    const val VIP_FOCUS_RECT_WIDTH = 72
    private const val VIP_FOCUS_RECT_ALPHA = 242
    private const val VIP_FOCUS_RECT_ALPHA_INNER = 255
    private const val VIP_FOCUS_RECT_STROKE_WIDTH = 2f
    private const val VIP_FOCUS_RECT_STROKE_WIDTH_INNER = 3f
  }

  /**
   * Pixel sizes derived in init. onMeasure reports them whatever specs the parent passes.
   */
  private var viewWidth: Int = 0
  private var viewHeight: Int = 0

  private var strokeWidth: Float = 0f
  private var strokeWidthInner: Float = 0f
  private var radius: Float = 0f
  private var radiusInner: Float = 0f

  private var paint: Paint? = null
  private var pathLine: Path? = null

  constructor(context: Context) : super(context) {
    init(context)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    init(context)
  }

  constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
  ) : super(context, attrs, defStyleAttr) {
    init(context)
  }

  /**
   * Visibility is set as the fade starts, so the view stays hidden after the 400 ms fade ends.
   */
  private fun fadeOutFocusView() {
    AlphaAnimation(1.0f, 0.0f).apply {
      duration = 400
      setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
          this@FocusRectView.visibility = INVISIBLE
        }

        override fun onAnimationEnd(animation: Animation?) {
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }
      })

      this@FocusRectView.startAnimation(this)
    }
  }

  /**
   * At density 2 the view is 144 px square. A 4 px outer stroke gives radius (144 - 4) / 2 = 70,
   * so the stroke's outer edge reaches 72, the view's edge. A 6 px inner stroke gives radiusInner
   * (144 - 6) / 5 = 27.6.
   */
  private fun init(context: Context) {
    val displayMetrics = resources.displayMetrics
    val density = displayMetrics.density

    viewWidth = (VIP_FOCUS_RECT_WIDTH * density).toInt()
    viewHeight = (VIP_FOCUS_RECT_HEIGHT * density).toInt()
    strokeWidth = VIP_FOCUS_RECT_STROKE_WIDTH * density
    strokeWidthInner = VIP_FOCUS_RECT_STROKE_WIDTH_INNER * density
    radius = (viewWidth - strokeWidth) / 2
    radiusInner = (viewWidth - strokeWidthInner) / 5
  }

  private fun startFocusViewAnimation() {
    AlphaAnimation(0f, 1f).apply {
      duration = 1000
      setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
          this@FocusRectView.visibility = VISIBLE
        }

        override fun onAnimationEnd(animation: Animation?) {
          this@FocusRectView.fadeOutFocusView()
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }
      })

      this@FocusRectView.startAnimation(this)
    }
  }

  @SuppressLint("DrawAllocation")
  override fun onDraw(canvas: Canvas) {
    if (paint == null) {
      paint = Paint()
      pathLine = Path()
    }

    paint!!.apply {
      setShadowLayer(1f, 1f, -1f, Color.BLACK)
      style = Paint.Style.STROKE
      color = Color.WHITE
      isAntiAlias = true

      // Inside apply, a bare strokeWidth means the Paint's property, so the view's field needs the
      // qualified name.
      strokeWidth = this@FocusRectView.strokeWidth
      alpha = VIP_FOCUS_RECT_ALPHA
      canvas.drawCircle(
        (viewWidth / 2).toFloat(),
        (viewHeight / 2).toFloat(),
        radius,
        this
      )

      strokeWidth = this@FocusRectView.strokeWidthInner
      alpha = VIP_FOCUS_RECT_ALPHA_INNER

      canvas.drawCircle(
        (viewWidth / 2).toFloat(),
        (viewHeight / 2).toFloat(),
        radiusInner,
        this
      )

      pathLine!!.run {
        reset()
        // The line spans the inner ring's diameter less one inner stroke width at each end. With
        // the numbers above it runs from x 50.4 to 93.6 at y 72.
        moveTo((viewWidth / 2).toFloat() - radiusInner + strokeWidthInner, (viewHeight / 2).toFloat())
        lineTo((viewWidth / 2).toFloat() + radiusInner - strokeWidthInner, (viewHeight / 2).toFloat())

        canvas.drawPath(this, paint!!)
      }
    }

    super.onDraw(canvas)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    setMeasuredDimension(viewWidth, viewHeight)
  }

  fun showFocusView(focusPoint: Point) {
    layoutParams.apply {
      this as FrameLayout.LayoutParams
      // Uses the current laid-out size, which is zero before the first layout pass, so the
      // marker's corner then lands on the point. The cast throws if the parent does not use
      // FrameLayout.LayoutParams.
      leftMargin = focusPoint.x - (this@FocusRectView.width / 2)
      topMargin = focusPoint.y - (this@FocusRectView.height / 2)

      // Assigning through the view's setter applies the new margins.
      layoutParams = this
    }

    startFocusViewAnimation()
  }
}
