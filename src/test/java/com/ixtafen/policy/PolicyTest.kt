/*
 * Drives the privacy policy dialogs on a Robolectric AppActivity. It checks what the agree and
 * disagree buttons do under each mode, disagree action and banner placement, set both locally and
 * through RemoteConfig keys. Listener callbacks are collected in calls, and analytics and bridge
 * messages are read back from ShadowLog by tag. Remote keys live in the shared RemoteConfig
 * singleton, so each test starts by loading a config that holds none of them. Text building, link
 * targets and a stored flag bit are checked alongside.
 */
package com.ixtafen.policy

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixtafen.config.RemoteConfig
import com.ixtafen.policy.Policy.BannerPlacement
import com.ixtafen.policy.Policy.PolicyAccount
import com.ixtafen.policy.Policy.PolicyAction
import com.ixtafen.policy.dialog.PolicyDialog
import com.ixtafen.policy.dialog.PolicyDialog2
import com.ixtafen.policy.exception.PolicyConfigException
import com.ixtafen.policy.listener.PolicyListener
import com.ixtafen.policy.storage.PolicyStore
import org.cocos2dx.javascript.AppActivity
import org.cocos2dx.javascript.SoulSdk
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PolicyTest {
    private lateinit var a: AppActivity
    private val calls = mutableListOf<String>()

    @Before
    fun start() {
        a = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        // Each load replaces the whole config, which clears ew_policy_* keys left by other tests.
        remote("none", "")
    }

    /**
     * Builds a config holding a single key. v goes into the JSON unescaped, so it must not contain
     * quotes.
     */
    private fun remote(key: String, v: String) =
            RemoteConfig.getInstance().load("{\"configs\":{\"$key\":{\"value\":\"$v\"}}}")

    /**
     * Every dialog shows at once and appends "exit" or "accept" to calls, so tests compare calls
     * against the expected sequence.
     */
    private fun dialog(mode: Int, action: PolicyAction, state: BannerPlacement = BannerPlacement.OnBottom) =
            Policy.newDialog(a).setMode(mode).setPolicyAction(action).setBannerPlacement(state)
                    .setListener(object : PolicyListener {
                        override fun onExit() { calls += "exit" }
                        override fun onAccept() { calls += "accept" }
                    }).create().apply { show() }

    private fun view(d: Dialog, id: Int) = d.findViewById<View>(id)
    private fun click(d: Dialog, id: Int) = view(d, id).performClick()
    private fun params(d: Dialog, id: Int) = view(d, id).layoutParams as ConstraintLayout.LayoutParams
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }
    private fun latest() = ShadowDialog.getLatestDialog()
    /**
     * Advances the main looper clock by ms, running delayed posts and, while the Choreographer is
     * paused, the frame callbacks due in that time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun showPrivatePolicyAcceptStoresFlagAndTellsGame() {
        SoulSdk.showPrivatePolicy()
        val d = latest() as PolicyDialog2
        assertTrue(d.isShowing)
        assertEquals(View.GONE, view(d, R.id.btn_disagree).visibility)
        click(d, R.id.btn_agree)
        assertFalse(d.isShowing)
        // The agree click sets bit 1 of flags in the policy_state preferences.
        assertEquals(1, a.getSharedPreferences("policy_state", 0).getInt("flags", 0) and 1)
        assertTrue(logs("Cocos2dxJsBridge").any { "\"SOUl_SDK_PRIVATEPOLICY_ACCEPT\"" in it })
        SoulSdk.showPrivatePolicy()
        // The second show is reported as non_first_time and brings no second confirm event.
        assertEquals(listOf("popup_window {flags=first_time, popup_id=privacy}",
                "button_click {button_id=privacy_confirm}",
                "popup_window {flags=non_first_time, popup_id=privacy}"), logs("FirebaseAnalytics"))
    }

    @Test
    fun detailDialogExitsOrGoesBack() {
        // In mode 2 with ShowDialog, disagree hides the main dialog behind a detail dialog.
        // Confirm there brings the main one back, and cancel ends in onExit.
        val d = dialog(2, PolicyAction.ShowDialog)
        click(d, R.id.btn_disagree)
        val detail = latest() as PolicyDialog
        assertFalse(d.isShowing)
        assertEquals("Privacy", (view(detail, R.id.titleView) as TextView).text.toString())
        click(detail, R.id.confirmButton)
        assertTrue(d.isShowing && !detail.isShowing)
        click(d, R.id.btn_disagree)
        click(latest(), R.id.cancelButton)
        assertEquals(listOf("exit"), calls)
    }

    @Test
    fun exitAndRemoteActionsWithFallbacks() {
        click(dialog(2, PolicyAction.Exit), R.id.btn_disagree)
        // Value 1 of ew_policy_disagree_action makes OnLineCtrl exit as Exit does.
        remote("ew_policy_disagree_action", "1")
        click(dialog(2, PolicyAction.OnLineCtrl), R.id.btn_disagree)
        assertEquals(listOf("exit", "exit"), calls)
        // The values 99, 4 and 3 each open the detail dialog instead, titled by the mode, so calls
        // stays at two.
        for (v in listOf("99", "4", "3")) {
            remote("ew_policy_disagree_action", v)
            click(dialog(if (v == "99") 1 else 2, PolicyAction.OnLineCtrl), R.id.btn_disagree)
            val title = (view(latest() as PolicyDialog, R.id.titleView) as TextView).text
            assertEquals(if (v == "99") "Privacy Policy" else "Privacy", title.toString())
        }
        assertEquals(2, calls.size)
    }

    @Test
    fun toastThenExitOnlyInTheWindow() {
        val d = dialog(1, PolicyAction.ShowToast)
        // The first disagree only shows a toast. A second click straight after is ignored, with no
        // new toast and no exit.
        click(d, R.id.btn_disagree)
        assertEquals("Tap Disagree again to exit the game", ShadowToast.getTextOfLatestToast())
        click(d, R.id.btn_disagree)
        assertEquals(1, ShadowToast.shownToastCount())
        assertTrue(calls.isEmpty() && d.isShowing)
        // Thread.sleep waits in real time and leaves the looper clock alone. The click after the
        // pause exits and dismisses the dialog.
        Thread.sleep(450)
        click(d, R.id.btn_disagree)
        assertEquals(listOf("exit"), calls)
        assertFalse(d.isShowing)
    }

    @Test
    fun checkboxRefusesAgreeUntilTicked() {
        val d = dialog(1, PolicyAction.Exit)
        val hint = view(d, R.id.checkbox_hint)
        // With the Choreographer paused, frame callbacks wait until idle advances the clock, so
        // the hint's visibility is checked at chosen times.
        ShadowChoreographer.setPaused(true)
        // Agree before ticking the box is refused with a toast and an analytics event of its own.
        click(d, R.id.btn_agree)
        assertTrue(d.isShowing && calls.isEmpty())
        assertEquals("Please tick the box first", ShadowToast.getTextOfLatestToast())
        assertTrue("button_click {button_id=privacy_confirm_invalid}" in logs("FirebaseAnalytics"))
        // After 1600 ms the hint is visible. After ticking the box and waiting 5000 ms more, it is
        // back to INVISIBLE.
        idle(1600)
        assertEquals(View.VISIBLE, hint.visibility)
        click(d, R.id.checkbox)
        idle(5000)
        assertEquals(View.INVISIBLE, hint.visibility)
        click(d, R.id.btn_agree)
        assertEquals(listOf("accept"), calls)
        // A second dialog is dismissed while its hint is showing, and one more millisecond of idle
        // must leave the hint INVISIBLE.
        val d2 = dialog(1, PolicyAction.Exit)
        click(d2, R.id.btn_agree)
        idle(1600)
        d2.dismiss()
        idle(1)
        assertEquals(View.INVISIBLE, view(d2, R.id.checkbox_hint).visibility)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun everyButtonIsWideEnoughForItsLabel() {
        fun assertFits(d: Dialog, vararg ids: Int) {
            idle(0)
            for (id in ids) (view(d, id) as TextView).run {
                assertTrue("$text: ${width}px, $lineCount lines", width > 0 && lineCount == 1)
            }
        }
        // Covers both modes with side and bottom placement. It checks the main buttons and, after
        // disagree, the detail dialog's buttons.
        for (mode in 1..2) for (state in listOf(BannerPlacement.OnLeft, BannerPlacement.OnBottom)) {
            val d = dialog(mode, PolicyAction.ShowDialog, state)
            assertFits(d, R.id.btn_agree, R.id.btn_disagree)
            click(d, R.id.btn_disagree)
            assertFits(latest(), R.id.cancelButton, R.id.confirmButton)
        }
    }

    @Test
    fun privacyLinksOpenThePolicyScreenWithTheBuiltText() {
        // Mode 1 puts the link in the checkbox text and mode 2 in the content text. Each must hold
        // exactly one URLSpan.
        for ((mode, id) in listOf(1 to R.id.tv_checkbox, 2 to R.id.tv_content)) {
            val textView = view(dialog(mode, PolicyAction.Exit), id) as TextView
            val link = (textView.text as Spanned).let { it.getSpans(0, it.length, URLSpan::class.java).single() }
            // The link's URL must resolve to PolicyActivity through the package manager.
            val screen = a.packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link.url)), PackageManager.MATCH_DEFAULT_ONLY)
            assertEquals(PolicyActivity::class.java.name, screen?.activityInfo?.name)
            link.onClick(textView)
            // Builds PolicyActivity from the intent the click started, then reads the HTML its
            // WebView was given.
            val policy = Robolectric.buildActivity(PolicyActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
            val web = policy.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
            assertTrue("Kappa Studio runs this game" in shadowOf(web).lastLoadDataWithBaseURL.data)
        }
    }

    @Test
    fun placementLocalAndRemote() {
        // OnLeft places the buttons side by side: agree's left edge is tied to disagree's right,
        // and disagree's right edge to agree's left.
        val left = dialog(2, PolicyAction.Exit, BannerPlacement.OnLeft)
        assertEquals(R.id.btn_disagree, params(left, R.id.btn_agree).leftToRight)
        assertEquals(R.id.btn_agree, params(left, R.id.btn_disagree).rightToLeft)
        // With OnLineCtrl, the remote ew_policy_disagree_state decides: 1 hides disagree, 99 gives
        // the side-by-side layout and 2 the bottom layout.
        remote("ew_policy_disagree_state", "1")
        assertEquals(View.GONE, view(dialog(2, PolicyAction.Exit, BannerPlacement.OnLineCtrl), R.id.btn_disagree).visibility)
        remote("ew_policy_disagree_state", "99")
        assertEquals(R.id.btn_disagree, params(dialog(2, PolicyAction.Exit, BannerPlacement.OnLineCtrl), R.id.btn_agree).leftToRight)
        remote("ew_policy_disagree_state", "2")
        val bottom = dialog(2, PolicyAction.Exit, BannerPlacement.OnLineCtrl)
        // -1 is ConstraintLayout's unset value, so agree is not tied to disagree in this layout.
        assertEquals(-1, params(bottom, R.id.btn_agree).leftToRight)
        assertEquals(View.VISIBLE, view(bottom, R.id.btn_disagree).visibility)
    }

    @Test
    fun textBuilderPicksTemplateByBriefAndType() {
        fun text(acc: PolicyAccount, type: Int) = Policy.newTextBuilder(a).setAccount(acc).setType(type)
                .setForeColor(0x123456).setBgColor(-1).build()
        val one = text(PolicyAccount.MAINLAND_CHINA, 1)
        // No '[' may remain in the built text.
        assertTrue("color:#123456;background-color:#FFFFFF" in one && '[' !in one)
        assertTrue("made by 样例企业 (\"样例\")" in one)
        assertTrue("样例企业 (\"样例\") runs" in text(PolicyAccount.MAINLAND_CHINA, 2))
        assertTrue("made by Zeta Studio." in text(PolicyAccount.GP_COLOR_FIT, 1))
        assertTrue("Zeta Studio runs" in text(PolicyAccount.GP_COLOR_FIT, 2))
        // Building without an account is expected to throw PolicyConfigException.
        assertThrows(PolicyConfigException::class.java) { Policy.newTextBuilder(a).build() }
    }

    @Test
    fun checkFlagRunsUntilBlockSetsIt() {
        val store = PolicyStore(a, "t")
        var runs = 0
        // checkFlag runs the block while bit 4 is unset and sets the bit when the block returns
        // true. The first run returns false and the second true, so the third call skips the
        // block, giving 2 runs.
        repeat(3) { i -> store.checkFlag(4) { runs++; i > 0 } }
        assertEquals(2, runs)
    }
}
