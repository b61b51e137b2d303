/*
 * Holds a text value and a FilterKind as one immutable value that can be sent through an rd
 * buffer, compared on both fields and printed with PrettyPrinter. The companion marshaller writes
 * and reads the two fields in one fixed order, string first and then the enum.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ApplyFilterContext (
    val text: String,
    val filterKind: FilterKind
) : IPrintable {
    companion object : IMarshaller<ApplyFilterContext> {
        override val _type: KClass<ApplyFilterContext> = ApplyFilterContext::class
        
        /**
         * Fields are read in exactly the order write emits them. Changing the order on only one
         * side would make the reader misread the stream.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ApplyFilterContext  {
            val text = buffer.readString()
            val filterKind = buffer.readEnum<FilterKind>()
            return ApplyFilterContext(text, filterKind)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ApplyFilterContext)  {
            buffer.writeString(value.text)
            buffer.writeEnum(value.filterKind)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Exact class comparison, rather than an is-check, means an instance of any other class
        // never equals this one, even if its fields match.
        if (other == null || other::class != this::class) return false
        
        other as ApplyFilterContext
        
        if (text != other.text) return false
        if (filterKind != other.filterKind) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Example: with a text hash of 5 and a filterKind hash of 2, the result is (0*31+5)*31+2 =
        // 157. It stays consistent with equals because both use the same two fields.
        __r = __r*31 + text.hashCode()
        __r = __r*31 + filterKind.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ApplyFilterContext (")
        printer.indent {
            print("text = "); text.print(printer); println()
            print("filterKind = "); filterKind.print(printer); println()
        }
        printer.print(")")
    }
}
