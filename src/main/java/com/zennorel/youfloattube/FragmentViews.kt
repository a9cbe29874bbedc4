package com.zennorel.youfloattube

import android.support.v4.app.Fragment
import android.view.View

/**
 * The fragments' requireView(), which support-fragment 28 lacks: the fragment's view, or an
 * IllegalStateException when it has none.
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
