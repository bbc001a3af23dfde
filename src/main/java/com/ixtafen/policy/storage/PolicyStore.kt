/*
 * Keeps the policy flags as bits of one int in the SharedPreferences of the given name.
 */
package com.ixtafen.policy.storage

import android.content.Context

class PolicyStore(context: Context, name: String) {
    private val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    private var flags: Int
        get() = prefs.getInt("flags", 0)
        set(value) = prefs.edit().putInt("flags", value).apply()

    /**
     * Runs block only while the flag bit is unset, and sets the bit when block returns true.
     */
    fun checkFlag(flag: Int, block: () -> Boolean) {
        if (flags and flag == 0 && block()) {
            setFlag(flag)
        }
    }

    fun setFlag(flag: Int) {
        flags = flags or flag
    }
}
