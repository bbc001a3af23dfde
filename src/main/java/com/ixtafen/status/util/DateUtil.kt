/*
 * Converts between Date and yyyy-MM-dd text in the default locale. It also counts calendar days
 * using the default time zone's offset at each instant.
 */
package com.ixtafen.status.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtil {
    fun format(date: Date): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)

    /**
     * Any parse failure, including badly formed text, yields null instead of throwing.
     */
    fun parse(str: String): Date? = try {
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(str)
    } catch (e: Exception) {
        null
    }

    // 计算两个日期相差的天数
    fun daysBetween(startDate: Date, endDate: Date): Int {
        // Both ends count, so two equal dates give 1.
        return toDayNumber(endDate.time) - toDayNumber(startDate.time) + 1
    }

    /**
     * Shifts epoch milliseconds by the default zone's offset at that instant, daylight saving
     * included, then divides down to whole days since the epoch.
     */
    fun toDayNumber(millis: Long): Int {
        return ((millis + TimeZone.getDefault().getOffset(millis)) / 1000 / 60 / 60 / 24).toInt()
    }
}
