/*
 * Abstract base for build events exchanged over the protocol, holding the fields every event
 * shares. When an event of an unrecognised subtype arrives, the companion decodes the shared
 * fields and wraps them, with the leftover bytes, in BuildEventModel_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter

abstract class BuildEventModel (
    val buildId: Long,
    val id: Long,
    val parentId: Long?,
    val eventTime: Long,
    val message: String
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<BuildEventModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BuildEventModel  {
            // The remembered start position lets the leftover length be computed. With a start of
            // 100, a size of 60 and position 140 reached after message, 20 raw bytes remain.
            val objectStartPosition = buffer.position
            val buildId = buffer.readLong()
            val id = buffer.readLong()
            val parentId = if (buffer.readBoolean()) buffer.readLong() else null
            val eventTime = buffer.readLong()
            val message = buffer.readString()
            // Whatever this version does not know about is kept as raw bytes
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return BuildEventModel_Unknown(buildId, id, parentId, eventTime, message, unknownId, unknownBytes)
        }
        
        
    }
}
