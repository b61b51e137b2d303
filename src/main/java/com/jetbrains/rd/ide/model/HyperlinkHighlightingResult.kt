/*
 * Carries a text range plus a documentation string as one hyperlink highlighting result, and moves
 * it over the wire through its companion marshaller. Reading and writing use the same field order,
 * range first and then string, so the two methods must change together. Equality, hashing and
 * printing all cover the same two fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class HyperlinkHighlightingResult (
    val textRange: RdTextRange,
    val docInfo: String
) : HyperlinkHighlightingResultBase()
{
    //companion
    
    companion object : IMarshaller<HyperlinkHighlightingResult> {
        override val _type: KClass<HyperlinkHighlightingResult> = HyperlinkHighlightingResult::class
        
        @Suppress("UNCHECKED_CAST", "USELESS_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HyperlinkHighlightingResult  {
            val textRange = RdTextRange.read(ctx, buffer)
            val docInfo = buffer.readString()
            return HyperlinkHighlightingResult(textRange, docInfo)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HyperlinkHighlightingResult)  {
            RdTextRange.write(ctx, buffer, value.textRange)
            buffer.writeString(value.docInfo)
        }
        
        
    }
    //equals trivial
    override fun equals(other: Any?): Boolean{
        if (this === other) return true
        // Comparing exact classes rather than using an is-check means no other subclass of the
        // shared base can ever equal this one.
        if (other == null || other::class != this::class) return false
        
        other as HyperlinkHighlightingResult
        
        if (textRange != other.textRange) return false
        if (docInfo != other.docInfo) return false
        
        return true
    }
    //hash code trivial
    override fun hashCode(): Int{
        var __r = 0
        // Starting from 0, the result is 31 times the range hash plus the string hash, so objects
        // that are equal under equals always hash alike.
        __r = __r*31 + textRange.hashCode()
        __r = __r*31 + docInfo.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("HyperlinkHighlightingResult (")
        printer.indent {
            print("textRange = "); textRange.print(printer); println()
            print("docInfo = "); docInfo.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * toString reuses print but on a single-line printer, so the indented layout collapses into
     * one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
