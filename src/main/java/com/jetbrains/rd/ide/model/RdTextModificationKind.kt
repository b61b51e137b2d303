package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

/**
 * Wire value is the ordinal, so reordering or inserting constants changes what the peer decodes.
 */
enum class RdTextModificationKind {
    
    NotSpecified,
    
    LeftSide,
    
    RightSide;
    
    companion object {
        // Serialized as the ordinal; out-of-range ordinals are rejected on read
        val marshaller: UniversalMarshaller<RdTextModificationKind> = FrameworkMarshallers.enum<RdTextModificationKind>()
    }
}
