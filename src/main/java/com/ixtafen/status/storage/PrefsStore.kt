/*
 * Wraps a named SharedPreferences pool behind an in-memory cache. Reads check the cache first and
 * copy any preference hits into it. Writes go to the cache and then, when prefs is present, to an
 * editor committed with apply. When prefs is null, the store acts as a cache only.
 */
package com.ixtafen.status.storage

import android.content.SharedPreferences

class PrefsStore(private val spTag: String) : KeyValueStore() {
    private var prefs: SharedPreferences? = null
    private val cache = HashMap<String, Any>()

    override fun get(key: String): Any? {
        cache[key]?.let {
            return it
        }
        val pref = prefs ?: return null
        if (!pref.contains(key)) return null
        return pref.all[key]?.also {
            cache[key] = it
        }
    }

    override fun <T> set(key: String, value: T) {
        cache[key] = value as Any
        val pref = prefs ?: return
        with(pref.edit()) {
            when (value) {
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is Float -> putFloat(key, value)
                is Long -> putLong(key, value)
                is String -> putString(key, value)
                else -> putString(key, value.toString())
            }
            apply()
        }
    }
}
