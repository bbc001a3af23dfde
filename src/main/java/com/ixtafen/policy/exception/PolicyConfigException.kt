/*
 * Thrown when the policy library is used without a setting it needs.
 */
package com.ixtafen.policy.exception

class PolicyConfigException(message: String) : RuntimeException(message)
