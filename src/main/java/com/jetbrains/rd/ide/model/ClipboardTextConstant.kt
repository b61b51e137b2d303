/*
 * Wraps an optional clipboard text as one RdDataConstant subtype. Its marshaller stores the text
 * as a nullable string, and its equality, hashing and printing look only at that text. A null text
 * is written and read back as null.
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

class ClipboardTextConstant (
    val text: String?
) : RdDataConstant() {
    //companion
    
    companion object : IMarshaller<ClipboardTextConstant> {
        override val _type: KClass<ClipboardTextConstant> = ClipboardTextConstant::class
        
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ClipboardTextConstant  {
            // readNullable mirrors writeNullable in write, so the two must stay paired or every
            // later read from the buffer starts at the wrong position.
            val text = buffer.readNullable{buffer.readString()}
            return ClipboardTextConstant(text)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ClipboardTextConstant)  {
            buffer.writeNullable(value.text) { buffer.writeString(it) }
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as ClipboardTextConstant
        
        if (text != other.text) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // A null text adds 0, so an instance with null text hashes to 0 overall.
        __r = __r*31 + if (text != null) text.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ClipboardTextConstant (")
        printer.indent {
            print("text = "); text.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() : String {
        // toString reuses print with a single-line printer, so it shows the same fields as the
        // pretty-printed form.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
