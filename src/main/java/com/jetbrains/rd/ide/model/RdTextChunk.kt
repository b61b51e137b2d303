/*
 * Holds a piece of text together with its RdSimpleTextAttributes and serializes the pair through
 * the companion marshaller. write emits the text string and then delegates the attributes to
 * RdSimpleTextAttributes.write, while read consumes them in that same order, so the two methods
 * must change together. print renders both fields as an indented block.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/*Kotlin model classes*/
data class RdTextChunk (
    val text: String,
    val attributes: RdSimpleTextAttributes
) : IPrintable {
    companion object : IMarshaller<RdTextChunk> {
        override val _type: KClass<RdTextChunk> = RdTextChunk::class
        
        /**
         * Field order here must mirror write, because reading the attributes before the text would
         * misalign every later value in the buffer.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTextChunk {
            val text = buffer.readString()
            val attributes = RdSimpleTextAttributes.read(ctx, buffer)
            return RdTextChunk(text, attributes)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTextChunk)  {
            buffer.writeString(value.text)
            RdSimpleTextAttributes.write(ctx, buffer, value.attributes)
        }
        
        
    }
    override fun print(printer: PrettyPrinter) {
        printer.println("RdTextChunk (")
        printer.indent {
            print("text = "); text.print(printer); println()
            print("attributes = "); attributes.print(printer); println()
        }
        printer.print(")")
    }
}
