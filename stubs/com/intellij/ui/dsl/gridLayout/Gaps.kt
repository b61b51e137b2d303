// Stand-in for the IDE platform's UI builder Gaps (space around a cell or panel).
package com.intellij.ui.dsl.gridLayout

data class Gaps(val top: Int = 0, val left: Int = 0, val bottom: Int = 0, val right: Int = 0) {
  companion object {
    val EMPTY = Gaps()
  }
}
