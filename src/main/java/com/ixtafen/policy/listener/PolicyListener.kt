/*
 * Told of the user's answer in PolicyDialog2: onAccept when the policy is agreed, onExit when the
 * user chose to leave.
 */
package com.ixtafen.policy.listener

interface PolicyListener {
    fun onExit()

    fun onAccept()
}
