/*
 * Defines the store contract as raw get and set plus typed wrappers. A typed setter reads the
 * current value through the matching typed getter. Only when the two differ does it notify
 * ChangeNotifier and then write. Typed getters register the key with KeyIndexer and cast softly,
 * so a value of another type reads as null.
 */
package com.ixtafen.status.storage

import com.ixtafen.status.ChangeNotifier
import com.ixtafen.status.util.KeyIndexer

abstract class KeyValueStore {

    abstract operator fun get(key: String):Any?
    abstract operator fun <T> set(key: String, value: T)

    fun setBoolean(key: String, value: Boolean) {
        applyValue(key, value) {
            getBoolean(it)
        }
    }

    fun setInt(key: String, value: Int) {
        applyValue(key, value) {
            getInt(it)
        }
    }

    fun setFloat(key: String, value: Float) {
        applyValue(key, value) {
            getFloat(it)
        }
    }

    fun setLong(key: String, value: Long) {
        applyValue(key, value) {
            getLong(it)
        }
    }

    fun setString(key: String, value: String) {
        applyValue(key, value) {
            getString(it)
        }
    }

    private inline fun <reified T : Any> KeyValueStore.applyValue(key: String, value: T, block: KeyValueStore.(String) -> T?) {
        // A stored value of a different type counts as absent. With Int 3 stored, setLong(key, 3L)
        // sees null, notifies with oldValue null, and rewrites the value.
        val oldValue = block(key)
        if (value != oldValue) {
            // Listeners run before set, so a listener that reads this key still gets the old
            // value.
            ChangeNotifier.notifyParamChanged(key, value, oldValue, this)
            set(key, value)
        }
    }

    //************* get *************//


    fun getInt(key: String): Int? {
        KeyIndexer.touch(key)
        return get(key) as? Int
    }

    fun getLong(key: String): Long? {
        KeyIndexer.touch(key)
        return get(key) as? Long
    }

    fun getFloat(key: String): Float? {
        KeyIndexer.touch(key)
        return get(key) as? Float
    }

    fun getBoolean(key: String): Boolean? {
        KeyIndexer.touch(key)
        return get(key) as? Boolean
    }

    fun getString(key: String): String? {
        KeyIndexer.touch(key)
        return get(key) as? String
    }
}
