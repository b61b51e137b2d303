/*
 * Describes a color key that extends ColorKeyModel with an optional fallback key. The companion
 * marshaller writes the external name, then a nullable polymorphic default color, then a nullable
 * fallback key that is interned under "Protocol" and written polymorphically. It reads the three
 * fields back in that order. Equality and hashing use only the external name and default color,
 * and toString prints all three fields on one line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readInterned
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeInterned
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.reflect.KClass

class IdeaColorKey(
    val fallback: ColorKeyModel?,
    externalName: String,
    defaultColor: AbstractColor?
) : ColorKeyModel(
    externalName,
    defaultColor
) {
    //companion
    
    companion object : IMarshaller<IdeaColorKey> {
        override val _type: KClass<IdeaColorKey> = IdeaColorKey::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): IdeaColorKey  {
            val externalName = buffer.readString()
            val defaultColor = buffer.readNullable<AbstractColor> { ctx.serializers.readPolymorphic<AbstractColor>(ctx, buffer, AbstractColor) }
            // The fallback must be read through the same "Protocol" intern key that write uses, or
            // the read will not mirror the write.
            val fallback = buffer.readNullable { ctx.readInterned(buffer, "Protocol") { _, _ -> ctx.serializers.readPolymorphic<ColorKeyModel>(ctx, buffer, ColorKeyModel) } }
            return IdeaColorKey(fallback, externalName, defaultColor)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: IdeaColorKey)  {
            buffer.writeString(value.externalName)
            buffer.writeNullable(value.defaultColor) {
                ctx.serializers.writePolymorphic(ctx, buffer, it)
            }
            // The field order here (name, default color, fallback) must match read exactly,
            // because the buffer holds no field names.
            buffer.writeNullable(value.fallback) { ctx.writeInterned(buffer, it, "Protocol") { _, _, internedValue -> ctx.serializers.writePolymorphic(ctx, buffer, internedValue) } }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        
        other as IdeaColorKey
        
        // The fallback is not compared, so two keys with the same name and default color are equal
        // even when their fallbacks differ.
        if (externalName != other.externalName) return false
        if (defaultColor != other.defaultColor) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // The fallback is left out of the hash to stay consistent with equals. For example, a key
        // whose name hashes to h and whose default color is null hashes to h*31.
        __r = __r*31 + externalName.hashCode()
        __r = __r*31 + if (defaultColor != null) defaultColor.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("IdeaColorKey (")
        printer.indent {
            print("fallback = "); fallback.print(printer); println()
            print("externalName = "); externalName.print(printer); println()
            print("defaultColor = "); defaultColor.print(printer); println()
        }
        printer.print(")")
    }
    //toString
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
