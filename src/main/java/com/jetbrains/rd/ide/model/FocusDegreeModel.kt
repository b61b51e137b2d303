/*
 * Defines three focus degrees and a marshaller that encodes each as its int ordinal; decoding
 * rejects ordinals outside the declared constants, so both ends must agree on the constant order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.UniversalMarshaller

enum class FocusDegreeModel {
    FOCUSED,
    SEMI_FOCUSED,
    UNFOCUSED;

    companion object {
        // Values are sent over the wire as their ordinal
        val marshaller: UniversalMarshaller<FocusDegreeModel> = UniversalMarshaller(
            FocusDegreeModel::class,
            { context, stream ->
                val ord = stream.readInt()
                val values = enumValues<FocusDegreeModel>()
                // With three constants the accepted range is 0..2, so 5 throws
                // IllegalArgumentException rather than indexing past the array.
                require(ord in 0..values.lastIndex) {
                    "'$ord' not in range of ${FocusDegreeModel::class.simpleName} values: [0..${values.lastIndex}]"
                }
                values[ord]
            },
            { context, stream, value -> stream.writeInt(value.ordinal) },
            null)
    }
}
