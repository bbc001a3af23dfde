/*
 * Resolves remote config values by picking a rule whose condition flags are all true, and keeps
 * those flags current as parameters change. onParamChanged re-runs each affected watcher's JSON
 * query through JsonQueryMatcher and writes the boolean result into localValues under the watcher
 * id. resolve reads its conditions from that same store, so a rule condition is a watcher id.
 * Watchers whose query reads no keys are dropped.
 */
package com.ixtafen.config.filter

import com.ixtafen.config.model.ConfigItem
import com.ixtafen.config.model.WatcherEntry
import com.ixtafen.remote.ConfigSdk
import com.ixtafen.remote.value.ConfigValue
import com.ixtafen.remote.value.SimpleConfigValue
import com.ixtafen.status.ChangeNotifier
import com.ixtafen.status.StatusTracker
import com.ixtafen.status.listener.ParamChangeListener
import com.ixtafen.status.storage.KeyValueStore
import com.ixtafen.status.storage.MemoryStore
import com.ixtafen.status.storage.PrefsStore
import com.ixtafen.status.util.KeyIndexer

internal class RemoteConfigStore: ParamChangeListener {
    private val localValues = MemoryStore()
    private val statusPool = PrefsStore("ew_config_status_pool")
    private val watchers: MutableMap<String, WatcherEntry> = HashMap()
    private var remoteConfigs = HashMap<String, ConfigItem>()

    var changeListener: ((String, String) -> Unit)? = null

    // 第一个条件全部成立的规则生效，否则使用默认值
    fun resolve(key: String): ConfigValue? {
        val config = remoteConfigs[key] ?: return null
        config.rules.forEach { rule ->
            var matched = true
            for (condition in rule.conditions) {
                // A condition counts only when stored as true, so a missing or false flag fails
                // the rule. A rule with no conditions always matches, and the rules after it are
                // never reached.
                if (localValues.getBoolean(condition) != true) {
                    matched = false
                    break
                }
            }
            if (matched) {
                rule.changeArgs?.let {
                    this@RemoteConfigStore.changeListener?.invoke(it.first, it.second)
                }
                return SimpleConfigValue(ConfigSdk.ValueSource.REMOTE, rule.value)
            }
        }
        return SimpleConfigValue(ConfigSdk.ValueSource.REMOTE, config.value)
    }

    private fun readValue(key: String): Any? {
        // The first non-null value wins: in-memory values, then the persisted pool, then
        // StatusTracker.
        return localValues.getValue(key) ?: statusPool.getValue(key) ?: StatusTracker.getValue(key)
    }

    // 重新计算受该 key 影响的条件，并记录本次用到的 key
    override fun onParamChanged(key: String, newValue: Any, oldValue: Any?, store: KeyValueStore?) {
        if (watchers.isEmpty()) return
        val bit = KeyIndexer.indexOf(key)
        for ((id, watcher) in watchers) {
            // watcher.keys is a bitmask of the keys its query read the last time it ran. A watcher
            // whose mask lacks the changed key's bit keeps its previous result.
            if (!KeyIndexer.isBitSet(watcher.keys, bit)) continue
            val matchingKeys = HashSet<String>()
            localValues.set(id, JsonQueryMatcher.matches(watcher.query) { k ->
                matchingKeys += k
                readValue(k)
            })
            if (matchingKeys.isEmpty()) {
                watchers.remove(id)
                if (watchers.isEmpty()) {
                    ChangeNotifier.getParamListeners().remove(this)
                }
                continue
            }
            watcher.keys = KeyIndexer.toBitmask(matchingKeys)
        }
    }
}
