package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

/**
 * Declares no constants, so no value of this type can exist.
 */
enum class MatchCase {
    ;
    
    companion object {
        val marshaller : UniversalMarshaller<MatchCase> = FrameworkMarshallers.enum()
    }
}
