/*
 * Defines an immutable project view item that pairs an optional parent id with a descriptor, with
 * a companion marshaller and a pretty printer. The marshaller writes the nullable parent id and
 * then the descriptor, and read consumes them in the same order.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The parentId is nullable and is serialized with a presence marker, and the data class derives
 * equality, hashing and copy from both fields.
 */
data class RdProjectViewItem (
    val parentId: Int?,
    val descriptor: RdProjectViewItemDescriptor
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdProjectViewItem> {
        override val _type: KClass<RdProjectViewItem> = RdProjectViewItem::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdProjectViewItem  {
            // This reads the presence flag and then the Int only when that flag is set, and the
            // descriptor follows, so this order must stay in step with write.
            val parentId = buffer.readNullable { buffer.readInt() }
            val descriptor = RdProjectViewItemDescriptor.read(ctx, buffer) 
            return RdProjectViewItem(parentId, descriptor)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdProjectViewItem)  {
            buffer.writeNullable(value.parentId, RdProjectViewItemWriteParentId(buffer))
            RdProjectViewItemDescriptor.write(ctx, buffer, value.descriptor) 
        }
        
    }
    //other methods
    override fun print(printer: PrettyPrinter) {
        printer.println("RdProjectViewItem (")
        printer.indent {
            print("parentId = "); parentId.print(printer); println()
            print("descriptor = "); descriptor.print(printer); println()
        }
        printer.print(")")
    }
}
