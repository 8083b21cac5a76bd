/*
 * Adds View extension functions that forward to the CSQ facade; Java sees them as static methods
 * of CSQKt.
 */
@file:JvmName("CSQKt")

package com.solraren

import android.view.View

/**
 * Mask the contents of this view and all its children. An alias for [CSQ.mask].
 *
 * @param enable whether to mask the view.
 * @see [CSQ.mask] and [CSQ.unmask].
 */
fun View.csqMaskContents(enable: Boolean) {
    // true routes to CSQ.mask and false to CSQ.unmask, so both engines change together.
    if (enable) {
        CSQ.mask(this)
    } else {
        CSQ.unmask(this)
    }
}

/**
 * Ignores interactions on this View, and optionally any of its children.
 *
 * @property includeSubtree ignore interactions on all its children.
 * @see [CSQ.ignoreInteractions] for more details
 */
@JvmOverloads
fun View.csqIgnoreInteractions(includeSubtree: Boolean = true) {
    CSQ.ignoreInteractions(this, includeSubtree)
}
