/*
 * Shows a blocking privacy consent dialog and turns the user's agree or disagree taps into
 * listener callbacks, analytics events and stored flags. The nested Builder creates the dialog,
 * copies mode and placement into it, and installs its own click handler before create() inflates
 * the views. When the user taps agree, the Builder asks the dialog whether the checkbox
 * requirement is met. When the user taps disagree, the Builder resolves an action, possibly from
 * remote config, then exits, opens the detail dialog or shows a toast. A main-looper Handler and
 * one shared ObjectAnimator make the checkbox hint blink, and unchecking, checking or dismissing
 * cancels it.
 */
package com.ixtafen.policy.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixtafen.analytics.EventLogger
import com.ixtafen.config.RemoteConfig
import com.ixtafen.policy.Policy
import com.ixtafen.policy.R
import com.ixtafen.policy.listener.ClickListener
import com.ixtafen.policy.listener.PolicyListener
import com.ixtafen.policy.storage.PolicyStore
import com.ixtafen.policy.util.PolicyStateManager
import com.ixtafen.policy.util.SafeURLSpan
import com.ixtafen.policy.util.ToastUtil

class PolicyDialog2 private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), Handler.Callback {

    /**
     * Builds the dialog in its constructor, so setMode and setBannerPlacement must be called before
     * create(), because setupViews reads mode and state only once.
     */
    class Builder(private val context: Context) {
        private var listener: PolicyListener? = null
        private val dialog = PolicyDialog2(context)
        private var action = Policy.PolicyAction.OnLineCtrl
        /**
         * Time of the last disagree toast, kept on the Builder so a second disagree tap within the
         * window counts as a confirmation to exit.
         */
        private var lastToastTime = 0L
        private val storage = PolicyStore(context, "policy_state")

        fun setMode(mode: Int): Builder {
            dialog.mode = mode
            return this
        }

        fun setBannerPlacement(state: Policy.BannerPlacement): Builder {
            dialog.state = state
            return this
        }

        fun setPolicyAction(action: Policy.PolicyAction): Builder {
            this.action = action
            return this
        }

        fun setListener(listener: PolicyListener): Builder {
            this.listener = listener
            return this
        }

        /**
         * Inflates the views, then logs a popup_window event whose flags value becomes first_time
         * only if checkFlag invokes the lambda.
         */
        fun create(): PolicyDialog2 {
            dialog.setupViews()
            var type = "non_first_time"
            storage.checkFlag(8) {
                type = "first_time"
                true
            }
            val params: MutableMap<String, String> = HashMap()
            params["popup_id"] = "privacy"
            params["flags"] = type
            EventLogger.getInstance().logEvent(context, "popup_window", params)
            return dialog
        }

        fun show() {
            create().show()
        }

        /**
         * Runs at construction, after the dialog field is set, so the listener is already in place
         * when setupViews attaches it to both buttons.
         */
        init {
            dialog.clickListener = View.OnClickListener { onButtonClick(it) }
        }

        /**
         * Opens the detailed policy dialog; its exit button forwards to onExit, and its back
         * button shows this dialog again, because onButtonClick dismisses it after this call.
         */
        private fun showDetailDialog(context: Context) {
            val builder = PolicyDialog.Builder(context).apply {
                setClickListener(object : ClickListener {
                    override fun onClick(v: View?): Boolean {
                        when (v?.id) {
                            R.id.cancelButton -> listener?.onExit()
                            R.id.confirmButton -> dialog.show()
                        }
                        return true
                    }
                })
            }
            builder.setPolicyType(dialog.mode)
            builder.build().show()
        }

