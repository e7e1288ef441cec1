/*
 * Builds a confirm-style dialog with a title row, a body text and left and right buttons, set up
 * through chained setter calls. The init block sets the layout and window and then calls initView,
 * which pushes the field defaults into the views and wires the button listeners. Each setter
 * stores its value and also updates the matching view at once, so calls work before or after
 * show(). A null text hides its view. A button click dismisses the dialog first and then runs the
 * callback stored at that moment.
 */
package com.example.sport_live

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible

class Tips(context: Context) : Dialog(context, R.style.DialogTheme) {

    /**
     * Fields start non-null, so a new dialog shows the title row and both buttons until a setter
     * passes null.
     */
    private var title: CharSequence? = "温馨提示"
    /**
     * Non-null, so the content view stays visible before content() is called.
     */
    private var content: CharSequence? = ""
    private var rightText: CharSequence? = "确定"
    private var leftText: CharSequence? = "取消"
    private var onRightClick: (() -> Unit)? = null
    private var onLeftClick: (() -> Unit)? = null
    
    init {
        setContentView(R.layout.dialog_tips)
        window?.let {
            // Clears the window's own background and stretches the dialog to full screen width,
            // while its height follows the content.
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        // This must run after setContentView, or findViewById would return null for every view.
        initView()
    }

    private fun initView() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val rlTitle  = findViewById<RelativeLayout>(R.id.rl_title)
        val tvContent = findViewById<TextView>(R.id.tv_content)
        val tvRight = findViewById<TextView>(R.id.tv_right)
        val tvLeft = findViewById<TextView>(R.id.tv_left)

        // The title visibility drives both the text and its surrounding RelativeLayout, so a null
        // title removes the whole row.
        tvTitle.isVisible = title != null
        rlTitle.isVisible = title != null
        tvTitle.text = title
        tvContent.isVisible = content != null
        tvContent.text = content

        tvRight.isVisible = rightText != null
        tvRight.text = rightText
        // The listener reads onRightClick when clicked, not when attached, so a later right() call
        // still takes effect.
        tvRight.setOnClickListener {
            this.dismiss()
            this.onRightClick?.invoke()
        }
        tvLeft.isVisible = leftText != null
        tvLeft.text = leftText
        tvLeft.setOnClickListener {
            this.dismiss()
            this.onLeftClick?.invoke()
        }
    }
    
    /**
     * Each setter returns this for chaining, e.g. Tips(ctx).title(null).content(msg).right { ...
     * }.show() hides the title row and sets the body and the right action.
     */
    fun title(text: CharSequence?): Tips {
        this.title = text
        findViewById<TextView>(R.id.tv_title)?.text = text
        findViewById<TextView>(R.id.tv_title)?.isVisible = text != null
        findViewById<RelativeLayout>(R.id.rl_title)?.isVisible = text != null
        return this
    }
    fun content(text: CharSequence?): Tips {
        this.content = text
        findViewById<TextView>(R.id.tv_content)?.text = text
        findViewById<TextView>(R.id.tv_content)?.isVisible = text != null
        return this
    }

    /**
     * Omitting click resets any earlier callback to null, and passing null text hides the button.
     */
    fun right(text: CharSequence? = "确定",
              click: (() -> Unit)? = null
    ): Tips {
        this.rightText = text
        this.onRightClick = click
        findViewById<TextView>(R.id.tv_right)?.text = text
        findViewById<TextView>(R.id.tv_right)?.isVisible = text != null
        return this
    }
    /**
     * Mirrors right() for the left button, with the same null-hides and callback-reset rules.
     */
    fun left(text: CharSequence? = "取消",
              click: (() -> Unit)? = null
    ): Tips {
        this.leftText = text
        this.onLeftClick = click
        findViewById<TextView>(R.id.tv_left)?.text = text
        findViewById<TextView>(R.id.tv_left)?.isVisible = text != null
        return this
    }
}
