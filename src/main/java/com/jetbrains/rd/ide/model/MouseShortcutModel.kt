/*
 * Describes a mouse shortcut as three integers: button, modifiers and click count. The companion
 * marshaller writes them as three consecutive ints in that order and reads them back the same way.
 * The class also gives value equality, a matching hash and a pretty printer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class MouseShortcutModel (
    val button: Int,
    val modifiers: Int,
    val clickCount: Int
) : ShortcutModel()  {
    companion object : IMarshaller<MouseShortcutModel> {
        override val _type: KClass<MouseShortcutModel> = MouseShortcutModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): MouseShortcutModel  {
            // Reads must follow write's order; since all three fields are ints, a reordering would
            // not fail but would silently swap values.
            val button = buffer.readInt()
            val modifiers = buffer.readInt()
            val clickCount = buffer.readInt()
            return MouseShortcutModel(button, modifiers, clickCount)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: MouseShortcutModel)  {
            buffer.writeInt(value.button)
            buffer.writeInt(value.modifiers)
            buffer.writeInt(value.clickCount)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Exact class comparison keeps any subclass instance from ever being equal to this one.
        if (other == null || other::class != this::class) return false
        
        other as MouseShortcutModel
        
        if (button != other.button) return false
        if (modifiers != other.modifiers) return false
        if (clickCount != other.clickCount) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Folds the fields with the multiplier 31. For button 1, modifiers 2 and clickCount 1 it
        // gives ((0*31+1)*31+2)*31+1 = 1024, and equal objects always agree because each Int
        // hashes to its own value.
        var __r = 0
        __r = __r*31 + button.hashCode()
        __r = __r*31 + modifiers.hashCode()
        __r = __r*31 + clickCount.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("MouseShortcutModel (")
        printer.indent {
            print("button = "); button.print(printer); println()
            print("modifiers = "); modifiers.print(printer); println()
            print("clickCount = "); clickCount.print(printer); println()
        }
        printer.print(")")
    }
}
