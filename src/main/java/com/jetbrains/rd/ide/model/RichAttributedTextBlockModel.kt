/*
 * Groups an ordered list of lines into one block and marshals it by handing each element to
 * RichAttributedTextModel's own read and write. The list itself is passed to readList and
 * writeList, and each element is encoded inline in sequence. equals, hashCode and print all depend
 * only on the list.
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

@Suppress("EXPERIMENTAL_API_USAGE","EXPERIMENTAL_UNSIGNED_LITERALS","PackageDirectoryMismatch")
data class RichAttributedTextBlockModel (
    val lines: List<RichAttributedTextModel>
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RichAttributedTextBlockModel> {
        override val _type: KClass<RichAttributedTextBlockModel> = RichAttributedTextBlockModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RichAttributedTextBlockModel {
            // Elements are decoded one after another in the order write emitted them, so the line
            // order is kept.
            val lines = buffer.readList { RichAttributedTextModel.read(ctx, buffer) }
            return RichAttributedTextBlockModel(lines)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RichAttributedTextBlockModel)  {
            // This must mirror read. Each line is written with the same element marshaller that
            // read uses.
            buffer.writeList(value.lines) { v -> RichAttributedTextModel.write(ctx, buffer, v) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RichAttributedTextBlockModel
        
        // List equality compares element by element in order, so the same lines in a different
        // order are not equal.
        if (lines != other.lines) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Since __r starts at 0, the result is just lines.hashCode(), because 0*31 + h = h.
        __r = __r*31 + lines.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RichAttributedTextBlockModel (")
        printer.indent {
            print("lines = "); lines.print(printer); println()
        }
        printer.print(")")
    }
}
