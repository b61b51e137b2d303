/*
 * Reads a text-attributes key whose subtype id the receiver does not recognize. It reads the
 * shared externalName first and keeps every remaining byte of the object in a
 * TextAttributesKeyModel_Unknown, so the value can be passed on unchanged.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class TextAttributesKeyModel(val externalName: String) : IPrintable {
    companion object : IAbstractDeclaration<TextAttributesKeyModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): TextAttributesKeyModel  {
            val objectStartPosition = buffer.position
            val externalName = buffer.readString()
            // keep the rest of the object's bytes as they are
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return TextAttributesKeyModel_Unknown(externalName, unknownId, unknownBytes)
        }

    }
}
