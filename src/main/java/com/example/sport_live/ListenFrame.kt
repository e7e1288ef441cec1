package com.example.sport_live

import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout

class ListenFrame(
    context: Context,
    val callback: (MotionEvent) -> Unit
) : FrameLayout(context) {
    /**
     * The callback sees each event before the children do, so dragging works even over the
     * FlutterView.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        event?.let(callback)
        super.dispatchTouchEvent(event)
        // Returning true keeps the move events coming even when no child consumed the down event.
        return true
    }
}
