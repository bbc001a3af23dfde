/*
 * Checks StatusTracker's built-in values, its typed key store and the change notices
 * ChangeNotifier sends to parameter and event listeners, plus DateUtil's day counting. Listeners
 * are added to the shared lists and removed within the test, and each keeps only its own key.
 */
package com.ixtafen.status

import com.ixtafen.status.listener.EventListener
import com.ixtafen.status.listener.ParamChangeListener
import com.ixtafen.status.storage.KeyValueStore
import com.ixtafen.status.util.DateUtil
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class StatusTrackerTest {
    @Test fun statusValues() {
        assertEquals("android", StatusTracker.getString("platform"))
        assertEquals(Locale.getDefault().language, StatusTracker.getString("language"))
        assertEquals(Locale.getDefault().country, StatusTracker.getString("region"))
        assertEquals(DateUtil.format(Date()), StatusTracker.getString("date"))
        val seen = ArrayList<String>()
        val l = object : ParamChangeListener {
            override fun onParamChanged(key: String, newValue: Any, oldValue: Any?, statusPool: KeyValueStore?) {
                if (key == "s1") seen += "$newValue/$oldValue"
            }
        }
        ChangeNotifier.paramListeners += l
        // Setting the same value twice notifies once, and the first notice carries a null old
        // value.
        StatusTracker.setInt("s1", 3)
        StatusTracker.setInt("s1", 3)
        StatusTracker.setInt("s1", 4)
        ChangeNotifier.paramListeners -= l
        assertEquals(listOf("3/null", "4/3"), seen)
        assertEquals(4, StatusTracker.getInt("s1"))
        // s1 was stored as an int, so reading it as a string gives null.
        assertNull(StatusTracker.getString("s1"))
        // With an install date of yesterday, days is 2 because both the install day and today are
        // counted.
        StatusTracker.setString("InstallDate", DateUtil.format(Date(System.currentTimeMillis() - 86400000)))
        assertEquals(2, StatusTracker.getInt("days"))
    }

    @Test fun changeEvents() {
        val maps = ArrayList<Map<String, Any>>()
        val l = object : EventListener {
            override fun onEvent(key: String, map: Map<String, Any>) {
                if (key == "paramChange" && map["paramKey"] == "s2") maps += map
            }
        }
        ChangeNotifier.eventListeners += l
        // The first change's event map has no paramOldValue entry at all rather than a null one.
        StatusTracker.setString("s2", "a")
        StatusTracker.setString("s2", "b")
        ChangeNotifier.eventListeners -= l
        assertEquals(listOf(mapOf("paramKey" to "s2", "paramValue" to "a"),
                mapOf("paramKey" to "s2", "paramValue" to "b", "paramOldValue" to "a")), maps)
    }

    @Test fun dayCounting() {
        fun d(a: String, b: String) = DateUtil.daysBetween(DateUtil.parse(a)!!, DateUtil.parse(b)!!)
        // Both end days count, so a single date gives 1. Because 2024 is a leap year, Feb 28 to
        // Mar 1 is three days.
        assertEquals(1, d("2024-01-05", "2024-01-05"))
        assertEquals(2, d("2024-01-05", "2024-01-06"))
        assertEquals(31, d("2024-01-01", "2024-01-31"))
        assertEquals(3, d("2024-02-28", "2024-03-01"))
        assertNull(DateUtil.parse("soon"))
        // Sydney keeps daylight saving until 2024-04-07, an hour more than its raw offset.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"))
        try {
            // Mar 30 to Apr 8 counted inclusively is 10 days, and the hour the offset loses in
            // between must not change that.
            assertEquals(10, d("2024-03-30", "2024-04-08"))
        } finally {
            // Restores the default zone so later tests in the same JVM see the original one.
            TimeZone.setDefault(zone)
        }
    }
}
