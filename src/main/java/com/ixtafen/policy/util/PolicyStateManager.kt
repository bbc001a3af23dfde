/*
 * Holds the policy store last updated by the consent dialog.
 */
package com.ixtafen.policy.util

import com.ixtafen.policy.storage.PolicyStore

class PolicyStateManager private constructor() {
    private var store: PolicyStore? = null

    fun update(store: PolicyStore) {
        this.store = store
    }

    companion object {
        private val instance = PolicyStateManager()

        fun getInstance(): PolicyStateManager = instance
    }
}
