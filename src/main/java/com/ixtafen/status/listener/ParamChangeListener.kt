/*
 * Callback that receives a changed key with its new value, its prior value or null, and the store
 * that changed.
 */
package com.ixtafen.status.listener

import com.ixtafen.status.storage.KeyValueStore

interface ParamChangeListener {
    fun onParamChanged(key: String, newValue: Any, oldValue: Any?, statusPool: KeyValueStore?)
}
