/*
 * Lists where a line marker can sit and serializes each constant as its ordinal Int.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.UniversalMarshaller

enum class LineMarkerPosition {
    LEFT,
    RIGHT,
    CUSTOM;

    companion object {
        /**
         * Reordering or inserting constants shifts the ordinals and changes what each written Int
         * means.
         */
        val marshaller: UniversalMarshaller<LineMarkerPosition> = UniversalMarshaller(LineMarkerPosition::class, { _, stream ->
            val value: Int = stream.readInt()
            // Only 0..2 are accepted, so a stored 3 or -1 throws IllegalArgumentException.
            if (0 > value || LineMarkerPosition.values().size - 1 < value) throw IllegalArgumentException("'$value' not in range of ${LineMarkerPosition::class.simpleName} values: [${0}..${LineMarkerPosition.values().size - 1}]")
            LineMarkerPosition.values()[value]
        }, { _, stream, value ->
            stream.writeInt(value.ordinal)
        }, null)
    }
}
