/*
 * Orders a text against another: as numbers when both sides parse as numbers, else in plain text
 * order, so "10" is greater than "9" but "10" is less than "9a".
 */
package com.ixtafen.config.util

class ComparableValue(private val text: String) {
    fun greaterThan(other: String): Boolean = compareTo(other) > 0

    fun greaterOrEqual(other: String): Boolean = compareTo(other) >= 0

    fun lessThan(other: String): Boolean = compareTo(other) < 0

    fun lessOrEqual(other: String): Boolean = compareTo(other) <= 0

    private fun compareTo(other: String): Int {
        val number = text.toDoubleOrNull()
        val otherNumber = other.toDoubleOrNull()
        return if (number != null && otherNumber != null) number.compareTo(otherNumber) else text.compareTo(other)
    }
}
