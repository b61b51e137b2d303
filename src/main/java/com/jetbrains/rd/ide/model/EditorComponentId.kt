/*
 * Identifies an editor component by wrapping a single TextControlId as a ComponentId. The
 * marshaller adds no bytes of its own: it hands the buffer straight to TextControlId's read and
 * write, so this type's encoding is exactly that of its id. Equality, hashing and printing all
 * depend only on textControlId.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter

import kotlin.reflect.KClass

class EditorComponentId (
    val textControlId: TextControlId
) : ComponentId() {
    //companion
    
    companion object : IMarshaller<EditorComponentId> {
        override val _type: KClass<EditorComponentId> = EditorComponentId::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): EditorComponentId  {
            // This must stay symmetric with write, since nothing on the wire marks where the id
            // ends.
            val textControlId = TextControlId.read(ctx, buffer)
            return EditorComponentId(textControlId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: EditorComponentId)  {
            TextControlId.write(ctx, buffer, value.textControlId)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An instance of another ComponentId subclass is never equal, even if it wraps the same
        // id.
        if (other == null || other::class != this::class) return false
        
        other as EditorComponentId
        
        if (textControlId != other.textControlId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from 0, this makes the result equal textControlId.hashCode() itself.
        __r = __r*31 + textControlId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("EditorComponentId (") 
        printer.indent { 
            print("textControlId = "); textControlId.print(printer); println()
        }
        printer.print(")") 
    }
}
