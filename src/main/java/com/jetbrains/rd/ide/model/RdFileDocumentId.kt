/*
 * Defines the abstract document id that carries a file path and a protocol string, and a companion
 * decoder for ids whose concrete type is not recognised, keeping their unread payload bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readInterned

abstract class RdFileDocumentId(
    val filePath: String,
    val protocol: String
) : RdDocumentId() {
    companion object : IAbstractDeclaration<RdFileDocumentId> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdFileDocumentId {
            val objectStartPosition = buffer.position
            val filePath : String = ctx.readInterned(buffer, "Protocol") { _, _ -> buffer.readString() }
            val protocol : String = ctx.readInterned(buffer, "Protocol") { _, _ -> buffer.readString() }
            // Leftover length is start plus size minus bytes already read; for example, start 100,
            // size 40 and position 120 leave 20 raw bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return RdFileDocumentId_Unknown(filePath, protocol, unknownId, unknownBytes)
        }
    }
}
