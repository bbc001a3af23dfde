/*
 * Shows a modal dialog with a policy title, body and two buttons, using the long texts when
 * policyType is 1 and the short ones otherwise. It can only be made through Builder, which creates
 * the dialog at once, sets the listener and type on it, and fills the views in build(). Setters
 * must therefore be called before build. Clicks on either button go to the ClickListener, which
 * decides whether the dialog closes.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.ixtafen.policy.Policy
import com.ixtafen.policy.R
import com.ixtafen.policy.listener.ClickListener

class PolicyDialog private constructor(context: Context) : Dialog(context, R.style.dialogTheme), View.OnClickListener {

    private var policyType = Policy.version

    private var clickListener: ClickListener? = null

    private fun setupViews() {
        setContentView(R.layout.layout)
        val isLong = policyType == 1
        findViewById<TextView>(R.id.titleView).setText(if (isLong) R.string.titleFull else R.string.titleShort)
        findViewById<TextView>(R.id.contentView).setText(if (isLong) R.string.bodyFull else R.string.bodyShort)
        findViewById<TextView>(R.id.cancelButton).setText(if (isLong) R.string.cancelFull else R.string.cancelShort)
        findViewById<TextView>(R.id.confirmButton).setText(if (isLong) R.string.confirmFull else R.string.confirmShort)
        findViewById<View>(R.id.cancelButton)?.setOnClickListener(this)
        findViewById<View>(R.id.confirmButton)?.setOnClickListener(this)
        // Together with the key listener below, this leaves the two buttons as the only way to
        // close the dialog.
        setCanceledOnTouchOutside(false)
        // 拦截所有按键（包括返回键），弹窗只能通过按钮关闭
        setOnKeyListener { _, _, _ -> true }
    }

    override fun onClick(v: View) {
        val listener = this.clickListener
        // The dialog is dismissed only when the listener returns true; with no listener, null ==
        // true is false, so it stays open.
        if (listener?.onClick(v) == true) {
            dismiss()
        }
    }

    class Builder(context: Context) {
        private val dialog = PolicyDialog(context)

        fun setClickListener(clickListener: ClickListener): Builder {
            dialog.clickListener = clickListener
            return this
        }

        fun setPolicyType(type: Int): Builder {
            // Any value other than 1 selects the short texts.
            dialog.policyType = type
            return this
        }

        fun build(): PolicyDialog {
            dialog.setupViews()
            return dialog
        }
    }

}
