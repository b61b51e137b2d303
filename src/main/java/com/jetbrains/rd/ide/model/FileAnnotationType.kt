/*
 * Defines three annotation severities and a marshaller that writes each one as an int and reads it
 * back, rejecting unknown ints on read.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.UniversalMarshaller

enum class FileAnnotationType {
    ERROR,
    WARN,
    INFO;

    companion object {
        // Enum values travel over the wire as their ordinal
        val marshaller : UniversalMarshaller<FileAnnotationType> = UniversalMarshaller(
            FileAnnotationType::class,
            { _: SerializationCtx, stream: AbstractBuffer ->
            val id = stream.readInt()
            // An incoming 3 with three constants fails here with an IllegalArgumentException
            // instead of an index error on the next line; reordering the constants changes which
            // int each one is sent as.
            require(id in 0..(FileAnnotationType.values().size - 1)) { "'$id' not in range of ${FileAnnotationType::class.simpleName} values: [0..${FileAnnotationType.values().size - 1}]" }
            FileAnnotationType.values()[id]
        },
        { _: SerializationCtx, stream: AbstractBuffer, value: FileAnnotationType ->
            stream.writeInt(value.ordinal)
        })


    }
}
