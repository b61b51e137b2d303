/*
 * Base for keyed, bindable document extensions, with a companion that rebuilds an extension whose
 * concrete type the reader does not recognize.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId

abstract class DocumentExtension(val key : String) : RdBindableBase() {
    //companion
    
    companion object : IAbstractDeclaration<DocumentExtension> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): DocumentExtension  {
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            val key = buffer.readString()
            // Everything after the id and key, up to the end of the object, is kept raw. With the
            // object starting at position 100, size 40 and the key ending at 120, 20 bytes are
            // copied.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position); buffer.readByteArrayRaw(unknownBytes)
            return DocumentExtension_Unknown(key, unknownId, unknownBytes).withId(_id) as DocumentExtension
        }
        
        
    }
}
