/*
 * Converts scaled UI sizes back to unscaled ones by dividing by the current UI scale.
 */
package com.jetbrains.rdserver.ui.converters.utils

import com.intellij.ui.scale.JBUIScale
import kotlin.math.roundToInt

object BeScaleUtil {
  
  fun descale(value: Int): Int {
    // Rounds to the nearest integer, so 15 at scale 2 gives 7.5, then 8.
    return descale(value.toFloat()).roundToInt()  
  }
  
  fun descale(value: Float): Float {
    return value / JBUIScale.scale(1F)
  }
}
