/*
 * Resolves remote config values by picking a rule whose condition flags are all true, and keeps
 * those flags current as parameters change. onParamChanged re-runs each affected watcher's JSON
 * query through JsonQueryMatcher and writes the boolean result into localValues under the watcher
 * id. resolve reads its conditions from that same store, so a rule condition is a watcher id.
 * Watchers whose query reads no keys are dropped.
 */
package com.ixtafen.config.filter

import com.ixtafen.config.model.ConfigItem
import com.ixtafen.config.model.ConfigRule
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
import org.json.JSONArray
import org.json.JSONObject

internal class RemoteConfigStore: ParamChangeListener {
    private var localValues = MemoryStore()
    private val statusPool = PrefsStore("ew_config_status_pool")
    private val watchers: MutableMap<String, WatcherEntry> = HashMap()
    private var remoteConfigs = HashMap<String, ConfigItem>()

    var changeListener: ((String, String) -> Unit)? = null

    // Replaces configs, flags and watchers with the payload's: each condition runs once, and the
    // ones that read keys are kept as watchers.
    fun load(payload: String) {
        val json = JSONObject(payload)
        localValues = MemoryStore()
        watchers.clear()
        remoteConfigs = HashMap()
        val conditions = json.optJSONObject("conditions") ?: JSONObject()
        for (id in conditions.keys()) {
            val query = conditions.getJSONObject(id)
            val matchingKeys = evaluate(id, query)
            if (matchingKeys.isNotEmpty()) watchers[id] = WatcherEntry(query, KeyIndexer.toBitmask(matchingKeys))
        }
        val configs = json.optJSONObject("configs") ?: JSONObject()
        for (key in configs.keys()) {
            val item = configs.getJSONObject(key)
            val rules = item.optJSONArray("rules") ?: JSONArray()
            remoteConfigs[key] = ConfigItem(item.optString("value"), (0 until rules.length()).map { i ->
                val rule = rules.getJSONObject(i)
                val ids = rule.optJSONArray("conditions") ?: JSONArray()
                val args = rule.optJSONArray("changeArgs")
                ConfigRule((0 until ids.length()).map { ids.getString(it) }, rule.optString("value"),
                        args?.let { it.getString(0) to it.getString(1) })
            })
        }
        ChangeNotifier.paramListeners += this
    }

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
        return localValues.get(key) ?: statusPool.get(key) ?: StatusTracker.get(key)
    }

    // Runs the query, stores its flag under id and returns the keys it read; the changed key, if
    // any, reads as newValue.
    private fun evaluate(id: String, query: JSONObject, changed: String? = null, newValue: Any? = null): Set<String> {
        val matchingKeys = HashSet<String>()
        localValues.set(id, JsonQueryMatcher.matches(query) { k ->
            matchingKeys += k
            if (k == changed) newValue else readValue(k)
        })
        return matchingKeys
    }

    // 重新计算受该 key 影响的条件，并记录本次用到的 key
    override fun onParamChanged(key: String, newValue: Any, oldValue: Any?, store: KeyValueStore?) {
        if (watchers.isEmpty()) return
        val bit = KeyIndexer.indexOf(key)
        val iterator = watchers.iterator()
        for ((id, watcher) in iterator) {
            // watcher.keys is a bitmask of the keys its query read the last time it ran. A watcher
            // whose mask lacks the changed key's bit keeps its previous result.
            if (!KeyIndexer.isBitSet(watcher.keys, bit)) continue
            // The store writes the changed key after its listeners run, so the query gets newValue.
            val matchingKeys = evaluate(id, watcher.query, key, newValue)
            if (matchingKeys.isEmpty()) {
                iterator.remove()
                if (watchers.isEmpty()) {
                    ChangeNotifier.paramListeners -= this
                }
                continue
            }
            watcher.keys = KeyIndexer.toBitmask(matchingKeys)
        }
    }
}
