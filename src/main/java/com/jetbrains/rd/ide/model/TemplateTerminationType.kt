/*
 * Enumerates template termination types (terminated, cancelled, finished), with a framework enum
 * marshaller for them.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers

enum class TemplateTerminationType {
    Terminated, 
    Cancelled, 
    Finished;
    
    companion object {
        val marshaller = FrameworkMarshallers.enum<TemplateTerminationType>()
    }
}
