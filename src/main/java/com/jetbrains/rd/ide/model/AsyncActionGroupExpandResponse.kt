/*
 * Bundles two lists, action presentations and group children, into one value that is marshalled
 * through an rd buffer, compared field by field and printed with PrettyPrinter. The companion
 * writes each list with writeList and hands every element to that element type's own marshaller.
 * read rebuilds the lists in the same order, so presentations always come before children in the
 * buffer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class AsyncActionGroupExpandResponse (
    val presentations: List<ActionIdAndPresentationModel>,
    val children: List<GroupIdAndChildrenModel>
) : IPrintable {
    companion object : IMarshaller<AsyncActionGroupExpandResponse> {
        override val _type: KClass<AsyncActionGroupExpandResponse> = AsyncActionGroupExpandResponse::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): AsyncActionGroupExpandResponse  {
            // Each element is decoded by ActionIdAndPresentationModel.read with the same ctx, so
            // that type owns the element format. The children list must be read after it, matching
            // the order in write.
            val presentations = buffer.readList { ActionIdAndPresentationModel.read(ctx, buffer) }
            val children = buffer.readList { GroupIdAndChildrenModel.read(ctx, buffer) }
            return AsyncActionGroupExpandResponse(presentations, children)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: AsyncActionGroupExpandResponse)  {
            buffer.writeList(value.presentations) { v -> ActionIdAndPresentationModel.write(ctx, buffer, v) }
            buffer.writeList(value.children) { v -> GroupIdAndChildrenModel.write(ctx, buffer, v) }
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as AsyncActionGroupExpandResponse
        
        // List equality compares elements pairwise in order, so the same entries in a different
        // order make two responses unequal.
        if (presentations != other.presentations) return false
        if (children != other.children) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Both list hashes depend on element order, which keeps hashCode consistent with the
        // order-sensitive equals above.
        __r = __r*31 + presentations.hashCode()
        __r = __r*31 + children.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("AsyncActionGroupExpandResponse (")
        printer.indent {
            print("presentations = "); presentations.print(printer); println()
            print("children = "); children.print(printer); println()
        }
        printer.print(")")
    }
}
