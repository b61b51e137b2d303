/*
 * Abstract base for document identifiers. Its companion turns an unrecognised subtype on the wire
 * into an RdDocumentId_Unknown that holds the raw bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class RdDocumentId : IPrintable {
    companion object : IAbstractDeclaration<RdDocumentId> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdDocumentId {
            val objectStartPosition = buffer.position
            // The two position terms cancel, so the array is exactly size bytes: position 10 and
            // size 6 give length 6.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return RdDocumentId_Unknown(unknownId, unknownBytes)
        }
    }
}
