/*
 * Serves as the abstract base for diff viewer models that travel polymorphically. When the
 * receiver meets a type id it has no class for, the companion keeps the object's raw bytes instead
 * of failing.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId

@Suppress("KDocMissingDocumentation", "unused")
abstract class DiffViewerModel : RdBindableBase() {
    //companion
    
    companion object : IAbstractDeclaration<DiffViewerModel> {
        /**
         * `size` is counted from `objectStartPosition`, so after the id is read the length left is
         * start + size − position. For example, with a start of 100, a size of 40 and an 8-byte
         * id, the position is 108 and 32 bytes are copied.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): DiffViewerModel  {
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return DiffViewerModel_Unknown(unknownId, unknownBytes).withId(_id) as DiffViewerModel
        }
        
    }
}
