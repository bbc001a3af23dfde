/*
 * Shows a short toast of a string resource.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.widget.Toast

object ToastUtil {
    fun show(context: Context, resId: Int) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }
}
