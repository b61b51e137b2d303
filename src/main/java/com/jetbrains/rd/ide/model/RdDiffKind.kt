package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

/**
 * Constant order is the wire format, so reordering or inserting constants changes what peers
 * decode.
 */
enum class RdDiffKind {
    New,
    Removed,
    Normal;

    companion object {
        // Serialized by ordinal; out-of-range ordinals are rejected on read
        val marshaller: UniversalMarshaller<RdDiffKind> = FrameworkMarshallers.enum<RdDiffKind>()
    }
}
