package com.quadavio.cloud.coreui

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * dp to pixels at the system display density.
 */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).roundToInt()