        private fun onButtonClick(v: View?) {
            when (v?.id) {
                // When tryProceed returns false, the method returns early, so the dialog stays
                // open and no flag is stored.
                R.id.btn_agree -> {
                    if (!dialog.tryProceed()) {
                        EventLogger.getInstance().logEvent(context, "button_click", mapOf("button_id" to "privacy_confirm_invalid"))
                        return
                    }
                    EventLogger.getInstance().logEvent(context, "button_click", mapOf("button_id" to "privacy_confirm"))
                    // Stores flag 1 and pushes the store to the state manager before onAccept, so
                    // the listener sees the updated state.
                    storage.setFlag(1)
                    PolicyStateManager.getInstance().update(storage)
                    // 同意
                    listener?.onAccept()
                }
                R.id.btn_disagree -> {
                    // With OnLineCtrl, the remote int picks a concrete action, and OnLineCtrl
                    // itself is excluded to avoid recursion. An unknown value such as 99 falls
                    // back to ShowDialog.
                    var lastAct = if (action == Policy.PolicyAction.OnLineCtrl) {
                        RemoteConfig.getInstance().getInt("ew_policy_disagree_action", Policy.PolicyAction.ShowDialog.value).let { type ->
                            Policy.PolicyAction.values().firstOrNull {
                                it.value == type && it != Policy.PolicyAction.OnLineCtrl
                            } ?: Policy.PolicyAction.ShowDialog
                        }
                    } else {
                        action
                    }
                    // The toast flow is allowed only in mode 1, and other modes show the detail
                    // dialog instead.
                    if (dialog.mode != 1 && lastAct == Policy.PolicyAction.ShowToast) {
                        lastAct = Policy.PolicyAction.ShowDialog
                    }
                    when (lastAct) {
                        // 退出软件/退出游戏
                        Policy.PolicyAction.Exit -> {
                            listener?.onExit()
                        }
                        // 显示政策详情
                        Policy.PolicyAction.ShowDialog -> {
                            showDetailDialog(context)
                        }
                        // 显示 Toast
                        Policy.PolicyAction.ShowToast -> {
                            // With lastToastTime = 0, the first tap gives a huge delay, so the
                            // toast shows. A tap 1000 ms later falls within 400..2000, so it exits
                            // and dismisses. A tap 200 ms later matches neither branch and is
                            // ignored.
                            val currentTime = System.currentTimeMillis()
                            val delay = currentTime - lastToastTime
                            if (delay in 400L..2000L) {
                                listener?.onExit()
                            } else {
                                if (lastToastTime == 0L || delay > 2000L) {
                                    lastToastTime = currentTime
                                    ToastUtil.show(context, R.string.policy_disagree_toast)
                                }
                                // Returns without dismissing, so the dialog stays visible while
                                // the toast is up.
                                return
                            }
                        }
                        else -> {}
                    }
                }
            }

            // Dismiss if did not show Toast
            dialog.dismiss()
        }

    }

    /**
     * Mode 1 selects the checkbox layout and text, and any other value selects the plain layout.
     */
    private var mode = Policy.version
    private var clickListener: View.OnClickListener? = null
    private var state = Policy.BannerPlacement.OnLineCtrl
    /**
     * Created lazily in tryProceed on the main looper, with this dialog as its callback.
     */
    private var handler: Handler? = null
    private var hintView: View? = null
    private var lastToastTime = 0L
    private var animator: ObjectAnimator? = null
    /**
     * While false, agree taps are rejected. The checkbox toggle updates it, and setupViews shows
     * the checkbox UI only when it is false.
     */
    private var agreed = false

