/*
 * Holds a ColorKeyModel whose concrete type was unknown when read, so it can be written back with
 * its bytes unchanged. write emits externalName, a presence flag with the polymorphic color, then
 * the saved bytes verbatim, in the same order readUnknownInstance consumes them. Instances are
 * built by that companion method, while reading through this marshaller is refused. write itself
 * never emits unknownId.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/* ---------------- abstract open declaration's subclass for unknown id handling ---------------- */

class ColorKeyModel_Unknown (externalName: String,
        defaultColor: AbstractColor?,
        override val unknownId: RdId,
        val unknownBytes: ByteArray
) : ColorKeyModel(externalName, defaultColor), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<ColorKeyModel_Unknown> {
        override val _type: KClass<ColorKeyModel_Unknown> = ColorKeyModel_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ColorKeyModel_Unknown  {
            // Without the size and id that the polymorphic reader supplies, the trailing bytes
            // could not be delimited, so this path throws.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ColorKeyModel_Unknown)  {
            buffer.writeString(value.externalName)
            buffer.writeNullable(value.defaultColor) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            // The bytes are written with no length prefix; the reader relies on the enclosing size
            // to find their end.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as ColorKeyModel_Unknown
        
        // Only externalName and defaultColor are compared, so two instances that differ just in
        // unknownId or unknownBytes are equal. hashCode uses the same two fields.
        if (externalName != other.externalName) return false
        if (defaultColor != other.defaultColor) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + externalName.hashCode()
        // A null defaultColor contributes 0 through Kotlin's nullable hashCode.
        __r = __r*31 + defaultColor.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ColorKeyModel_Unknown (")
        printer.indent {
            print("externalName = "); externalName.print(printer); println()
            print("defaultColor = "); defaultColor.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
