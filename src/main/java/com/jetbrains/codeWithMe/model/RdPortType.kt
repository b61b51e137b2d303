/*
 * Lists the kinds of port and provides a marshaller that carries each kind as its ordinal Int, so
 * both ends must declare the constants in the same order.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.UniversalMarshaller

enum class RdPortType {
    TCP, HTTP, NON_USER;

    companion object {
        // Serializes the constant by its ordinal
        val marshaller = UniversalMarshaller<RdPortType>(
            RdPortType::class,
            { ctx, stream ->
                val readInt = stream.readInt()
                val values = RdPortType.values()
                // Only ordinals 0 through 2 are valid for three constants; any other Int, such as
                // 3 or -1, throws instead of indexing the array.
                if (readInt < 0 || readInt > values.lastIndex) throw IllegalArgumentException(
                    "'" + readInt + "'" + " not in range of " + RdPortType::class.simpleName + " values: [0.." + values.lastIndex + "]"
                )
                values[readInt]
            },
            { ctx, stream, v -> stream.writeInt(v.ordinal) }
        )
    }
}
