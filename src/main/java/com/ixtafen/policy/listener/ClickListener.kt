/*
 * Receives button clicks of PolicyDialog; returning true lets the dialog close.
 */
package com.ixtafen.policy.listener

import android.view.View

interface ClickListener {
    fun onClick(v: View?): Boolean
}
