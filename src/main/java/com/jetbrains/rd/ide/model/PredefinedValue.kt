/*
 * Serves as the abstract base for polymorphic predefined values, and its companion turns any
 * payload with an unrecognised type id into a PredefinedValue_Unknown that keeps the raw bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class PredefinedValue : IPrintable {
    companion object : IAbstractDeclaration<PredefinedValue> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): PredefinedValue  {
            val objectStartPosition = buffer.position
            // objectStartPosition equals buffer.position here, so the array length is simply size.
            // For example, size 12 yields 12 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return PredefinedValue_Unknown(unknownId, unknownBytes)
        }
    }
}
