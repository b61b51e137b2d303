package com.jetbrains.rd.ui.bedsl.dsl.util

import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeMarginItem
import com.jetbrains.ide.model.uiautomation.BeMarginType

/** Builds the margins of a control from the predefined margin units. */
class BeMarginsBuilder {
  /** The same margin of the given unit on all four sides. */
  fun margin(type: BeMarginType): BeMargin {
    // One item instance is shared by all four sides.
    val item = BeMarginItem(type)
    return BeMargin(item, item, item, item)
  }

  /** Margins of the given number of pixels on each side. */
  fun margin(left: Int, top: Int, right: Int, bottom: Int): BeMargin {
    // Each side is a count of OnePx units. For example, margin(4, 0, 4, 0) gives four pixels left
    // and right and none above or below.
    return BeMargin(BeMarginItem(BeMarginType.OnePx, left), BeMarginItem(BeMarginType.OnePx, top),
                    BeMarginItem(BeMarginType.OnePx, right), BeMarginItem(BeMarginType.OnePx, bottom))
  }
}
