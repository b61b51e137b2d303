/*
 * Declares the abstract base for dynamic presentation models that delegate to one
 * InlayPresentationModel, and tells the serializer how to read a subtype it has no registration
 * for.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx

abstract class DynamicPresentationModel(presentation: InlayPresentationModel) : BaseStaticDelegatePresentationModel(presentation) {
    companion object : IAbstractDeclaration<DynamicPresentationModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): DynamicPresentationModel {
            val objectStartPosition = buffer.position
            val presentation = ctx.serializers.readPolymorphic<InlayPresentationModel>(ctx, buffer, InlayPresentationModel)
            // whatever the unknown subtype wrote after the base fields is kept as raw bytes
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            // The remaining length is start plus size minus the current position: starting at 100
            // with a size of 40 and the presentation ending at 124, 16 bytes are copied.
            buffer.readByteArrayRaw(unknownBytes)
            return DynamicPresentationModel_Unknown(presentation, unknownId, unknownBytes)
        }
        
    }
}
