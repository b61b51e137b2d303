/*
 * Lists the Run and Debug tool window ids and exposes the framework enum marshaller that
 * serializes them.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

@Suppress("UNCHECKED_CAST")
enum class RunDebugToolwindowId {
  Run,	
  Debug;	
  
  companion object {
    val marshaller: UniversalMarshaller<RunDebugToolwindowId> = FrameworkMarshallers.enum<RunDebugToolwindowId>()
  }
}