    /**
     * Must run after mode, state and clickListener are set, because each is read once here.
     */
    private fun setupViews() {
        agreed = mode != 1 || agreed
        val layout = if (mode == 1) {
            R.layout.policy_dialog_with_checkbox
        } else {
            R.layout.policy_dialog
        }
        val textRes = if (mode != 1) {
            R.string.policy_text
        } else {
            R.string.policy_text_with_checkbox
        }
        setContentView(layout)
        val btnAgree = findViewById<View>(R.id.btn_agree)
        val btnDisagree = findViewById<View>(R.id.btn_disagree)
        btnAgree?.setOnClickListener(clickListener)
        btnDisagree?.setOnClickListener(clickListener)
        setCanceledOnTouchOutside(false)
        // Every key event is consumed, so the back key cannot close the dialog.
        setOnKeyListener { dialog, keyCode, keyEvent -> onKey(dialog, keyCode, keyEvent) }
        val tvContent = findViewById<TextView>(R.id.tv_content)
        if (tvContent != null) {
            tvContent.movementMethod = LinkMovementMethod.getInstance()

            val richText = context.resources.getString(textRes)
            val html: String = Regex("ew://policy.example").replace(richText, "ew://" + context.packageName)

            val builder: SpannableStringBuilder = parseHtml(html) as SpannableStringBuilder
            // Replaces each parsed URLSpan, so link taps go through SafeURLSpan.
            builder.getSpans(0, builder.length, URLSpan::class.java).forEach { span ->
                span?.run {
                    replaceUrlSpan(builder, this)
                }
            }
            tvContent.text = builder
        }
        if (!agreed) {
            // 显示同意勾选框
            val btnLayout = btnAgree?.parent as? ConstraintLayout
            (btnLayout?.layoutParams as? ConstraintLayout.LayoutParams)?.run {
                // Shrinks the button row's top margin to a third to make room for the checkbox
                // row, for example 30px becomes 10px.
                topMargin /= 3
                btnLayout.layoutParams = this
            }

            findViewById<TextView>(R.id.tv_checkbox)?.apply {
                movementMethod = LinkMovementMethod.getInstance()
                val text = this@PolicyDialog2.context.resources.getString(R.string.policy_checkbox_text)
                val html: String = Regex("ew://policy.example").replace(text, "ew://" + this@PolicyDialog2.context.packageName)
                val builder = parseHtml(html) as SpannableStringBuilder
                builder.getSpans(0, builder.length, URLSpan::class.java).forEach {
                    if (it != null) {
                        replaceUrlSpan(builder, it)
                    }
                }
                setText(builder)
            }
            findViewById<View>(R.id.checkbox)?.apply {
                visibility = View.VISIBLE
                setOnClickListener { onCheckToggled(it) }
            }
            hintView = findViewById<View>(R.id.checkbox_hint)?.apply {
                visibility = View.INVISIBLE
            }
            // 关闭时取消提示
            setOnDismissListener { dialog -> onDismissed(dialog) }
        }

        if (btnAgree != null && btnDisagree != null) {
            applyLayout(btnAgree, btnDisagree, state)
        }
    }

    /**
     * Flips the checkbox's selected state. Checking it clears both queued hint messages and
     * cancels the blink, whose cancel callback hides the hint.
     */
    private fun onCheckToggled(v: View) {
        v.isSelected = !v.isSelected
        agreed = v.isSelected
        if (agreed) {
            // 取消提示
            handler?.removeMessages(0)
            animator?.run {
                if (isRunning) {
                    cancel()
                }
            }
        }
    }

    private fun onDismissed(dialog: DialogInterface) {
        // 取消提示
        handler?.removeMessages(0)
        animator?.run {
            if (isRunning) {
                cancel()
            }
        }
    }

    private fun parseHtml(html: String): CharSequence {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
    }

    /**
     * Copies the start, end and flags of the old span, so the replacement covers exactly the same
     * text before the old span is removed.
     */
    private fun replaceUrlSpan(builder: SpannableStringBuilder, span: URLSpan) {
        builder.run {
            val start = getSpanStart(span)
            val end = getSpanEnd(span)
            val flags = getSpanFlags(span)
            setSpan(SafeURLSpan(span.url), start, end, flags)
            removeSpan(span)
        }
    }

