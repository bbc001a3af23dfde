/*
 * One config key's value from the payload: the default value and the rules that may replace it.
 */
package com.ixtafen.config.model

class ConfigItem(val value: String, val rules: List<ConfigRule>)
