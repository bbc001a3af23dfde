/*
 * Shows the privacy policy that the consent texts link to, ew://<package>/privacy?account=..&type=..:
 * the text PolicyTextBuilder builds for the link's PolicyAccount and terms type, in a WebView.
 */
package com.ixtafen.policy

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView

class PolicyActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val link = intent.data
        val builder = Policy.newTextBuilder(this)
        link?.getQueryParameter("account")?.let { builder.setAccount(Policy.PolicyAccount.valueOf(it)) }
        link?.getQueryParameter("type")?.let { builder.setType(it.toInt()) }
        val webView = WebView(this)
        setContentView(webView)
        webView.loadDataWithBaseURL(null, builder.build(), "text/html", "utf-8", null)
    }
}
