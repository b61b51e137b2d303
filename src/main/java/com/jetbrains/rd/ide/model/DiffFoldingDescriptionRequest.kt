/*
 * Holds an editor index and a line number as an immutable value that can be sent to and from an rd
 * peer through its companion marshaller. The read and write methods must handle the two Int fields
 * in the same order, editorIndex then lineNumber, or the peer would swap them. The print method
 * gives a readable dump for logs.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class DiffFoldingDescriptionRequest (
    val editorIndex: Int,
    val lineNumber: Int
) : IPrintable {
    companion object : IMarshaller<DiffFoldingDescriptionRequest> {
        override val _type: KClass<DiffFoldingDescriptionRequest> = DiffFoldingDescriptionRequest::class
        
        /**
         * The fields are read back in exactly the order that write emits them. There is no tag or
         * length, so the wire layout is just two consecutive Ints.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DiffFoldingDescriptionRequest {
            val editorIndex = buffer.readInt()
            val lineNumber = buffer.readInt()
            return DiffFoldingDescriptionRequest(editorIndex, lineNumber)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DiffFoldingDescriptionRequest)  {
            buffer.writeInt(value.editorIndex)
            buffer.writeInt(value.lineNumber)
        }
        
        
    }
    /**
     * For editorIndex 1 and lineNumber 40, this prints the header line, then two indented lines
     * "editorIndex = 1" and "lineNumber = 40", then a closing parenthesis.
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("DiffFoldingDescriptionRequest (")
        printer.indent {
            print("editorIndex = "); editorIndex.print(printer); println()
            print("lineNumber = "); lineNumber.print(printer); println()
        }
        printer.print(")")
    }
}
