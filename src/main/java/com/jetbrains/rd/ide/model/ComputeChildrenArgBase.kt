package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

/**
 * Abstract base of the ComputeChildrenArgBase family; it has no fields of its own, so a subtype this side does not
 * know is kept whole as its raw payload.
 */
abstract class ComputeChildrenArgBase : IPrintable {
    companion object : IAbstractDeclaration<ComputeChildrenArgBase> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): ComputeChildrenArgBase  {
            val objectStartPosition = buffer.position
            // Nothing has been read since objectStartPosition, so the length comes to exactly
            // size. For example, size 8 reads 8 bytes and ends at this object's end.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return ComputeChildrenArgBase_Unknown(unknownId, unknownBytes)
        }
    }
}
