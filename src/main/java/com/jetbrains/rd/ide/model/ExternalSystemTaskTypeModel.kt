/*
 * Enumerates three task kinds and supplies a framework-built marshaller so the enum can be sent
 * over the protocol.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class ExternalSystemTaskTypeModel {
  ResolveProject,
  RefreshTasksList,
  ExecuteTask;
  
  
  companion object {
    val marshaller: UniversalMarshaller<ExternalSystemTaskTypeModel> = FrameworkMarshallers.enum<ExternalSystemTaskTypeModel>()
  }
}
