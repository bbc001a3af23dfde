/*
 * Exercises RemoteConfig rules that pick a config value through named conditions evaluated over
 * StatusTracker values, and the store's watcher map that reacts to status changes. The config
 * instance is a shared singleton, and each load replaces what an earlier load put there.
 */
package com.ixtafen.config

import com.ixtafen.config.filter.RemoteConfigStore
import com.ixtafen.config.model.WatcherEntry
import com.ixtafen.status.StatusTracker
import com.ixtafen.status.util.KeyIndexer
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    private val rc = RemoteConfig.getInstance()
    private fun load(s: String) = rc.load(s.replace('@', '$'))

    @Test fun ruleBasedConfig() {
        // With c3 unset, neither rule matches and the base value 1 is read. With c3 = 2 only 'set'
        // matches, giving 8. With c3 = 5 the first rule wins with 7, and its changeArgs write
        // c3seen. 'bad' holds no integer, so its default comes back.
        load("{conditions:{hi:{c3:{@gte:5}},set:{c3:{@notNull:true}}},configs:{k3:{value:'1',rules:[" +
                "{conditions:['hi'],value:'7',changeArgs:['c3seen','yes']},{conditions:['set'],value:'8'}]},bad:{value:'x'}}}")
        assertEquals(1, rc.getInt("k3", 9))
        StatusTracker.setInt("c3", 2)
        assertEquals(8, rc.getInt("k3", 9))
        StatusTracker.setInt("c3", 5)
        assertEquals(7, rc.getInt("k3", 9))
        assertEquals("yes", StatusTracker.getString("c3seen"))
        assertEquals(9, rc.getInt("bad", 9))
        assertEquals(9, rc.getInt("none", 9))
        // Loading a config without k3 drops it, so the earlier value is not kept.
        load("{configs:{}}")
        assertEquals(9, rc.getInt("k3", 9))
    }

    @Test fun queryOverStatusValues() {
        // platform, date and language are not set here; they are the tracker's own built-in
        // values.
        load("{conditions:{ok:{platform:{@in:['android','ios']},date:{@regex:'^[0-9]{4}-'},language:{@notNull:true}}}," +
                "configs:{k4:{value:'0',rules:[{conditions:['ok'],value:'4'}]}}}")
        assertEquals(4, rc.getInt("k4", 9))
    }

    @Test fun watchers() {
        // The empty condition 'none' always matches, so the rule turns on w alone, and it is
        // evaluated again on each read as w5 changes.
        load("{conditions:{w:{w5:{@gt:1}},none:{}},configs:{k5:{value:'0',rules:[{conditions:['none','w'],value:'5'}]}}}")
        StatusTracker.setInt("w5", 2)
        assertEquals(5, rc.getInt("k5", 9))
        StatusTracker.setInt("w5", 1)
        assertEquals(0, rc.getInt("k5", 9))
        val store = RemoteConfigStore()
        @Suppress("UNCHECKED_CAST")
        val watchers = RemoteConfigStore::class.java.getDeclaredField("watchers")
                .apply { isAccessible = true }.get(store) as MutableMap<String, WatcherEntry>
        // Both entries watch only w6, and a single change to w6 is expected to remove both.
        val mask = KeyIndexer.toBitmask(listOf("w6"))
        watchers["a"] = WatcherEntry(JSONObject(), mask)
        watchers["b"] = WatcherEntry(JSONObject(), mask)
        store.onParamChanged("w6", 1, null, null)
        assertTrue(watchers.isEmpty())
    }
}
