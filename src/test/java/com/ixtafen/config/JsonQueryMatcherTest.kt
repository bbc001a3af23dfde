/*
 * Checks JsonQueryMatcher, which evaluates a JSON query against values fetched by key through a
 * lookup function, and the ComparableValue ordering it relies on. Each test feeds query strings
 * through one shared lookup over a fixed map and compares the boolean result.
 */
package com.ixtafen.config

import com.ixtafen.config.filter.JsonQueryMatcher
import com.ixtafen.config.util.ComparableValue
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsonQueryMatcherTest {
    private val vals = mapOf("n" to 5, "s" to "abcd", "v" to "10")
    /**
     * Operators are written with '@' because a '$' followed by a name in a Kotlin string literal
     * starts a template. org.json's lenient parser accepts the unquoted keys and single quotes.
     */
    private fun q(s: String) = JSONObject(s.replace('@', '$'))
    /**
     * The query text is the assertion message, so a failure names its case. Keys absent from vals
     * come back as null.
     */
    private fun check(vararg cases: Pair<String, Boolean>) = cases.forEach { (s, want) ->
        assertEquals(s, want, JsonQueryMatcher.matches(q(s)) { vals[it] })
    }

    /**
     * Expects every top-level field to have to match, an empty query to match and an empty $or to
     * match nothing.
     */
    @Test fun logical() = check("{}" to true, "{n:5,s:'x'}" to false, "{@and:[{n:5},{s:'abcd'}]}" to true,
            "{@and:[{n:5},{s:'x'}]}" to false, "{@or:[{n:1},{n:5}]}" to true, "{@or:[]}" to false,
            "{@nor:[{n:1}]}" to true, "{@nor:[{n:5}]}" to false, "{@not:{n:5}}" to false, "{n:{@not:{@in:[1,2]}}}" to true)

    @Test fun comparison() = check("{n:{@eq:5}}" to true, "{n:{@ne:5}}" to false, "{n:{@gt:4}}" to true,
            "{n:{@gt:5}}" to false, "{n:{@gte:5}}" to true, "{n:{@lt:5}}" to false, "{n:{@lte:5}}" to true,
            "{n:{@between:[5,9]}}" to true, "{n:{@between:[6,9]}}" to false, "{n:{@gt:'4.5'}}" to true,
            "{v:{@gt:'9'}}" to true, "{s:{@gt:'abc'}}" to true)

    @Test fun membership() = check("{n:{@in:[4,5]}}" to true, "{n:{@notIn:[4,5]}}" to false,
            "{n:[1,5]}" to true, "{n:[1]}" to false, "{s:'abcd'}" to true)

    /**
     * For a missing key, only $null and $notIn are expected to hold.
     */
    @Test fun nullAndMissing() = check("{x:{@null:true}}" to true, "{n:{@null:true}}" to false,
            "{n:{@notNull:true}}" to true, "{x:{@notNull:true}}" to false, "{x:1}" to false, "{x:{@gt:1}}" to false,
            "{x:{@in:[1]}}" to false, "{x:{@notIn:[1]}}" to true, "{x:{@between:[1,2]}}" to false, "{x:{@regex:'a'}}" to false)

    @Test fun strings() = check("{s:{@startsWith:'ab'}}" to true, "{s:{@startsWith:'abcde'}}" to false,
            "{s:{@endsWith:'cd'}}" to true, "{s:{@contains:'bc'}}" to true, "{s:{@notContains:'bc'}}" to false,
            "{s:{@regex:'b.d'}}" to true, "{s:{@regex:'^b'}}" to false, "{n:{@startsWith:5}}" to true)

    @Test fun unknownOperatorIsEquality() {
        // Both cases must fail against n = 5. The second holds two operators that would each hold
        // for 5 on their own.
        check("{n:{@foo:5}}" to false, "{n:{@eq:5,@gt:1}}" to false)
        val rule = q("{@foo:5}")
        // The lookup returns the rule object itself, so the unknown-operator object can only match
        // by equality with itself.
        assertTrue(JsonQueryMatcher.matches(JSONObject().put("o", rule)) { rule })
    }

    @Test fun comparableValue() {
        assertTrue(ComparableValue("10").greaterThan("9"))
        // "9a" is not a number, and text order puts "10" before "9a".
        assertTrue(ComparableValue("10").lessThan("9a"))
        // "2.0" and "2" count as equal numbers, which the next line confirms with greaterThan
        // being false.
        assertTrue(ComparableValue("2.0").lessOrEqual("2") && ComparableValue("2").greaterOrEqual("2.0"))
        assertFalse(ComparableValue("2.0").greaterThan("2"))
        assertTrue(ComparableValue("abc").lessThan("abd"))
    }
}
