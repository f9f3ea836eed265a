/*
 * Shows a camera preview with a focus marker layered over it. A tap that ends inside the view
 * passes its view-local coordinates to onViewTouched and draws the marker at that spot, unless
 * isTouchDisabled is set.
 */
package com.q2.q2_mrdc_camera.widgets

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.camera.view.PreviewView
import com.q2.q2_mrdc_camera.R

class TapToFocusPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var isTouchDisabled = false
    var onViewTouched: ((Float, Float) -> Unit)? = null

    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.tap_to_focus_previewview,
            this,
            true
        )
    }

    /**
     * These initializers run after the init block has inflated the layout, so children 0 and 1
     * exist. If they were placed above init, getChildAt would return null and the casts would
     * throw.
     */
    val cameraPreviewView: PreviewView = getChildAt(0) as PreviewView
    val focusDrawable: FocusRectView = getChildAt(1) as FocusRectView

    private fun startFocusAnimation(event: MotionEvent) {
        // Coordinates are truncated toward zero, so a tap at x 120.7 puts the marker at 120.
        val point = Point(event.x.toInt(), event.y.toInt())
        focusDrawable.showFocusView(point)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP) {
            if (isTouchDisabled) {
                return true
            }
            onViewTouched?.let { listener ->
                listener(event.x, event.y)
            }
            startFocusAnimation(event)
        }
        // Returning true for every action, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view, so ACTION_UP is received.
        return true
    }
}
