/*
 * Base for named color keys with an optional default color. Its companion rebuilds keys whose
 * concrete type id the reader does not recognize: it keeps the known fields and stores the rest as
 * raw bytes in ColorKeyModel_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter

/* ---------------- abstract open declaration of ColorKeyModel ---------------- */

abstract class ColorKeyModel(
        val externalName: String,
        val defaultColor: AbstractColor?
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<ColorKeyModel>{
        @Suppress("UNCHECKED_CAST")
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): ColorKeyModel {
            val objectStartPosition = buffer.position
            val externalName = buffer.readString()
            // A false flag means no default color follows, matching writeNullable on the writing
            // side.
            val defaultColor = if (!buffer.readBoolean()) null else ctx.serializers.readPolymorphic(ctx, buffer, AbstractColor as IAbstractDeclaration<AbstractColor>)
            // size counts from the object's start, so the leftover is whatever remains after the
            // known fields. For example, start 100, size 40 and position 130 after reading give 10
            // bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return ColorKeyModel_Unknown(externalName, defaultColor, unknownId, unknownBytes)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        super.print(printer)
    }
}
