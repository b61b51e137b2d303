/*
 * Names a colour by a ColorId enum value rather than by components, and marshals it as that single
 * enum on the buffer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ThemeColorId (
    val id: ColorId
) : AbstractColor() {
    //companion
    
    companion object : IMarshaller<ThemeColorId> {
        override val _type: KClass<ThemeColorId> = ThemeColorId::class
        
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ThemeColorId  {
            // The enum is the whole payload, so read and write have no other fields to keep in
            // order.
            val id = buffer.readEnum<ColorId>()
            return ThemeColorId(id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ThemeColorId)  {
            buffer.writeEnum(value.id)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Requires the exact same class, so an instance of a subclass is never equal to this one,
        // even with the same id.
        if (other == null || this::class != other::class) return false
        
        other as ThemeColorId
        
        if (id != other.id) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from 0, the result is just id.hashCode(), since 0*31 + h = h; this matches
        // equals, which compares only id.
        __r = __r*31 + id.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ThemeColorId (")
        printer.indent {
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Uses a single-line printer, so toString gives the print layout on one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
