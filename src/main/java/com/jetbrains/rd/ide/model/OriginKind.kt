/*
 * Names the two sides, Backend and Frontend, with a marshaller the framework builds to send either
 * value.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class OriginKind {
    Backend, 
    Frontend;
    
    companion object {
        val marshaller: UniversalMarshaller<OriginKind> = FrameworkMarshallers.enum<OriginKind>()
        
    }
}
