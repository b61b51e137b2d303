/*
 * Lists the completion modes and provides a marshaller that encodes each mode as its ordinal int
 * and validates that index when decoding.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.UniversalMarshaller

@Suppress("EXPERIMENTAL_API_USAGE") 
enum class CompletionMode {
    Basic, 
    Smart, 
    Import;
    companion object {
        val marshaller: UniversalMarshaller<CompletionMode> = UniversalMarshaller(CompletionMode::class, reader@{ _: SerializationCtx, stream: AbstractBuffer ->
            val index = (stream).readInt()
            val values = values()
            // Out-of-range indices throw: with three constants lastIndex is 2, so reading 3 or -1
            // raises IllegalArgumentException.
            if (index < 0 || index > values.lastIndex) {
                throw IllegalArgumentException("'$index' not in range of " + CompletionMode::class.simpleName + " values: [0.." + values.lastIndex + "]")
            }
            values[index]
        }, { _: SerializationCtx, stream: AbstractBuffer, v: CompletionMode ->
            (stream).writeInt(v.ordinal)
        }, null)
    }
}
