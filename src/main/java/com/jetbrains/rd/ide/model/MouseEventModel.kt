/*
 * Carries one mouse event as six ints and a ComponentRect, and moves it to and from a buffer
 * through the companion marshaller. write emits the ints in declaration order and then the
 * rectangle, and read consumes them in that same order, so both must change together. When the
 * reader meets a subtype it does not know, readUnknownInstance reads the shared prefix and keeps
 * the rest as raw bytes in a MouseEventModel_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

open class MouseEventModel (
    val id: Int,
    val modifiers: Int,
    val x: Int,
    val y: Int,
    val clickCount: Int,
    val button: Int,
    val componentRect: ComponentRect
) : InputEventModel() {
    /**
     * Serves as both the marshaller and the abstract declaration, so it handles known instances
     * and also unknown subtypes.
     */
    companion object : IMarshaller<MouseEventModel>, IAbstractDeclaration<MouseEventModel> {
        override val _type: KClass<MouseEventModel> = MouseEventModel::class
        
        /**
         * Field order must mirror write and readUnknownInstance, or every later field is misread.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): MouseEventModel {
            val id = buffer.readInt()
            val modifiers = buffer.readInt()
            val x = buffer.readInt()
            val y = buffer.readInt()
            val clickCount = buffer.readInt()
            val button = buffer.readInt()
            val componentRect = ComponentRect.read(ctx, buffer)
            return MouseEventModel(id, modifiers, x, y, clickCount, button, componentRect)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: MouseEventModel)  {
            buffer.writeInt(value.id)
            buffer.writeInt(value.modifiers)
            buffer.writeInt(value.x)
            buffer.writeInt(value.y)
            buffer.writeInt(value.clickCount)
            buffer.writeInt(value.button)
            ComponentRect.write(ctx, buffer, value.componentRect)
        }
        
        /**
         * size spans the whole object from its start, so the leftover length is start plus size
         * minus where the known fields end. For example, start 100, size 40 and known fields
         * ending at 130 leave 10 raw bytes. The prefix read here must match read exactly, or both
         * the field values and the leftover count shift.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): MouseEventModel  {
            val objectStartPosition = buffer.position
            val id = buffer.readInt()
            val modifiers = buffer.readInt()
            val x = buffer.readInt()
            val y = buffer.readInt()
            val clickCount = buffer.readInt()
            val button = buffer.readInt()
            val componentRect = ComponentRect.read(ctx, buffer)
            
            // the rest of the object belongs to an unknown subtype and is kept as raw bytes
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return MouseEventModel_Unknown(id, modifiers, x, y, clickCount, button, componentRect, unknownId, unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Classes must match exactly, so a MouseEventModel never equals a MouseEventModel_Unknown
        // that has the same field values.
        if (other == null || other::class != this::class) return false
        
        other as MouseEventModel
        
        if (id != other.id) return false
        if (modifiers != other.modifiers) return false
        if (x != other.x) return false
        if (y != other.y) return false
        if (clickCount != other.clickCount) return false
        if (button != other.button) return false
        if (componentRect != other.componentRect) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Folds each field in as r*31 plus its hash, starting from 0. An Int hashes to itself, so
        // id 1 followed by modifiers 2 gives 33 after two steps, and overflow wraps around without
        // error.
        var __r = 0
        __r = __r*31 + id.hashCode()
        __r = __r*31 + modifiers.hashCode()
        __r = __r*31 + x.hashCode()
        __r = __r*31 + y.hashCode()
        __r = __r*31 + clickCount.hashCode()
        __r = __r*31 + button.hashCode()
        __r = __r*31 + componentRect.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("MouseEventModel (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("modifiers = "); modifiers.print(printer); println()
            print("x = "); x.print(printer); println()
            print("y = "); y.print(printer); println()
            print("clickCount = "); clickCount.print(printer); println()
            print("button = "); button.print(printer); println()
            print("componentRect = "); componentRect.print(printer); println()
        }
        printer.print(")")
    }
}
