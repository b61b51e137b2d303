/*
 * Describes a request to navigate within a file: which file, an Int offset in it, and whether to
 * request focus. The companion marshaller sends the file id polymorphically and then the two plain
 * fields, with read mirroring write's order. equals, hashCode and print cover all three fields.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdFindInProjectNavigation (
    val fileId: RdFileId,
    val offset: Int,
    val requestFocus: Boolean
) : IPrintable {
    
    companion object : IMarshaller<RdFindInProjectNavigation> {
        override val _type: KClass<RdFindInProjectNavigation> = RdFindInProjectNavigation::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFindInProjectNavigation  {
            // The file id goes through the context's polymorphic serializers with RdFileId as the
            // expected type, so the result needs a cast back to RdFileId. write must use
            // writePolymorphic for this same field so that both sides agree.
            val fileId = ctx.serializers.readPolymorphic(ctx, buffer, RdFileId) as RdFileId
            val offset = buffer.readInt()
            val requestFocus = buffer.readBool()
            return RdFindInProjectNavigation(fileId, offset, requestFocus)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFindInProjectNavigation)  {
            // The file id must stay first, ahead of offset and requestFocus, to match the order in
            // read.
            ctx.serializers.writePolymorphic(ctx, buffer, value.fileId)
            buffer.writeInt(value.offset)
            buffer.writeBool(value.requestFocus)
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdFindInProjectNavigation
        
        if (fileId != other.fileId) return false
        if (offset != other.offset) return false
        if (requestFocus != other.requestFocus) return false
        
        return true
    }
    /**
     * Uses the same 31-based fold as the search model. For a fileId hash h, offset 5 and
     * requestFocus true, the result is (h*31 + 5)*31 + 1231, wrapping on Int overflow.
     */
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + fileId.hashCode()
        __r = __r*31 + offset.hashCode()
        __r = __r*31 + requestFocus.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter) {
        printer.println("RdFindInProjectNavigation (")
        printer.indent {
            print("fileId = "); fileId.print(printer); println()
            print("offset = "); offset.print(printer); println()
            print("requestFocus = "); requestFocus.print(printer); println()
        }
        printer.print(")")
    }
    
}