    private fun applyLayout(btnAgree: View, btnDisagree: View, state: Policy.BannerPlacement) {
        // The remote value defaults to OnBottom's value, but if no non-OnLineCtrl placement
        // matches it, OnLeft is used.
        val finalState = if (state == Policy.BannerPlacement.OnLineCtrl) {
            val type = RemoteConfig.getInstance().getInt(
                    "ew_policy_disagree_state",
                    Policy.BannerPlacement.OnBottom.value
            )
            Policy.BannerPlacement.values().firstOrNull {
                it.value == type && it != Policy.BannerPlacement.OnLineCtrl
            } ?: Policy.BannerPlacement.OnLeft
        } else {
            state
        }

        // Placements other than Invisible and OnLeft keep the layout from the XML.
        when (finalState) {
            Policy.BannerPlacement.Invisible -> {
                btnDisagree.visibility = View.GONE
            }
            Policy.BannerPlacement.OnLeft -> {
                val agreeParams = btnAgree.layoutParams as ConstraintLayout.LayoutParams
                val disagreeParams = btnDisagree.layoutParams as ConstraintLayout.LayoutParams

                agreeParams.setMargins(0, 0, 0, 0)
                // These lines chain disagree to the left of agree with widths in a 1:2 weight ratio.
                agreeParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET
                agreeParams.leftToRight = R.id.btn_disagree
                agreeParams.horizontalWeight = 2f
                btnAgree.layoutParams = agreeParams

                disagreeParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                disagreeParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                disagreeParams.topToBottom = ConstraintLayout.LayoutParams.UNSET
                disagreeParams.rightToRight = ConstraintLayout.LayoutParams.UNSET
                disagreeParams.rightToLeft = R.id.btn_agree
                disagreeParams.horizontalWeight = 1f
                disagreeParams.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD

                // Puts a 12dp gap between the buttons, which is 24px at density 2.0.
                disagreeParams.setMargins(0, 0, context.resources.displayMetrics.density.let { (12 * it).toInt() }, 0)
                btnDisagree.layoutParams = disagreeParams
                btnDisagree.setBackgroundResource(R.drawable.policy_btn_disagree_bg)
            }
            else -> {}
        }
    }

    /**
     * Returns true at once when agreed. Otherwise it shows a hint toast at most once every 2000
     * ms, schedules the hint to blink, and returns false.
     */
    private fun tryProceed(): Boolean {
        if (agreed) return true

        val currentTime = System.currentTimeMillis()
        if (currentTime - lastToastTime > 2000L) {
            ToastUtil.show(context, R.string.policy_checkbox_hint)
            lastToastTime = currentTime
        }
        // Without a hint view, only the toast is shown.
        val hint = hintView ?: return false
        var animator = animator
        if (animator == null) {
            // Built once and reused. Each 1300 ms run pulses alpha through three fades, and the
            // listener shows the hint at the start and hides it when the run ends or is cancelled.
            animator = ObjectAnimator.ofFloat(hint, "alpha", 0f, 1f, 0f, 1f, 0f, 1f, 0f).apply {
                duration = 1300
                addListener(BlinkAnimatorListener(hint))
            }
        }
        if (animator.isRunning) {
            animator.cancel()
        }
        val handler = handler ?: Handler(Looper.getMainLooper(), this).also { handler = it }
        this.animator = animator
        // Queues two blinks, at 1500 ms and at 4300 ms. The second comes after the first run has
        // finished, so it starts again instead of being skipped.
        handler.sendEmptyMessageDelayed(0, 1500L)
        handler.sendEmptyMessageDelayed(0, 4300L)
        return false
    }

    /**
     * Treats every message as a blink request and starts the shared animator only when it is not
     * already running.
     */
    override fun handleMessage(msg: Message): Boolean {
        animator?.run {
            if (!isRunning) {
                start()
            }
        }
        return true
    }

    private fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return true
    }

    /**
     * Makes the hint visible at alpha 0 when a run starts, and makes it invisible again after the
     * run ends or is cancelled.
     */
    private class BlinkAnimatorListener(private val view: View) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {}

        override fun onAnimationEnd(animation: Animator) {
            view.visibility = View.INVISIBLE
        }

        override fun onAnimationCancel(animation: Animator) {
            view.visibility = View.INVISIBLE
        }

        override fun onAnimationStart(animation: Animator) {
            view.alpha = 0f
            view.visibility = View.VISIBLE
        }
    }
}
