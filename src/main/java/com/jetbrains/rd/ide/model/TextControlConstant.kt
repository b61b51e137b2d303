/*
 * Defines a data constant carrying one optional TextControlId, together with its wire format,
 * equality, hashing and text form. The companion is the marshaller: write emits the id through
 * writeNullable and read mirrors it with readNullable, so the two must stay in step. equals and
 * hashCode depend only on id, and toString reuses print with a single-line printer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class TextControlConstant (
    val id: TextControlId?
) : RdDataConstant() {
    //companion
    
    companion object : IMarshaller<TextControlConstant> {
        override val _type: KClass<TextControlConstant> = TextControlConstant::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TextControlConstant  {
            // A null id round-trips as null; otherwise the id's own marshaller reads the value.
            val id = buffer.readNullable { TextControlId.read(ctx, buffer) }
            return TextControlConstant(id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TextControlConstant)  {
            buffer.writeNullable(value.id) { TextControlId.write(ctx, buffer, it) }
        }
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null) return false
        // Comparing exact classes means an instance of a subclass never equals a
        // TextControlConstant.
        if (other::class != this::class) return false
        
        other as TextControlConstant
        
        if (id != other.id) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With a null id the hash is 0; otherwise it is 0*31 plus the id's hash, which is just the
        // id's hash.
        __r = __r*31 + if (id != null) id.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("TextControlConstant (")
        printer.indent {
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
