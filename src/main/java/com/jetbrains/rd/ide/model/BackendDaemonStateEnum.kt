/*
 * Defines the backend daemon states and a framework enum marshaller that serializes and
 * deserializes them for the rd protocol model.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class BackendDaemonStateEnum {
  HIDDEN, 
  UNSUPPORTED, 
  DISABLED, 
  SUSPENDED, 
  INVALIDATED, 
  IN_PROGRESS_LOCAL, 
  IN_PROGRESS_GLOBAL, 
  UP_TO_DATE;
  companion object {
    val marshaller: UniversalMarshaller<BackendDaemonStateEnum> = FrameworkMarshallers.enum<BackendDaemonStateEnum>()
  }
}
