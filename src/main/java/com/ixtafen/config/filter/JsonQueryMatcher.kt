/*
 * Evaluates an operator-style JSON filter against values fetched through a caller-supplied lookup
 * function, and returns whether the filter holds. matches enters matchesFields, which walks an
 * object's keys, handles $and, $or, $nor and $not by recursing into nested objects, and sends
 * every other key to matchesField. matchesField reads the field's value once through the lookup,
 * then applies a single-key operator object, an implicit membership test for arrays, or plain
 * equality. Stateless comparator objects supply the numeric, ComparableValue and string tests used
 * by the helpers.
 */
package com.ixtafen.config.filter

import com.ixtafen.config.util.ComparableValue
import org.json.JSONArray
import org.json.JSONObject

internal object JsonQueryMatcher {
    fun matches(jObject: JSONObject, lookup: (String) -> Any?): Boolean {
        return matchesFields(jObject, lookup)
    }

    /**
     * Every key of the object is an implicit AND: the first failing clause returns false, and an
     * empty object returns true. A logical operator whose operand is missing or of the wrong JSON
     * type is skipped, so it counts as satisfied.
     */
    private fun matchesFields(jObject: JSONObject, lookup: (String) -> Any?): Boolean {
        val keys = jObject.keys()
        while (keys.hasNext()) {
            when (val field = keys.next()) {
                "\$and" -> {
                    val array = jObject.optJSONArray(field) ?: continue
                    if (!matchesAll(array, lookup)) return false
                }
                "\$or" -> {
                    val array = jObject.optJSONArray(field) ?: continue
                    if (!matchesAny(array, lookup)) return false
                }
                "\$nor" -> {
                    val array = jObject.optJSONArray(field) ?: continue
                    if (!matchesNone(array, lookup)) return false
                }
                "\$not" -> {
                    val rule = jObject.optJSONObject(field) ?: continue
                    if (!doesNotMatch(rule, lookup)) return false
                }
                else -> {
                    val rule = jObject.opt(field) ?: continue
                    if (!matchesField(field, rule, lookup)) return false
                }
            }
        }
        return true
    }

    /**
     * Every sub-object must match, so an empty array yields true.
     */
    private fun matchesAll(array: JSONArray, lookup: (String) -> Any?): Boolean {
        for (i in 0 until array.length()) {
            val rule = array.optJSONObject(i)
            if (!matchesFields(rule, lookup)) return false
        }
        return true
    }

    /**
     * Returns true on the first matching sub-object. An empty array yields false, which makes an
     * empty $or fail the enclosing object.
     */
    private fun matchesAny(array: JSONArray, lookup: (String) -> Any?): Boolean {
        for (i in 0 until array.length()) {
            val rule = array.optJSONObject(i)
            if (matchesFields(rule, lookup)) return true
        }
        return false
    }

    /**
     * True when no sub-object matches, so an empty $nor array passes.
     */
    private fun matchesNone(array: JSONArray, lookup: (String) -> Any?): Boolean {
        for (i in 0 until array.length()) {
            val rule = array.optJSONObject(i)
            if (matchesFields(rule, lookup)) return false
        }
        return true
    }

    private fun doesNotMatch(rule: JSONObject, lookup: (String) -> Any?): Boolean {
        return !matchesFields(rule, lookup)
    }

