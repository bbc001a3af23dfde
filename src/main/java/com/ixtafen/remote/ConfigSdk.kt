/*
 * Names where a config value came from; values resolved from the payload's rules are REMOTE.
 */
package com.ixtafen.remote

object ConfigSdk {
    enum class ValueSource {
        REMOTE
    }
}
