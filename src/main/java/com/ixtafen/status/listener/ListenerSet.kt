/*
 * Keeps a set of listeners, where duplicates are dropped by equality, and calls each listener in
 * no fixed order.
 */
package com.ixtafen.status.listener

class ListenerSet<CALL> {
    private val listeners = HashSet<CALL>()

    operator fun plusAssign(call: CALL) {
        listeners.add(call)
    }

    operator fun minusAssign(call: CALL) {
        listeners.remove(call)
    }

    fun notifyAll(call: (CALL) -> Unit) {
        if (listeners.isEmpty()) return
        // Iterating over a copy lets callbacks add or remove listeners. The contains check skips
        // any listener removed earlier in the same pass, and listeners added during the pass wait
        // for the next call.
        val mailingList = HashSet<CALL>()
        mailingList.addAll(listeners)
        mailingList.forEach {
            if (listeners.contains(it)) call(it)
        }
    }
}
