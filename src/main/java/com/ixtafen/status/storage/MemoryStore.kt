/*
 * Holds values in a plain HashMap for the life of the process; nothing is saved, and a missing key
 * reads as null.
 */
package com.ixtafen.status.storage

class MemoryStore : KeyValueStore() {
    private val values = HashMap<String, Any>()

    override fun get(key: String): Any? {
        return values[key]
    }

    override fun <T> set(key: String, value: T) {
        values[key] = value as Any
    }
}
