/*
 * Lists the LF, CR and CRLF line separators and writes each one as its ordinal Int.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.UniversalMarshaller

enum class LineSeparators {
    LF,
    CR,
    CRLF;

    companion object {
        /**
         * The order of the constants is the wire format: LF is 0, CR is 1 and CRLF is 2.
         */
        val marshaller: UniversalMarshaller<LineSeparators> = UniversalMarshaller(LineSeparators::class, { _, stream ->
            val value: Int = stream.readInt()
            // Any Int outside 0..2 throws IllegalArgumentException.
            if (0 > value || LineSeparators.values().size - 1 < value) throw IllegalArgumentException("'$value' not in range of ${LineSeparators::class.simpleName} values: [${0}..${LineSeparators.values().size - 1}]")
            LineSeparators.values()[value]
        }, { _, stream, value ->
            stream.writeInt(value.ordinal)
        }, null)
    }
}
