/*
 * Names the two ways a keyboard gesture modifier can fire and supplies the marshaller that sends
 * them as an int. Reordering or inserting constants shifts the ordinals, so both ends must list
 * them in the same order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.UniversalMarshaller

enum class KeyboardGestureActionModifierType {
    DOUBLE_CLICK, 
    HOLD;
    companion object {
        // Serialized as the ordinal, rejecting out-of-range values on read
        val marshaller = UniversalMarshaller(KeyboardGestureActionModifierType::class,
            { _: SerializationCtx, stream: AbstractBuffer ->
                val index = stream.readInt()
                val values = values()
                
                // With two constants lastIndex is 1, so reading 2 or -1 throws here.
                if (index < 0 || values.lastIndex < index) {
                    throw IllegalArgumentException("'$index' not in range of ${KeyboardGestureActionModifierType::class.simpleName} values: [0..${values.lastIndex}]")
                }
                
                values[index]
            },
            { _, stream, v ->
                stream.writeInt(v.ordinal)
            }
        )
    }
}
