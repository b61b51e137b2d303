/*
 * Bundles an editor identifier, a character offset and a browse mode into one value that rd can
 * move between processes. The companion marshaller writes the three fields in a fixed order and
 * reads them back in that same order. equals, hashCode and print all work over the same three
 * fields.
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

data class HyperlinkHighlightingArgs (
    val editorId: TextControlId,
    val offset: Int,
    val mode: BrowseMode
) : IPrintable {
    
    
    companion object : IMarshaller<HyperlinkHighlightingArgs> {
        @Suppress("UNCHECKED_CAST")
        override val _type : KClass<HyperlinkHighlightingArgs> = HyperlinkHighlightingArgs::class as KClass<HyperlinkHighlightingArgs>
        
        
        /**
         * Reads fields in exactly the order write emits them: editor id, then a 32-bit offset,
         * then the enum. Changing one side without the other misaligns every later field in the
         * buffer.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HyperlinkHighlightingArgs  {
            val editorId = TextControlId.read(ctx, buffer)
            val offset = buffer.readInt()
            val mode = buffer.readEnum<BrowseMode>()
            return HyperlinkHighlightingArgs(editorId, offset, mode)
        }
        
        
        /**
         * Must stay in step with read, so any new field has to be added at the same position in
         * both.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HyperlinkHighlightingArgs)  {
            TextControlId.write(ctx, buffer, value.editorId)
            buffer.writeInt(value.offset)
            buffer.writeEnum(value.mode)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing runtime classes instead of using an is check rejects subclasses, which keeps
        // equals symmetric.
        if (other == null || other::class != this::class) return false
        
        other as HyperlinkHighlightingArgs
        
        if (editorId != other.editorId) return false
        if (offset != other.offset) return false
        if (mode != other.mode) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Folds the fields with multiplier 31 in the order editorId, offset, mode, so values that
        // are equal also hash alike. With hashes 2, 5 and 7 the result is (2*31+5)*31+7 = 2084.
        __r = __r*31 + editorId.hashCode()
        __r = __r*31 + offset.hashCode()
        __r = __r*31 + mode.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("HyperlinkHighlightingArgs (")
        // Inside indent the printer is the receiver, so the bare print and println calls write
        // indented field lines.
        printer.indent {
            print("editorId = "); editorId.print(printer); println()
            print("offset = "); offset.print(printer); println()
            print("mode = "); mode.print(printer); println()
        }
        printer.print(")")
    }
}
