package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

/**
 * Ordinal order is the wire format, so reordering or inserting members changes what each value
 * means to the peer.
 */
enum class BuildResultKindModel {
    Success,
    Failure,
    Skipped,
    Other;

    companion object {
        // Serializes the value by its ordinal; unknown ordinals are rejected on read
        val marshaller: UniversalMarshaller<BuildResultKindModel> = FrameworkMarshallers.enum()
    }
}
