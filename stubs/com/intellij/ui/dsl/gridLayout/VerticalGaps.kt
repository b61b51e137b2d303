// Stand-in for the IDE platform's UI builder VerticalGaps (space above and below a row).
package com.intellij.ui.dsl.gridLayout

data class VerticalGaps(val top: Int = 0, val bottom: Int = 0) {
  companion object {
    val EMPTY = VerticalGaps()
  }
}
