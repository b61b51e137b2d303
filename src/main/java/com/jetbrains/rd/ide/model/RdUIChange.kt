/*
 * Abstract change addressed to one UI control, with a fallback reader that turns a payload of an
 * unrecognised subtype into an RdUIChange_Unknown instead of failing.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx

abstract class RdUIChange
    (
    val controlId: ComponentId
) : RdPatchStep(), RdTransparentStep {
    //companion
    
    companion object : IAbstractDeclaration<RdUIChange> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdUIChange  {
            val objectStartPosition = buffer.position
            val controlId = ctx.serializers.readPolymorphic(ctx, buffer, ComponentId) as ComponentId
            // The leftover length is start + size − current position; with size 20 and a controlId
            // that took 8 bytes, 12 raw bytes are kept.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return RdUIChange_Unknown(controlId, unknownId, unknownBytes)
        }
        
        
    }
}
