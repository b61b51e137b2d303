/*
 * Defines an immutable value holding console text, a filter kind and a hyperlink model, along with
 * a marshaller that moves it through a protocol buffer. Writing emits the text first, then the
 * kind's ordinal as an int, then hands the hyperlink to FilterHyperlinkModel. Reading must consume
 * the fields in exactly that order, so the read and write methods have to change together.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class FilterNavigationContext (
    val text: String,
    val filterKind: FilterKind,
    val hyperlink: FilterHyperlinkModel
) : IPrintable {
    //companion
    
    companion object : IMarshaller<FilterNavigationContext> {
        override val _type: KClass<FilterNavigationContext> = FilterNavigationContext::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FilterNavigationContext  {
            val text = buffer.readString()
            // The kind travels as its ordinal, so reordering FilterKind's constants changes what
            // an incoming int means. An index outside 0..lastIndex throws IllegalArgumentException
            // rather than picking a wrong value; with three constants, for example, an incoming 3
            // would throw.
            val filterKind = FilterKind.values().let{ val idx = buffer.readInt(); if (idx in it.indices) it[idx] else throw IllegalArgumentException("'$idx' not in range of ${FilterKind::class.simpleName} values: [0..${it.lastIndex}]")}
            val hyperlink = FilterHyperlinkModel.read(ctx, buffer)
            return FilterNavigationContext(text, filterKind, hyperlink)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FilterNavigationContext)  {
            buffer.writeString(value.text)
            buffer.writeInt(value.filterKind.ordinal)
            FilterHyperlinkModel.write(ctx, buffer, value.hyperlink)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Produces a multi-line dump with each field on its own indented line, and leaves the
        // closing parenthesis without a trailing newline.
        printer.println("FilterNavigationContext (")
        printer.indent {
            print("text = "); text.print(printer); println()
            print("filterKind = "); filterKind.print(printer); println()
            print("hyperlink = "); hyperlink.print(printer); println()
        }
        printer.print(")")
    }
}
