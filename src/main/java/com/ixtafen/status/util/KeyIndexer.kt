/*
 * Gives each key string a sequential integer index the first time it is seen. It uses those
 * indices to pack sets of keys into LongArray bitmasks, 64 keys per element.
 */
package com.ixtafen.status.util

object KeyIndexer {
    private var counter = 0
    private val indexMap = HashMap<String, Int>(128)

    fun touch(key: String) {
        indexOf(key)
    }

    fun indexOf(key: String): Int {
        // The first key seen gets 0 and the next gets 1; later lookups of the same key return its
        // stored index.
        return indexMap[key] ?: counter++.also { indexMap[key] = it }
    }



    fun isBitSet(array: LongArray,index: Int): Boolean {
        val arrayIndex = index / 64
        val bitPosition = index % 64
        if (arrayIndex < array.size) {
            val presentItem = array[arrayIndex]
            // Index 5 lands in element 0 and tests 1L shl 4. An index past the end of the array
            // reads as false.
            return presentItem and (1L shl (bitPosition - 1)) != 0L
        }
        return false
    }

    fun toBitmask(keys: Iterable<String>): LongArray {
        // The size covers every known key plus every passed key, because indexOf may assign new
        // indices inside the loop. For example, 100 known keys and 3 passed keys give
        // (100+3+63)/64 = 2 elements.
        val size = (indexMap.size + keys.count() + 63) / 64
        val result = LongArray(size)
        keys.forEach {
            val index = indexOf(it)
            val arrayIndex = index / 64
            val bitPosition = index % 64
            if (arrayIndex < size) {
                result[arrayIndex] = result[arrayIndex] or (1L shl (bitPosition - 1))
            }
        }
        return result
    }
}
