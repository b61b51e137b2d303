/*
 * Lists the three kinds an action group can have, with a marshaller for sending them.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class GroupKind {
  Dynamic,
  Default,
  NonEmpty;
  
  companion object {
    val marshaller: UniversalMarshaller<GroupKind> = FrameworkMarshallers.enum()
  }
}
