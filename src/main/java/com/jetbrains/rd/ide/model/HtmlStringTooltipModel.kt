/*
 * Holds a tooltip as two optional strings, with a companion marshaller that writes and reads them
 * in a fixed order, plus value equality, hashing and a pretty-printed text form.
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

class HtmlStringTooltipModel (
    val htmlText: String?,
    val description: String?
) : TooltipModel()
{
    //companion
    
    companion object : IMarshaller<HtmlStringTooltipModel> {
        override val _type: KClass<HtmlStringTooltipModel> = HtmlStringTooltipModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HtmlStringTooltipModel  {
            // Fields are read in the order write emits them, htmlText then description; changing
            // the order on only one side misaligns the buffer.
            val htmlText = buffer.readNullable{ buffer.readString() }
            val description = buffer.readNullable{ buffer.readString() }
            return HtmlStringTooltipModel(htmlText, description)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HtmlStringTooltipModel)  {
            // Both fields go through writeNullable, so a null is written and read back as null.
            buffer.writeNullable(value.htmlText) { buffer.writeString(it) }
            buffer.writeNullable(value.description) { buffer.writeString(it) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact classes means a subclass instance never equals this one, even with equal
        // fields.
        if (other == null || other::class != this::class) return false
        
        other as HtmlStringTooltipModel
        
        if (htmlText != other.htmlText) return false
        if (description != other.description) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // A null field adds 0; for example, a null htmlText and a description hashing to h give
        // 0*31+0 = 0, then 0*31+h = h.
        __r = __r*31 + if (htmlText != null) htmlText.hashCode() else 0
        __r = __r*31 + if (description != null) description.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("HtmlStringTooltipModel (") 
        printer.indent {
            print("htmlText = "); htmlText.print(printer); println()
            print("description = "); description.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Reuses print with a single-line printer, so toString follows the same field layout.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
