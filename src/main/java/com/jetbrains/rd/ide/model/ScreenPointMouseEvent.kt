/*
 * Describes a mouse event whose coordinates are screen points, as a concrete MouseEventModel that
 * can travel over the protocol. The constructor passes all seven values straight to the base
 * class, and this class adds only marshalling, equality, hashing and printing. The companion
 * writes six ints in a fixed order and then the component rectangle through ComponentRect's own
 * marshaller. Read must consume the fields in exactly that sequence. Equality requires the exact
 * same runtime class and all seven fields to match, and toString renders print on a single line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ScreenPointMouseEvent (
    id: Int,
    modifiers: Int,
    x: Int,
    y: Int,
    clickCount: Int,
    button: Int,
    componentRect: ComponentRect
) : MouseEventModel(id, modifiers, x, y, clickCount, button, componentRect)
{
    
    companion object : IMarshaller<ScreenPointMouseEvent> {
        override val _type: KClass<ScreenPointMouseEvent> = ScreenPointMouseEvent::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ScreenPointMouseEvent  {
            // The six ints are read in the order write emits them: id, modifiers, x, y,
            // clickCount, button. A one-sided reorder would shift every later field and then
            // misread the rect.
            val id = buffer.readInt()
            val modifiers = buffer.readInt()
            val x = buffer.readInt()
            val y = buffer.readInt()
            val clickCount = buffer.readInt()
            val button = buffer.readInt()
            // The rect is read directly through ComponentRect's companion rather than
            // polymorphically, mirroring the direct write below.
            val componentRect = ComponentRect.read(ctx, buffer)
            return ScreenPointMouseEvent(id, modifiers, x, y, clickCount, button, componentRect)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ScreenPointMouseEvent)  {
            buffer.writeInt(value.id)
            buffer.writeInt(value.modifiers)
            buffer.writeInt(value.x)
            buffer.writeInt(value.y)
            buffer.writeInt(value.clickCount)
            buffer.writeInt(value.button)
            ComponentRect.write(ctx, buffer, value.componentRect)
        }
        
        
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The runtime-class check means another MouseEventModel subtype with identical fields is
        // never equal to this event.
        if (other == null || other::class != this::class) return false
        
        other as ScreenPointMouseEvent
        
        if (id != other.id) return false
        if (modifiers != other.modifiers) return false
        if (x != other.x) return false
        if (y != other.y) return false
        if (clickCount != other.clickCount) return false
        if (button != other.button) return false
        if (componentRect != other.componentRect) return false
        
        return true
    }
    override fun hashCode(): Int {
        var __r = 0
        // Each step multiplies the running value by 31 before adding the next field, so field
        // order affects the result. Kotlin Int arithmetic wraps silently on overflow across the
        // seven steps.
        __r = __r*31 + id.hashCode()
        __r = __r*31 + modifiers.hashCode()
        __r = __r*31 + x.hashCode()
        __r = __r*31 + y.hashCode()
        __r = __r*31 + clickCount.hashCode()
        __r = __r*31 + button.hashCode()
        __r = __r*31 + componentRect.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("ScreenPointMouseEvent (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("modifiers = "); modifiers.print(printer); println()
            print("x = "); x.print(printer); println()
            print("y = "); y.print(printer); println()
            print("clickCount = "); clickCount.print(printer); println()
            print("button = "); button.print(printer); println()
            // The rect prints through its own print method, so it appears nested and indented
            // inside this block.
            print("componentRect = "); componentRect.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String {
        // Produces the same field listing as print, collapsed onto one line.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
