/*
 * Defines the backend highlighting progress states (off, local stages or global stages) with a
 * framework enum marshaller for serializing them.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class BackendHighlightingProgressStateEnum {
  OFF, 
  LOCAL_STAGES, 
  GLOBAL_STAGES;
  companion object {
    val marshaller: UniversalMarshaller<BackendHighlightingProgressStateEnum> = FrameworkMarshallers.enum<BackendHighlightingProgressStateEnum>()
  }
}
