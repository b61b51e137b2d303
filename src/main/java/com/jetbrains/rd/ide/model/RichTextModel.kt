/*
 * Represents one rich-text line as an ordered list of string parts. Its companion marshaller
 * writes and reads that list, handing each element to RichStringModel's marshaller.
 * RichTextBlockModel's marshaller calls this read and write once per line, so the two formats nest
 * inside each other. Equality, hashing and printing depend only on parts.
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

data class RichTextModel (
    val parts: List<RichStringModel>
) : IPrintable {
    companion object : IMarshaller<RichTextModel> {
        override val _type: KClass<RichTextModel> = RichTextModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RichTextModel  {
            // Each part is decoded with RichStringModel's read, which mirrors the per-element
            // write below, so the two sides must stay symmetric.
            val parts = buffer.readList { RichStringModel.read(ctx, buffer) }
            return RichTextModel(parts)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RichTextModel)  {
            buffer.writeList(value.parts) { v -> RichStringModel.write(ctx, buffer, v) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // equal only for instances of exactly the same class
        if (other == null || other::class != this::class) return false
        
        other as RichTextModel
        
        // List equality compares the parts one by one in order, so the same parts in a different
        // order are not equal.
        if (parts != other.parts) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With a single field the result equals parts.hashCode(), since the starting 0*31 adds
        // nothing.
        __r = __r*31 + parts.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RichTextModel (")
        printer.indent {
            print("parts = "); parts.print(printer); println()
        }
        printer.print(")")
    }
}
