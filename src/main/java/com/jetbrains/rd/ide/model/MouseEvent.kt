package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

/**
 * Abstract base of the inlay mouse events: every event carries its [id], which goes first on the
 * wire (each subtype writes it before its own fields), so an unknown subtype still yields its id.
 */
abstract class MouseEvent (
    val id: Long
) : IPrintable {
    companion object : IAbstractDeclaration<MouseEvent> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): MouseEvent  {
            // size counts bytes from the object start. For example, with size 20 the 8-byte id
            // leaves 12 raw bytes, which are kept so the payload can be written back unchanged.
            val objectStartPosition = buffer.position
            val id = buffer.readLong()
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return MouseEvent_Unknown(id, unknownId, unknownBytes)
        }
    }
}
