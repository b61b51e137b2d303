/*
 * Holds a block of rich-text lines together with a content alignment and an interline spacing, and
 * moves it over an rd buffer through the companion marshaller. Write emits the lines list (each
 * line handed to RichTextModel's marshaller), then the alignment enum, then the spacing int, and
 * read consumes them in that same order. Equality, hashing and pretty printing all cover the same
 * three fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RichTextBlockModel (
    val lines: List<RichTextModel>,
    val alignment: ContentAlignmentKind,
    val interlineSpacing: Int
) : IPrintable {
    /**
     * The companion object is the marshaller itself, so the class name can be passed wherever an
     * IMarshaller for this type is needed.
     */
    companion object : IMarshaller<RichTextBlockModel> {
        override val _type: KClass<RichTextBlockModel> = RichTextBlockModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RichTextBlockModel  {
            // The fields must be read in exactly the order write emits them, because the buffer
            // carries no field names and any reordering shifts every later value.
            val lines = buffer.readList { RichTextModel.read(ctx, buffer) }
            val alignment = buffer.readEnum<ContentAlignmentKind>()
            val interlineSpacing = buffer.readInt()
            return RichTextBlockModel(lines, alignment, interlineSpacing)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RichTextBlockModel)  {
            buffer.writeList(value.lines) { v -> RichTextModel.write(ctx, buffer, v) }
            buffer.writeEnum(value.alignment)
            buffer.writeInt(value.interlineSpacing)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // equal only for instances of exactly the same class
        if (other == null || other::class != this::class) return false
        
        other as RichTextBlockModel
        
        if (lines != other.lines) return false
        if (alignment != other.alignment) return false
        if (interlineSpacing != other.interlineSpacing) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Folds the field hashes as ((0*31+h(lines))*31+h(alignment))*31+h(interlineSpacing). For
        // example, field hashes 1, 2 and 3 give 1, then 33, then 1026, and this matches equals
        // because both use the same fields.
        __r = __r*31 + lines.hashCode()
        __r = __r*31 + alignment.hashCode()
        __r = __r*31 + interlineSpacing.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RichTextBlockModel (")
        printer.indent {
            // Each field prints on its own indented line between the opening and closing
            // parentheses.
            print("lines = "); lines.print(printer); println()
            print("alignment = "); alignment.print(printer); println()
            print("interlineSpacing = "); interlineSpacing.print(printer); println()
        }
        printer.print(")")
    }
}
