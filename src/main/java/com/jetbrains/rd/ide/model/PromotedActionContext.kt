/*
 * Abstract base for the contexts of a promoted action. Its companion lets polymorphic reading fall
 * back when a subtype id is unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class PromotedActionContext : IPrintable
{
    companion object : IAbstractDeclaration<PromotedActionContext> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): PromotedActionContext  {
            val objectStartPosition = buffer.position
            // No bytes are read between taking the position and sizing the array, so its length
            // comes to size; keeping those raw bytes with unknownId lets an unregistered subtype
            // still produce a value.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return PromotedActionContext_Unknown(unknownId, unknownBytes)
        }
        
    }
}
