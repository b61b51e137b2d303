/*
 * Base type for timestamp models whose companion acts as the abstract declaration for polymorphic
 * reads. When the serializer meets a type id it cannot map, readUnknownInstance wraps the
 * remaining bytes in NavigatableTimestampModel_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class NavigatableTimestampModel : IPrintable
{
    
    companion object : IAbstractDeclaration<NavigatableTimestampModel> {
        // Keeps the raw bytes of a subtype this side does not know
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): NavigatableTimestampModel  {
            val objectStartPosition = buffer.position
            // The position has not moved yet, so the length works out to size; a start of 40 with
            // size 12 gives 40+12-40 = 12 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return NavigatableTimestampModel_Unknown(unknownId, unknownBytes)
        }
        
        
    }
}
