/*
 * Acts as the shared base for markup model extensions and holds their key. Its companion turns a
 * payload whose concrete type this side does not know into a placeholder that keeps the unread
 * bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId

abstract class MarkupModelExtension (
    val key: String
) : RdBindableBase() {
    //companion
    
    companion object : IAbstractDeclaration<MarkupModelExtension> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): MarkupModelExtension  {
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            val key = buffer.readString()
            // Everything after the id and key, up to the declared size, is kept raw. For example,
            // a start of 100, a size of 40 and a position of 120 after the key leave 20 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position); buffer.readByteArrayRaw(unknownBytes)
            return MarkupModelExtension_Unknown(key, unknownId, unknownBytes).withId(_id)
        }
        
        
    }
}
