/*
 * Base for document-change patch steps that holds only the target document id. When a reader meets
 * an inheritor it does not know, the companion reads the id and keeps the remaining bytes raw.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx

abstract class RdDocumentChangeBase(
    val documentId: RdDocumentId
) : RdPatchStep() {
    
    companion object : IAbstractDeclaration<RdDocumentChangeBase> {
        // Reads the shared fields and keeps the rest of an unknown inheritor as raw bytes
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdDocumentChangeBase  {
            val objectStartPosition = buffer.position
            val documentId = ctx.serializers.readPolymorphic(ctx, buffer, RdDocumentId)
            // The size is measured from the object's start. For example, a start of 100, a size of
            // 40, and an id ending at 112 leave 28 raw bytes.
            val unknownBytes = ByteArray((objectStartPosition + size) - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return RdDocumentChangeBase_Unknown(documentId, unknownId, unknownBytes)
        }
        
        
    }
}
