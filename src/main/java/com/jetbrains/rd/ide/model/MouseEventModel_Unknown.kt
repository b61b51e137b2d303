/*
 * Holds a mouse event whose concrete subtype was not recognized. It keeps the seven known fields,
 * the id of the unknown type and the trailing bytes that could not be decoded. Instances are built
 * by MouseEventModel.readUnknownInstance, and the companion can only write them back, appending
 * the stored bytes after the known fields so the output repeats the layout that was read.
 * Equality, hashing and printing cover only the seven inherited fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * unknownBytes holds everything after the ComponentRect up to the end of the object and carries no
 * length of its own.
 */
class MouseEventModel_Unknown (
    id: Int,
    modifiers: Int,
    x: Int,
    y: Int,
    clickCount: Int,
    button: Int,
    componentRect: ComponentRect,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : MouseEventModel(id, modifiers, x, y, clickCount, button, componentRect), IUnknownInstance {
    //equality
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Because the class must match exactly, this never equals a plain MouseEventModel with the
        // same field values.
        if (other == null || other::class != this::class) return false
        
        other as MouseEventModel_Unknown
        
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
        printer.println("MouseEventModel_Unknown (")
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
    /**
     * Uses a single-line printer, so the result is the print output without line breaks.
     */
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
    
    companion object : IMarshaller<MouseEventModel_Unknown> {
        override val _type: KClass<MouseEventModel_Unknown> = MouseEventModel_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): MouseEventModel_Unknown  {
            // Always throws, because these instances come only from readUnknownInstance on the
            // base marshaller.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: MouseEventModel_Unknown)  {
            buffer.writeInt(value.id)
            buffer.writeInt(value.modifiers)
            buffer.writeInt(value.x)
            buffer.writeInt(value.y)
            buffer.writeInt(value.clickCount)
            buffer.writeInt(value.button)
            ComponentRect.write(ctx, buffer, value.componentRect)
            // The raw bytes go out without a length prefix, so readUnknownInstance relies on the
            // object size it is given to find where they end.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
}
