package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class SelectionRangeWithVersionIntermediate : IPrintable {
    companion object : IAbstractDeclaration<SelectionRangeWithVersionIntermediate> {
        /**
         * Example: position 100 and size 8 give an 8-byte array, and reading it leaves the buffer
         * at 108.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): SelectionRangeWithVersionIntermediate  {
            val objectStartPosition = buffer.position
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            // The id travels with the bytes in the returned instance.
            return SelectionRangeWithVersionIntermediate_Unknown(unknownId, unknownBytes)
        }
    }
}
