/*
 * Immutable tooltip description carrying a type, raw text, a list of ContextPair timestamps and a
 * polymorphic popup window context. The companion marshals the four fields in declaration order,
 * and read must consume them in exactly that order. equals and hashCode are written out field by
 * field and both cover all four fields. Two descriptors are therefore equal only when every field
 * matches, and equal descriptors hash alike.
 */
package com.jetbrains.ide.model.tooltips

import com.jetbrains.ide.model.popups.RdPopupWindowContextBase
import com.jetbrains.ide.model.uicontext.ContextPair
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

data class TooltipDescriptor (
    val type: TooltipType,
    val unescapedText: String,
    val timestamps: List<ContextPair>,
    val context: RdPopupWindowContextBase
) : IPrintable {
    //companion
    
    companion object : IMarshaller<TooltipDescriptor> {
        override val _type: KClass<TooltipDescriptor> = TooltipDescriptor::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TooltipDescriptor  {
            // Reading mirrors write exactly: enum, string, list, then the polymorphic context.
            // Reordering either side would corrupt every later field.
            val type = buffer.readEnum<TooltipType>()
            val unescapedText = buffer.readString()
            // Each list element is decoded with ContextPair's own marshaller, so element order is
            // kept.
            val timestamps = buffer.readList { ContextPair.read(ctx, buffer) }
            // Polymorphic decoding restores whichever RdPopupWindowContextBase subtype was
            // written.
            val context = ctx.serializers.readPolymorphic(ctx, buffer, RdPopupWindowContextBase) as RdPopupWindowContextBase
            return TooltipDescriptor(type, unescapedText, timestamps, context)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TooltipDescriptor)  {
            buffer.writeEnum(value.type)
            buffer.writeString(value.unescapedText)
            buffer.writeList(value.timestamps) { v -> ContextPair.write(ctx, buffer, v) }
            ctx.serializers.writePolymorphic(ctx, buffer, value.context)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The other object must have the exact same runtime class; a merely compatible type is
        // rejected.
        if (other == null || other::class != this::class) return false
        
        other as TooltipDescriptor
        
        if (type != other.type) return false
        if (unescapedText != other.unescapedText) return false
        // List equality compares ContextPair elements pairwise in order, so the same pairs in a
        // different order are not equal.
        if (timestamps != other.timestamps) return false
        if (context != other.context) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Fields are folded with multiplier 31 in Int arithmetic, which wraps on overflow. For
        // example, field hashes 1, 2, 3, 4 give ((1*31+2)*31+3)*31+4 = 31810.
        var __r = 0
        __r = __r*31 + type.hashCode()
        __r = __r*31 + unescapedText.hashCode()
        __r = __r*31 + timestamps.hashCode()
        __r = __r*31 + context.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("TooltipDescriptor (")
        printer.indent {
            // Each field prints on its own indented line between the opening line and the closing
            // parenthesis.
            print("type = "); type.print(this); println()
            print("unescapedText = "); unescapedText.print(this); println()
            print("timestamps = "); timestamps.print(this); println()
            print("context = "); context.print(this); println()
        }
        printer.print(")")
    }
}
