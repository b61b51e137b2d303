/*
 * Base type for named test-mode flags. Its companion rebuilds flags whose concrete type the reader
 * does not recognise.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class TestModeFlag (
    val name: kotlin.String
) : IPrintable {
    companion object : IAbstractDeclaration<TestModeFlag> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): TestModeFlag  {
            val objectStartPosition = buffer.position
            val name = buffer.readString()
            // the rest of the object's payload is kept as raw bytes
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return TestModeFlag_Unknown(name, unknownId, unknownBytes)
        }
        
    }
}
