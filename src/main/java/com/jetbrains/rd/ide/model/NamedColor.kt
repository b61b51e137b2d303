/*
 * A color model that pairs a name with an optional fallback color, together with the marshaller
 * that writes it to a buffer and reads it back. The companion writes the name through the
 * "Protocol" intern root and then the optional fallback, and read must consume the fields in that
 * same order. Equality, hashing and printing all cover both fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.*
import com.jetbrains.rd.framework.impl.*
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class NamedColor (
    val name: String,
    val defaultColor: AbstractColor?
) : AbstractColor()
{
    
    companion object : IMarshaller<NamedColor> {
        override val _type: KClass<NamedColor> = NamedColor::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): NamedColor  {
            // The name goes through the "Protocol" intern root when one is registered
            val name = ctx.readInterned(buffer, "Protocol") { _, _ -> buffer.readString() }
            // The fallback is read polymorphically because it may be any AbstractColor subtype,
            // including another NamedColor; the nullable wrapper decides whether a value follows
            // at all.
            val defaultColor = buffer.readNullable{ ctx.serializers.readPolymorphic(ctx, buffer, AbstractColor)}
            return NamedColor(name, defaultColor)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: NamedColor)  {
            // Written in the same order read expects: the name first, then the fallback.
            ctx.writeInterned(buffer, value.name, "Protocol") { _, _, internedValue -> buffer.writeString(internedValue) }
            buffer.writeNullable(value.defaultColor) { 
                ctx.serializers.writePolymorphic(ctx, buffer, it)
            }
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Only an exact class match passes, so no other AbstractColor with the same fields is ever
        // equal.
        if (other == null || other::class != this::class) return false
        
        other as NamedColor
        
        if (name != other.name) return false
        if (defaultColor != other.defaultColor) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + name.hashCode()
        // A null fallback adds 0, so a name with hash h and no fallback gives 0*31+h = h, then
        // h*31+0 = 31h.
        __r = __r*31 + if (defaultColor != null) defaultColor.hashCode() else 0
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("NamedColor (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("defaultColor = "); defaultColor.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
