/*
 * Describes a click on a line marker: a Long id plus the mouse button used. The companion
 * marshaller writes the id as a Long and then the button as an enum, and read must consume them in
 * that same order. Equality and hashing compare both fields, and print renders them as an indented
 * block.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class LineMarkerActionEvent (
    val id: Long,
    val button: MouseButtonKind
) : IPrintable {
    //companion
    
    companion object : IMarshaller<LineMarkerActionEvent> {
        override val _type: KClass<LineMarkerActionEvent> = LineMarkerActionEvent::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LineMarkerActionEvent  {
            val id = buffer.readLong()
            // Typed as MouseButtonKind so that the value maps back to the constant that writeEnum
            // stored.
            val button = buffer.readEnum<MouseButtonKind>()
            return LineMarkerActionEvent(id, button)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LineMarkerActionEvent)  {
            buffer.writeLong(value.id)
            buffer.writeEnum(value.button)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // A null or a different class is never equal, so the cast below is only reached for
        // matching types.
        if (other == null || other::class != this::class) return false
        
        other as LineMarkerActionEvent
        
        if (id != other.id) return false
        if (button != other.button) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Hashes id before button. An id of 5 hashes to 5, giving 5*31 plus the button's hash.
        var __r = 0
        __r = __r*31 + id.hashCode()
        __r = __r*31 + button.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("LineMarkerActionEvent (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("button = "); button.print(printer); println()
        }
        printer.print(")")
    }
}
