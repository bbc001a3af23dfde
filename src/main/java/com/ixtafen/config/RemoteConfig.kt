/*
 * Owns the one RemoteConfigStore. load hands it the config payload; getInt answers the resolved
 * value (first matching rule, else the item's value) as an Int, else the default. A matched rule's
 * changeArgs are recorded as a StatusTracker string value.
 */
package com.ixtafen.config

import com.ixtafen.config.filter.RemoteConfigStore
import com.ixtafen.status.StatusTracker

class RemoteConfig private constructor() {
    private val store = RemoteConfigStore().apply {
        changeListener = { name, value -> StatusTracker.setString(name, value) }
    }

    fun load(payload: String) {
        store.load(payload)
    }

    fun getInt(key: String, default: Int): Int {
        return store.resolve(key)?.asString()?.toIntOrNull() ?: default
    }

    companion object {
        private val single by lazy { RemoteConfig() }

        @JvmStatic
        fun getInstance(): RemoteConfig = single
    }
}
