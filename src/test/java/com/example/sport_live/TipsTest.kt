/*
 * Robolectric tests of the Tips dialog's default texts, its hiding of what is set to null, and its
 * click handling. Both tests use one dialog built over a fresh activity.
 */
package com.example.sport_live

import android.app.Activity
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TipsTest {
    private val tips = Tips(Robolectric.buildActivity(Activity::class.java).setup().get())

    private fun text(id: Int) = tips.findViewById<TextView>(id)

    @Test
    fun showsDefaultsAndHidesWhatIsGivenNull() {
        tips.show()
        assertEquals("温馨提示", text(R.id.tv_title).text.toString())
        assertEquals("确定", text(R.id.tv_right).text.toString())
        assertEquals("取消", text(R.id.tv_left).text.toString())
        assertEquals(View.VISIBLE, tips.findViewById<View>(R.id.rl_title).visibility)

        // Setters still apply to a dialog that is already showing. Null hides the title row as
        // well as its text, and hides the left button too.
        tips.title(null).content("正文").left(null)
        assertEquals(View.GONE, tips.findViewById<View>(R.id.rl_title).visibility)
        assertEquals(View.GONE, text(R.id.tv_title).visibility)
        assertEquals(View.GONE, text(R.id.tv_left).visibility)
        assertEquals("正文", text(R.id.tv_content).text.toString())
        // Calling right() with no arguments leaves the label at its default.
        tips.right()
        assertEquals("确定", text(R.id.tv_right).text.toString())
    }

    @Test
    fun clicksDismissTheDialogThenRunTheCallback() {
        // Recording isShowing inside the callback proves the dialog is dismissed before the
        // callback runs.
        var showingInCallback: Boolean? = null
        tips.right("好") { showingInCallback = tips.isShowing }.show()
        text(R.id.tv_right).performClick()
        assertEquals(false, showingInCallback)

        var leftClicked = false
        // The same dialog can be shown again after a click has dismissed it.
        tips.left { leftClicked = true }.show()
        text(R.id.tv_left).performClick()
        assertTrue(leftClicked)
        assertFalse(tips.isShowing)
    }
}
