package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

/**
 * Constants are sent by ordinal, so their order must match the peer's declaration.
 */
enum class RdToolWindowAccessLevel {
    
    Disabled,
    
    Readonly,
    
    FullAccess;
    
    companion object {
        // Serialized as the ordinal; out-of-range ordinals are rejected on read
        val marshaller: UniversalMarshaller<RdToolWindowAccessLevel> = FrameworkMarshallers.enum<RdToolWindowAccessLevel>()
    }
}
