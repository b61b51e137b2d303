/*
 * Defines two header styles, separator or bold, with an rd enum marshaller for transport.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class HeaderStyle {
  SEPARATOR,
  BOLD;

  companion object {
    val marshaller: UniversalMarshaller<HeaderStyle> = FrameworkMarshallers.enum()
  }
}
