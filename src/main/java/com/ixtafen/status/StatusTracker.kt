/*
 * Answers reads from three layers in order: first the in-memory values set at startup and by
 * listeners, then the daily preferences pool, then the persistent pool. Every write goes only to
 * the persistent pool. Because reads check memory first, a key that also lives in memory, such as
 * the locale fields or days, keeps returning the memory value after a write. The tracker also
 * listens for parameter changes from every store and works out days whenever InstallDate changes.
 */
package com.ixtafen.status

import com.ixtafen.status.listener.ParamChangeListener
import com.ixtafen.status.storage.KeyValueStore
import com.ixtafen.status.storage.MemoryStore
import com.ixtafen.status.storage.PrefsStore
import com.ixtafen.status.util.DateUtil
import java.util.Date
import java.util.Locale

object StatusTracker : KeyValueStore(), ParamChangeListener {
    private val memoryStore = MemoryStore()
    private val persistentStore = PrefsStore("ew_status_pool")
    private val dailyStore = PrefsStore("ew_daily_status_pool")

    init {
        memoryStore["language"] = Locale.getDefault().language
        memoryStore["region"] = Locale.getDefault().country
        memoryStore["platform"] = "android"
        memoryStore["date"] = DateUtil.format(Date())
        // The notifier is shared, so this registers for changes coming from every KeyValueStore,
        // not only this one.
        ChangeNotifier.paramListeners += this
    }

    override fun get(key: String): Any? {
        return memoryStore.get(key) ?: dailyStore.get(key) ?: persistentStore.get(key)
    }

    override fun <T> set(key: String, value: T) {
        persistentStore[key] = value
    }

    override fun onParamChanged(key: String, newValue: Any, oldValue: Any?, statusPool: KeyValueStore?) {
        when (key) {
            "InstallDate" -> {
                val date = DateUtil.parse(newValue.toString())
                if (date != null) {
                    // Days are counted inclusively, so an install date of today gives 1 and
                    // yesterday gives 2. A value that doesn't parse leaves days unchanged.
                    memoryStore["days"] = DateUtil.daysBetween(date, Date())
                }
            }
        }
    }
}
