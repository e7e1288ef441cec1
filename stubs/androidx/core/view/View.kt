// Stand-in for androidx.core's View.isVisible extension (androidx.core comes only as an AAR, which
// Maven puts on no class path).
package androidx.core.view

import android.view.View

var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        visibility = if (value) View.VISIBLE else View.GONE
    }
