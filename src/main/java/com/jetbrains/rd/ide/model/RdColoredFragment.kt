/*
 * Holds one run of text with an optional tooltip and its RdSimpleTextAttributes, written and read
 * as a plain value with no RdId. The marshaller writes the text, then the tooltip behind a
 * presence flag, then hands the attributes to the RdSimpleTextAttributes marshaller. read follows
 * the same order, so the three steps must stay aligned on both sides. Although the class is
 * declared as a data class, equality and hashing are spelled out explicitly over all three fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdColoredFragment(
    val text: String,
    val tooltip: String?,
    val attributes: RdSimpleTextAttributes
) : IPrintable {
    
    companion object : IMarshaller<RdColoredFragment> {
        override val _type: KClass<RdColoredFragment> = RdColoredFragment::class
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) : RdColoredFragment  {
            val text = buffer.readString()
            // A false flag means no tooltip string follows, so nothing further is read for it and
            // the field becomes null.
            val tooltip = if (buffer.readBoolean()) buffer.readString() else null
            val attributes = RdSimpleTextAttributes.read(ctx, buffer)
            return RdColoredFragment(text, tooltip, attributes)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdColoredFragment) {
            buffer.writeString(value.text)
            // writeNullable is paired with the readBoolean check in read, which expects a flag
            // before the optional string.
            buffer.writeNullable(value.tooltip) { buffer.writeString(it) }
            RdSimpleTextAttributes.write(ctx, buffer, value.attributes)
        }
    }
    //hash code trait
    override fun hashCode() : Int  {
        var __r = 0
        __r = __r*31 + text.hashCode()
        // A null tooltip contributes 0. With text "a" (hash 97) and no tooltip, the running value
        // is 97*31 = 3007, then 3007*31 = 93217 before the attributes' hash is added.
        __r = __r*31 + if (tooltip != null) tooltip.hashCode() else 0
        __r = __r*31 + attributes.hashCode()
        return __r
    }
    //equals trait
    override fun equals(other: Any?) : Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdColoredFragment
        
        if (text != other.text) return false
        if (tooltip != other.tooltip) return false
        if (attributes != other.attributes) return false
        
        return true
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdColoredFragment (")
        printer.indent {
            print("text = "); text.print(printer); println()
            print("tooltip = "); tooltip.print(printer); println()
            print("attributes = "); attributes.print(printer); println()
        }
        printer.print(")")
    }
}