    private fun matchesField(field: String, rule: Any, lookup: (String) -> Any?): Boolean {
        // The lookup runs before any operator is examined, so the callback sees every referenced
        // field even when the operator is unsupported or the test fails. RemoteConfigStore relies
        // on this to collect the keys a query depends on.
        val value = lookup(field)
        return when (rule) {
            is JSONObject -> {
                // 智能友好：只有一个 key 时，视为运算符解析
                if (rule.length() == 1) {
                    val operatorIterator = rule.keys()
                    val operator = operatorIterator.next()
                    val operand = rule.opt(operator)
                    if (operand != null) {
                        // A null result marks an unknown operator and falls through to the
                        // equality test below, as does an object with zero or several keys. For
                        // $null, {"$null": true} matches only a null value and {"$null": false}
                        // only a non-null one; $notNull is the reverse.
                        val result = when (operator) {
                            "\$eq" -> {
                                operand == value
                            }
                            "\$ne" -> {
                                operand != value
                            }
                            "\$gt" -> {
                                // For example, {"age":{"$gt":18}} with a lookup of 20 compares
                                // 20.0 > 18.0 and passes. If either side is not a Number, both are
                                // turned into strings and compared through ComparableValue
                                // instead.
                                compareValues(operand, value, GreaterThanNumber, GreaterThanValue)
                            }
                            "\$gte" -> {
                                compareValues(operand, value, GreaterOrEqualNumber, GreaterOrEqualValue)
                            }
                            "\$lt" -> {
                                compareValues(operand, value, LessThanNumber, LessThanValue)
                            }
                            "\$lte" -> {
                                compareValues(operand, value, LessOrEqualNumber, LessOrEqualValue)
                            }
                            "\$between" -> {
                                // {"$between":[1,5]} with a value of 3 checks 3 >= 1 and 3 <= 5,
                                // so both ends are inclusive.
                                betweenValues(operand, value)
                            }
                            "\$in" -> {
                                containsValue(operand, value)
                            }
                            "\$notIn" -> {
                                notContainsValue(operand, value)
                            }
                            "\$null" -> {
                                (operand == true) == (value == null)
                            }
                            "\$notNull" -> {
                                (operand == true) == (value != null)
                            }
                            "\$startsWith" -> {
                                compareStrings(operand, value, StringStartsWith)
                            }
                            "\$endsWith" -> {
                                compareStrings(operand, value, StringEndsWith)
                            }
                            "\$contains" -> {
                                compareStrings(operand, value, StringContains)
                            }
                            "\$notContains" -> {
                                compareStrings(operand, value, StringNotContains)
                            }
                            "\$regex" -> {
                                if (value == null) false else {
                                    val pattern = operand.toString()
                                    // containsMatchIn finds the pattern anywhere in the string
                                    // unless it is anchored, so "bc" matches "abcd". The pattern
                                    // is compiled on every call, and an invalid one throws.
                                    Regex(pattern).containsMatchIn(value.toString())
                                }
                            }
                            "\$not" -> {
                                // Negates the operand evaluated for the same field, so
                                // {"$not":{"$in":[1,2]}} is true for 3. The lookup runs again
                                // inside the recursive call.
                                !matchesField(field, operand, lookup)
                            }
                            else -> {
                                // 不支持的操作符
                                null
                            }
                        }
                        if (result != null) return result
                    }
                }
                // 其他对象按相等判断
                rule == value
            }
            is JSONArray -> {
                // 智能友好：JSONArray 默认包含逻辑
                containsValue(rule, value)
            }
            else -> {
                // 基础类型默认相等判断
                rule == value
            }
        }
    }

    /**
     * False when the operand is not an array or the value is null. Elements are compared with ==,
     * which calls equals, so an element must equal the looked-up value under that method.
     */
    private fun containsValue(rule: Any?, value: Any?): Boolean {
        if (rule !is JSONArray) {
            return false
        }
        if (value == null) {
            return false
        }
        for (i in 0 until rule.length()) {
            if (rule.opt(i) == value) {
                return true
            }
        }
        return false
    }

    /**
     * Mirrors containsValue, except that a null value counts as not contained. A non-array operand
     * still yields false.
     */
    private fun notContainsValue(rule: Any?, value: Any?): Boolean {
        if (rule !is JSONArray) {
            return false
        }
        if (value == null) {
            return true
        }
        for (i in 0 until rule.length()) {
            if (rule.opt(i) == value) {
                return false
            }
        }
        return true
    }

    /**
     * The looked-up value is passed first and the operand second, so the comparator objects read
     * as value-op-operand. A null value always fails.
     */
    private fun compareValues(rule: Any, value: Any?, compareNumber: (Double, Double) -> Boolean, compareValue: (ComparableValue, String) -> Boolean): Boolean {
        if (value == null) return false
        return if (value is Number && rule is Number) {
            compareNumber(value.toDouble(), rule.toDouble())
        } else {
            compareValue(ComparableValue(value.toString()), rule.toString())
        }
    }

