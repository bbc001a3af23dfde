/*
 * A ConfigValue holding its text and the source it came from.
 */
package com.ixtafen.remote.value

import com.ixtafen.remote.ConfigSdk

class SimpleConfigValue(val source: ConfigSdk.ValueSource, private val value: String) : ConfigValue {
    override fun asString(): String = value
}
