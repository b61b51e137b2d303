package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx

abstract class BeHintComponentContext : BeHintContext() {
    companion object : IAbstractDeclaration<BeHintComponentContext> {
        /**
         * Fallback for subtype ids this side cannot map. The start position is taken just before,
         * so the array length reduces to size: size 12 copies 12 bytes.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BeHintComponentContext  {
            val objectStartPosition = buffer.position
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return BeHintComponentContext_Unknown(unknownId, unknownBytes)
        }
    }
}
