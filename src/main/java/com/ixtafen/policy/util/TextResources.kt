/*
 * Reads a raw resource as UTF-8 text, giving null when it cannot be read.
 */
package com.ixtafen.policy.util

import android.content.Context

object TextResources {
    fun getText(context: Context, rawId: Int): String? {
        return try {
            context.resources.openRawResource(rawId).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            null
        }
    }
}
