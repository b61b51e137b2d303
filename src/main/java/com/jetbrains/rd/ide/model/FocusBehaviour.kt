/*
 * Defines three focus behaviours and a marshaller that writes each as its int ordinal and reads it
 * back, so the order of the constants is part of the wire format.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.UniversalMarshaller

enum class FocusBehaviour {
    Soft,
    SoftWhenEmpty,
    Hard;

    companion object {
        // Values are sent over the wire as their ordinal
        val marshaller: UniversalMarshaller<FocusBehaviour> = UniversalMarshaller(FocusBehaviour::class,
            { context, stream ->
                val ord = stream.readInt()
                val values = enumValues<FocusBehaviour>()
                // Reading 3 or -1 fails here with IllegalArgumentException, because lastIndex is
                // 2.
                require(ord in 0..values.lastIndex) { "'$ord' not in range of ${FocusBehaviour::class.simpleName} values: [0..${values.lastIndex}]" }
                values[ord]
            },
            { context, stream, value -> stream.writeInt(value.ordinal) },
            null)
    }
}
