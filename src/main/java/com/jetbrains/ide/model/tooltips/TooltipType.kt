/*
 * Defines the two tooltip kinds and an rd marshaller that writes each kind as its ordinal int and
 * turns that int back into a kind when reading.
 */
package com.jetbrains.ide.model.tooltips

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.UniversalMarshaller

enum class TooltipType {
    ERROR, INFO;
    companion object {
        val marshaller: UniversalMarshaller<TooltipType> = UniversalMarshaller<TooltipType>(TooltipType::class, { _: SerializationCtx, buffer: AbstractBuffer -> 
            val index = buffer.readInt()
            // Indices outside 0..1 are not mapped to any kind; reading 2 or -1 throws with the
            // valid range in the message.
            TooltipType.values().getOrElse(index) {
                throw kotlin.IllegalArgumentException("'${index}' not in range of ${TooltipType::class.simpleName} values: [0..${TooltipType.values().lastIndex}]")
            }
        }, { _: SerializationCtx, buffer: AbstractBuffer, value: TooltipType -> 
            buffer.writeInt(value.ordinal)
        })
    }
}
