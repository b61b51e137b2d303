/*
 * Enumerates the Fill and Fit sizing modes and exposes their wire marshaller.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers

enum class BeSizingType {
  Fill,
  Fit;
  
  companion object {
    val marshaller = FrameworkMarshallers.enum<BeSizingType>()
  }
}
