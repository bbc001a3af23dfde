/*
 * Sends each parameter change to two audiences. The registered ParamChangeListener objects are
 * called first, with the raw values and the store the change came from. The event listeners then
 * get a generic paramChange event that carries a map.
 */
package com.ixtafen.status

import com.ixtafen.status.listener.EventListener
import com.ixtafen.status.listener.ListenerSet
import com.ixtafen.status.listener.ParamChangeListener
import com.ixtafen.status.storage.KeyValueStore

/**
 * 事件管理，通知
 *
 */
object ChangeNotifier {

    val eventListeners = ListenerSet<EventListener>()
    private val anyListeners = ListenerSet<Any>()
    private val paramChangeListeners = ListenerSet<ParamChangeListener>()


    val paramListeners: ListenerSet<ParamChangeListener>
        get() = paramChangeListeners

    fun notifyParamChanged(
        key: String,
        newValue: Any,
        oldValue: Any?,
        statusPool: KeyValueStore
    ) {
        paramChangeListeners.notifyAll {
            it.onParamChanged(key, newValue, oldValue, statusPool)
        }
        // The map holds paramKey and paramValue, and holds paramOldValue only when an old value
        // existed, so the first write of a key yields a map with two entries.
        notifyEvent("paramChange", hashMapOf<String, Any>().also {
            it["paramKey"] = key
            it["paramValue"] = newValue
            if (oldValue != null) it["paramOldValue"] = oldValue
        })
    }

    private fun notifyEvent(key: String, map: Map<String, Any>) {
        eventListeners.notifyAll {
            it.onEvent(key, map)
        }
    }



}
