/*
 * Abstract base for patch steps; its companion turns a step of unrecognised type into a raw-byte
 * placeholder.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class RdPatchStep : IPrintable {
    companion object : IAbstractDeclaration<RdPatchStep> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdPatchStep  {
            val position = buffer.position
            // Since position was just read from buffer.position, the length equals size, so
            // exactly the unrecognised payload is copied.
            val bytes = ByteArray(position + size - buffer.position)
            buffer.readByteArrayRaw(bytes)
            return RdPatchStep_Unknown(unknownId, bytes)
        }

    }
}
