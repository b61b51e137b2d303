/*
 * Abstract UI change that is also a feature step, with its own fallback reader that wraps an
 * unrecognised subtype's payload in RdUIFeatureStep_Unknown rather than in the more general
 * RdUIChange_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx

abstract class RdUIFeatureStep(controlId: ComponentId) : RdUIChange(controlId), RdFeatureStep {
    //companion
    
    companion object : IAbstractDeclaration<RdUIFeatureStep> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdUIFeatureStep  {
            val objectStartPosition = buffer.position
            val controlId = ctx.serializers.readPolymorphic(ctx, buffer, ComponentId) as ComponentId
            // The remaining bytes are size minus what controlId consumed; a size of 16 with a
            // 6-byte controlId leaves 10 raw bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return RdUIFeatureStep_Unknown(controlId, unknownId, unknownBytes)
        }
        
        
    }
}
