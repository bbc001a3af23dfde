/*
 * Hands the libraries' analytics events, with string parameters, to Firebase Analytics.
 */
package com.ixtafen.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class EventLogger private constructor() {

    fun logEvent(context: Context, name: String, params: Map<String, String>) {
        val bundle = Bundle()
        // Each map entry becomes a string parameter, so an empty map logs the event with an empty
        // Bundle.
        params.forEach { (key, value) -> bundle.putString(key, value) }
        // Firebase Analytics is looked up from the given context on each call, so no context is
        // kept between calls.
        FirebaseAnalytics.getInstance(context).logEvent(name, bundle)
    }

    companion object {
        /**
         * Built once with the companion object. Because the constructor is private, getInstance is
         * the only way to reach it.
         */
        private val instance = EventLogger()

        fun getInstance(): EventLogger = instance
    }
}
