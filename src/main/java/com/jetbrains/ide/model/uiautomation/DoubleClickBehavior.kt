/*
 * Enumerates two double-click behaviors, with an rd framework enum marshaller so values can cross
 * the protocol.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class DoubleClickBehavior {
  DEFAULT_IDE,
  ALWAYS_EXECUTE_SIGNAL;

  companion object {
    val marshaller: UniversalMarshaller<DoubleClickBehavior> = FrameworkMarshallers.enum()
  }
}