    /**
     * Needs an array holding at least two non-null bounds; any elements after the second are
     * ignored.
     */
    private fun betweenValues(rule: Any, value: Any?): Boolean {
        if (rule !is JSONArray || rule.length() < 2) {
            return false
        }
        if (value == null) {
            return false
        }
        val min = rule.opt(0) ?: return false
        val max = rule.opt(1) ?: return false
        return compareValues(min, value, BetweenLowerBoundNumber, BetweenLowerBoundValue) &&
                compareValues(max, value, BetweenUpperBoundNumber, BetweenUpperBoundValue)
    }

    /**
     * A null value fails. Otherwise both sides are converted to strings, so numbers are tested by
     * their text form; the looked-up value is passed first, as in compareValues.
     */
    private fun compareStrings(rule: Any, value: Any?, compare: (String, String) -> Boolean): Boolean {
        if (value == null) {
            return false
        }
        return compare(value.toString(), rule.toString())
    }

    /**
     * Numeric comparators receive the looked-up value first and the operand second, as
     * compareValues passes them.
     */
    private object GreaterThanNumber : (Double, Double) -> Boolean {
        override fun invoke(value: Double, operand: Double): Boolean {
            return value > operand
        }
    }

    private object GreaterOrEqualNumber : (Double, Double) -> Boolean {
        override fun invoke(value: Double, operand: Double): Boolean {
            return value >= operand
        }
    }

    private object LessThanNumber : (Double, Double) -> Boolean {
        override fun invoke(value: Double, operand: Double): Boolean {
            return value < operand
        }
    }

    private object LessOrEqualNumber : (Double, Double) -> Boolean {
        override fun invoke(value: Double, operand: Double): Boolean {
            return value <= operand
        }
    }

    /**
     * These perform the same tests as GreaterOrEqualNumber and LessOrEqualNumber, kept separate
     * for the lower and upper bounds of $between.
     */
    private object BetweenLowerBoundNumber : (Double, Double) -> Boolean {
        override fun invoke(value: Double, operand: Double): Boolean {
            return value >= operand
        }
    }

    private object BetweenUpperBoundNumber : (Double, Double) -> Boolean {
        override fun invoke(value: Double, operand: Double): Boolean {
            return value <= operand
        }
    }

    /**
     * String tests are called by compareStrings with both sides already converted to strings.
     */
    private object StringStartsWith : (String, String) -> Boolean {
        override fun invoke(value: String, operand: String): Boolean {
            return value.startsWith(operand)
        }
    }

    private object StringEndsWith : (String, String) -> Boolean {
        override fun invoke(value: String, operand: String): Boolean {
            return value.endsWith(operand)
        }
    }

    private object StringContains : (String, String) -> Boolean {
        override fun invoke(value: String, operand: String): Boolean {
            return value.contains(operand)
        }
    }

    private object StringNotContains : (String, String) -> Boolean {
        override fun invoke(value: String, operand: String): Boolean {
            return !value.contains(operand)
        }
    }

    /**
     * Fallback tests for pairs that are not both numbers: value wraps the looked-up string, and the
     * ordering logic lives in ComparableValue.
     */
    private object GreaterThanValue : (ComparableValue, String) -> Boolean {
        override fun invoke(value: ComparableValue, operand: String): Boolean {
            return value.greaterThan(operand)
        }
    }

    private object GreaterOrEqualValue : (ComparableValue, String) -> Boolean {
        override fun invoke(value: ComparableValue, operand: String): Boolean {
            return value.greaterOrEqual(operand)
        }
    }

    private object LessThanValue : (ComparableValue, String) -> Boolean {
        override fun invoke(value: ComparableValue, operand: String): Boolean {
            return value.lessThan(operand)
        }
    }

    private object LessOrEqualValue : (ComparableValue, String) -> Boolean {
        override fun invoke(value: ComparableValue, operand: String): Boolean {
            return value.lessOrEqual(operand)
        }
    }

    /**
     * Inclusive bounds for $between when either side is not a Number.
     */
    private object BetweenLowerBoundValue : (ComparableValue, String) -> Boolean {
        override fun invoke(value: ComparableValue, operand: String): Boolean {
            return value.greaterOrEqual(operand)
        }
    }

    private object BetweenUpperBoundValue : (ComparableValue, String) -> Boolean {
        override fun invoke(value: ComparableValue, operand: String): Boolean {
            return value.lessOrEqual(operand)
        }
    }
}
