/*
 * Two focus events a control can report, sent over rd through the enum marshaller below.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers

enum class BeControlAction {
  FOCUS_GAINED,
  FOCUS_LOST;
  
  companion object {
    val marshaller = FrameworkMarshallers.enum<BeControlAction>()
  }
}
