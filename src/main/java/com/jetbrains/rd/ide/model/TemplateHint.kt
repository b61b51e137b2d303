/*
 * Enumerates template hint kinds, with a framework enum marshaller for them.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers

enum class TemplateHint {
    Rename, 
    Other;
    
    companion object {
        val marshaller = FrameworkMarshallers.enum<TemplateHint>()
    }
}
