/*
 * Defines a three-level highlighting setting and a marshaller that reads and writes it as an enum
 * on an rd buffer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.UniversalMarshaller
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum

enum class HighlightingSettingsState {
    NONE, SYNTAX_ONLY, FULL;

    companion object {
        /**
         * Both lambdas ignore the serialization context; the writer casts its untyped value, so
         * passing anything other than this enum throws ClassCastException.
         */
        val marshaller: UniversalMarshaller<HighlightingSettingsState> = UniversalMarshaller(
            HighlightingSettingsState::class,
            { _: SerializationCtx, stream: AbstractBuffer -> stream.readEnum<HighlightingSettingsState>() },
            { _: SerializationCtx, stream: AbstractBuffer, v: Any -> stream.writeEnum(v as HighlightingSettingsState) },
            null
        )
    }
}
