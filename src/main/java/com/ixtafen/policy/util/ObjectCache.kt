/*
 * A cache of objects of type T; Policy only creates one.
 */
package com.ixtafen.policy.util

class ObjectCache<T>
