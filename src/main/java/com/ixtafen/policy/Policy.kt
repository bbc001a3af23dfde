/*
 * Holds the library's shared policy settings and entry points: the current terms version, which
 * PolicyDialog takes as its default type, and @JvmStatic factories that Java can call statically
 * to get a fresh PolicyDialog2 builder or PolicyTextBuilder for a context, plus enums for actions,
 * banner placement, authentication kind and the account entity named in the terms.
 */
package com.ixtafen.policy

import android.content.Context
import com.ixtafen.policy.dialog.PolicyDialog2
import com.ixtafen.policy.text.PolicyTextBuilder
import com.ixtafen.policy.util.ObjectCache

/**
 * 隐私协议
 */

object Policy {
    /**
     * 当前隐私条款版本号
     */
    var version = 2
        /**
         * Only this object can change version; with the value 2, PolicyDialog's check for type 1
         * fails, so it shows the short texts by default.
         */
        private set

    private val cache = ObjectCache<Any>()
    private val codes = arrayOf(6, 7, 1)

    @JvmStatic
    fun newDialog(context: Context): PolicyDialog2.Builder {
        return PolicyDialog2.Builder(context)
    }

    @JvmStatic
    fun newTextBuilder(context: Context): PolicyTextBuilder {
        return PolicyTextBuilder(context)
    }

    /**
     * 响应动作
     */
    enum class PolicyAction(val value: Int) {
        Exit(1),
        ShowDialog(2),
        ShowToast(3),
        OnLineCtrl(4)
    }

    /**
     * 广告位置
     */
    enum class BannerPlacement(val value: Int) {
        /**
         * Declaration order differs from value order, so use value rather than ordinal.
         */
        OnBottom(2),
        OnLeft(3),
        Invisible(1),
        OnLineCtrl(4)
    }


    enum class AuthType(private val code: Int) {
        RealAuth(4),
        DatabaseCompareAuth(3),
        ServiceAutoPassAuth(2),
        LocalIDCardNoAuth(1),
        SkippedAuth(0),
        UnAuth(-1);

    }

    enum class PolicyAccount(val fullName: String, val shortName: String?, private val id: Int) {
        MAINLAND_CHINA("样例企业", "样例", 1),
        GP_FOCUS_APPS("Alpha Studio", 2),
        GP_IXTAFEN("Beta Studio", 3),
        GP_CREATIVE_APPS("Gamma Studio", 4),
        GP_PUZZLE_GAME_FOR_FREE("Delta Studio", 5),
        GP_HAPPY_COLORING("Epsilon Studio", 6),
        GP_COLOR_FIT("Zeta Studio", 7),
        GP_DRAW_APP("Eta Studio", 8),
        GP_HAPPY_DRAW("Theta Studio", 9),
        GP_COLOR_JOY("Iota Studio", 10),
        GP_HUNDONG_SOULBOX("Kappa Studio", 11);

        /**
         * This constructor leaves shortName null; only MAINLAND_CHINA has one, and that makes
         * PolicyTextBuilder choose a template with a brief.
         */
        constructor(fullName: String, id: Int) : this(fullName, null, id)
    }

}
