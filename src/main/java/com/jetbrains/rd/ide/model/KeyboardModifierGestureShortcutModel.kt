/*
 * Pairs a keystroke with a gesture kind (double-click or hold) as one shortcut value. It
 * serializes by delegating first to the keystroke's companion marshaller and then to the enum
 * marshaller. read and write run these two steps in the same order, so the stroke's fields come
 * before the int ordinal on the wire. Equality and hashing combine both parts, and toString reuses
 * print on a single-line printer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class KeyboardModifierGestureShortcutModel (
    val stroke: KeyStrokeModel,
    val type: KeyboardGestureActionModifierType
) : ShortcutModel() {
    //companion
    
    companion object : IMarshaller<KeyboardModifierGestureShortcutModel> {
        override val _type: KClass<KeyboardModifierGestureShortcutModel> = KeyboardModifierGestureShortcutModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): KeyboardModifierGestureShortcutModel  {
            val stroke = KeyStrokeModel.read(ctx, buffer)
            // Throws IllegalArgumentException if the int that follows the stroke is outside the
            // enum's ordinal range.
            val type = KeyboardGestureActionModifierType.marshaller.read(ctx, buffer)
            return KeyboardModifierGestureShortcutModel(stroke, type)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: KeyboardModifierGestureShortcutModel) {
            KeyStrokeModel.write(ctx, buffer, value.stroke)
            KeyboardGestureActionModifierType.marshaller.write(ctx, buffer, value.type)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as KeyboardModifierGestureShortcutModel
        
        if (stroke != other.stroke) return false
        if (type != other.type) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from zero, a stroke hash h and a type hash t combine to h*31 + t.
        __r = __r*31 + stroke.hashCode()
        __r = __r*31 + type.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("KeyboardModifierGestureShortcutModel (")
        printer.indent {
            print("stroke = "); stroke.print(printer); println()
            print("type = "); type.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String {
        // Each call builds a fresh printer and switches it to single-line mode before print writes
        // into it.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
