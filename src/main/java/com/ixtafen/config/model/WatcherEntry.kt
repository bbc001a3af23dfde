/*
 * A condition's JSON query and the bitmask (KeyIndexer) of the keys it read the last time it ran.
 */
package com.ixtafen.config.model

import org.json.JSONObject

class WatcherEntry(val query: JSONObject, var keys: LongArray)
