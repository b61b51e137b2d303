/*
 * Carries one typed character together with the text control it targets as a request whose numeric
 * id is passed up to RdRequest. The companion marshaller reads and writes the fields in the same
 * fixed order, id then char then editorId, so changing either side alone breaks the wire format.
 * Equality and hashing use all three fields, and toString renders through the pretty printer on
 * one line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdTypeKeyRequest(
    val char: Char, 
    val editorId: TextControlId, 
    id: Int
) : RdRequest(id) {
    //companion
    
    companion object : IMarshaller<RdTypeKeyRequest> {
        override val _type: KClass<RdTypeKeyRequest> = RdTypeKeyRequest::class
        
        /**
         * The id is read first because write emits it first, ahead of the fields this class
         * declares itself.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTypeKeyRequest  {
            val id = buffer.readInt()
            val char = buffer.readChar()
            val editorId = TextControlId.read(ctx, buffer)
            return RdTypeKeyRequest(char, editorId, id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTypeKeyRequest)  {
            buffer.writeInt(value.id)
            buffer.writeChar(value.char)
            TextControlId.write(ctx, buffer, value.editorId)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Requires the exact same runtime class, so an instance of a subclass never equals an
        // instance of this class.
        if (other == null || other::class != this::class) return false
        
        other as RdTypeKeyRequest
        
        if (char != other.char) return false
        if (editorId != other.editorId) return false
        if (id != other.id) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Folds each field into the running value as r*31 + hash; for example, if the first field
        // hashed to 2, the next step starts from 2*31 = 62.
        var __r = 0
        __r = __r*31 + char.hashCode()
        __r = __r*31 + editorId.hashCode()
        __r = __r*31 + id.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdTypeKeyRequest (")
        printer.indent {
            print("char = "); char.print(printer); println()
            print("editorId = "); editorId.print(printer); println()
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { printer ->
        print(printer)
    }.toString()
}
