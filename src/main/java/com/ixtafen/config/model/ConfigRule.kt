/*
 * A rule of a ConfigItem: its value holds when every condition id is stored as true. changeArgs,
 * when present, is a name and value handed to the store's changeListener on a match.
 */
package com.ixtafen.config.model

class ConfigRule(val conditions: List<String>, val value: String, val changeArgs: Pair<String, String>?)
