/*
 * Carries a folding description and the line it anchors to as one immutable value. A companion
 * marshaller writes and reads the string, then the int, and equality, hashing and printing all
 * cover both fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class DiffFoldingDescriptionReply (
    val description: String,
    val anchorLine: Int
) : IPrintable {
    //companion
    
    companion object : IMarshaller<DiffFoldingDescriptionReply> {
        override val _type: KClass<DiffFoldingDescriptionReply> = DiffFoldingDescriptionReply::class
        
        /**
         * Reads the fields in the same order that write emits them, so reversing either side would
         * misread both fields.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DiffFoldingDescriptionReply  {
            val description = buffer.readString()
            val anchorLine = buffer.readInt()
            return DiffFoldingDescriptionReply(description, anchorLine)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DiffFoldingDescriptionReply)  {
            buffer.writeString(value.description)
            buffer.writeInt(value.anchorLine)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Requires exactly the same runtime class, not just an instance check.
        if (other == null || other::class != this::class) return false
        
        other as DiffFoldingDescriptionReply
        
        if (description != other.description) return false
        if (anchorLine != other.anchorLine) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Folds both fields with the usual 31 multiplier. For example, a description hashing to 2
        // and an anchorLine of 5 give (0*31+2)*31+5 = 67.
        __r = __r*31 + description.hashCode()
        __r = __r*31 + anchorLine.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints both fields on indented lines inside "DiffFoldingDescriptionReply ( ... )".
        printer.println("DiffFoldingDescriptionReply (")
        printer.indent {
            print("description = "); description.print(printer); println()
            print("anchorLine = "); anchorLine.print(printer); println()
        }
        printer.print(")")
    }
}
