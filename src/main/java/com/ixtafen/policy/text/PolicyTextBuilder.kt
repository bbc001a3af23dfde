/*
 * Builds the privacy-policy text as a string from one of four raw templates, filling placeholders
 * for the entity name, an optional short name, two colors and a contact email. Setters only store
 * fields and return the builder for chaining; all work happens in build(), which takes the name
 * from the account's fullName and throws PolicyConfigException if no account was set.
 */
package com.ixtafen.policy.text

import android.content.Context
import android.graphics.Color
import com.ixtafen.policy.Policy
import com.ixtafen.policy.R
import com.ixtafen.policy.exception.PolicyConfigException
import com.ixtafen.policy.util.ColorFormatter
import com.ixtafen.policy.util.TextResources

class PolicyTextBuilder(private val context: Context) {

    private var foreColor = 0x3D3D3D
    private var bgColor = Color.WHITE
    private var type = 1

    private var account: Policy.PolicyAccount? = null
    private var appName: String? = null
    private var brief: String? = null
    private var contactEmail: String? = null

    fun setForeColor(foreColor: Int): PolicyTextBuilder {
        this.foreColor = foreColor
        return this
    }

    fun setBgColor(bgColor: Int): PolicyTextBuilder {
        this.bgColor = bgColor
        return this
    }

    fun setAccount(account: Policy.PolicyAccount): PolicyTextBuilder {
        this.account = account
        return this
    }

    /**
     * type 为 1 时使用第一套条款模板，否则使用第二套
     */
    fun setType(type: Int): PolicyTextBuilder {
        this.type = type
        return this
    }

    fun build(): String {
        val appName = appName ?: (account?.fullName
                ?: throw PolicyConfigException("未配置PolicyAccount或CustomPolicyAccount属性，以便设置隐私条款的账户主体"))
        // The short name comes from the account when brief is null, so it stays null for accounts
        // built with the two-argument constructor.
        val brief = brief ?: account?.shortName
        // Two tests pick the template: a brief selects the WithBrief pair, and type 1 selects the
        // first set over the second. For example, MAINLAND_CHINA with type 2 gives
        // type_two_with_brief, and GP_COLOR_FIT with type 1 gives type_one.
        val result = if (brief != null && type == 1) {
            TextResources.getText(context, R.raw.type_one_with_brief)
                    .orEmpty()
                    .replace("[ixtafen]", appName)
                    .replace("[ew_brief]", brief)
        } else if (brief != null) {
            TextResources.getText(context, R.raw.type_two_with_brief)
                    .orEmpty()
                    .replace("[ixtafen]", appName)
                    .replace("[ew_brief]", brief)
        } else if (type == 1) {
            TextResources.getText(context, R.raw.type_one)
                    .orEmpty()
                    .replace("[ixtafen]", appName)
        } else {
            TextResources.getText(context, R.raw.type_two)
                    .orEmpty()
                    .replace("[ixtafen]", appName)
        }
        // Colors are replaced after the template is chosen, so they apply to all four templates.
        return result
                .replace("[ewForeColor]", ColorFormatter.format(foreColor))
                .replace("[ewBgColor]", ColorFormatter.format(bgColor))
                .let { contactEmail?.run { it.replace("Privacy@ixtafen.cc", this) } ?: it }
    }

}
