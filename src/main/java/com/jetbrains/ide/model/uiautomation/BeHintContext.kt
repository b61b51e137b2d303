package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class BeHintContext : IPrintable {
    companion object : IAbstractDeclaration<BeHintContext> {
        /**
         * Fallback for unmapped subtype ids. Because the start position is read just before, the
         * length equals size: size 8 copies 8 bytes.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BeHintContext  {
            val objectStartPosition = buffer.position
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return BeHintContext_Unknown(unknownId, unknownBytes)
        }
    }
}
