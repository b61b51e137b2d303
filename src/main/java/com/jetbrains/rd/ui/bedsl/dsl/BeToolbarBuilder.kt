package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl

/** Collects the controls of a table's toolbar; the table's toolbar spec fills it. */
class BeToolbarBuilder {
  /**
   * Controls are added to these lists in place, and the order in which they are added is kept.
   */
  val leftItems: MutableList<BeControl> = ArrayList()
  val rightItems: MutableList<BeControl> = ArrayList()
}
