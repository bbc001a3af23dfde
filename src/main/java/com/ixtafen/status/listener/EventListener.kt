/*
 * Callback that receives a named event and its data map, such as the paramChange map sent by
 * ChangeNotifier.
 */
package com.ixtafen.status.listener

interface EventListener {
    fun onEvent(key: String, map: Map<String, Any>)
}
