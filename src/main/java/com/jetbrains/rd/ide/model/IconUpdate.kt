/*
 * Carries a possibly absent icon as an update. It writes a presence flag and then, only when an
 * icon is present, writes it through the polymorphic serializers so its concrete subtype is kept.
 * Equality, hashing and printing all follow that one nullable field, with null treated as an
 * ordinary value.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class IconUpdate (
    val icon: IconModel?
) : IPrintable {
    
    companion object : IMarshaller<IconUpdate> {
        override val _type: KClass<IconUpdate> = IconUpdate::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): IconUpdate  {
            // Mirrors write: a cleared presence flag yields IconUpdate(null), and only a set flag
            // leads to a polymorphic read.
            val icon = buffer.readNullable { ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel) }
            return IconUpdate(icon)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: IconUpdate)  {
            // The lambda runs only for a non-null icon; for null, only the flag is written.
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as IconUpdate
        
        // Two updates with null icons are equal; a null icon against a set icon is not.
        if (icon != other.icon) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // A null icon gives 0; otherwise the result is icon.hashCode(), since 0*31 adds nothing.
        __r = __r*31 + (icon?.hashCode() ?: 0)
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("IconUpdate (")
        printer.indent {
            // The imported print extension is called on the nullable icon, so null and non-null
            // icons both go through this same line.
            print("icon = "); icon.print(printer); println()
        }
        printer.print(")")
    }
}
