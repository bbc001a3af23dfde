/*
 * Formats a colour int as "#RRGGBB", dropping the alpha byte.
 */
package com.ixtafen.policy.util

object ColorFormatter {
    fun format(color: Int): String {
        return String.format("#%06X", color and 0xFFFFFF)
    }
}
