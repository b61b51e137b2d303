/*
 * Carries a list of AdvancedPresentation items as a value sent over the rd protocol, with the
 * companion object acting as its marshaller. Reading and writing hand each element to
 * AdvancedPresentation's own read and write, so the encoded form is a list of those encodings.
 * Equality and hashing depend only on the list's contents, and print shows the list indented
 * inside a "ToUpdate (" block.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

public data class ToUpdate (
    val updatedItems: List<AdvancedPresentation>
) : IPrintable {
    //companion
    
    companion object : IMarshaller<ToUpdate> {
        override val _type: KClass<ToUpdate> = ToUpdate::class
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ToUpdate  {
            // Elements come back in the order write emitted them, so read and write must stay
            // symmetric.
            val updatedItems = buffer.readList { AdvancedPresentation.read(ctx, buffer) }
            return ToUpdate(updatedItems)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ToUpdate)  {
            buffer.writeList(value.updatedItems) { v -> AdvancedPresentation.write(ctx, buffer, v) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact class must match, which lets the cast below succeed.
        if (other == null || other::class != this::class) return false
        
        other as ToUpdate
        
        if (updatedItems != other.updatedItems) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With one field the result equals updatedItems.hashCode(), since 0*31 adds nothing.
        __r = __r*31 + updatedItems.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ToUpdate (")
        printer.indent {
            print("updatedItems = "); updatedItems.print(printer); println()
        }
        printer.print(")")
    }
}
