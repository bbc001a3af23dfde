/*
 * A resolved config value, read as its text.
 */
package com.ixtafen.remote.value

interface ConfigValue {
    fun asString(): String
}
