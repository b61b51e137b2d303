/*
 * Lists horizontal and vertical grid orientations, with an rd framework enum marshaller for
 * protocol serialization.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class GridOrientation {
  Horizontal,
  Vertical;

  companion object {
    val marshaller: UniversalMarshaller<GridOrientation> = FrameworkMarshallers.enum()
  }
}
