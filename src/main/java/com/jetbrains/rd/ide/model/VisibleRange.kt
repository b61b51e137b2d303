/*
 * Bindable pair of start and end offsets. On the wire it is its RdId followed by the two offsets
 * as Ints. read puts the id back on the new object, while deepClone copies the offsets into a
 * fresh instance without carrying over the id.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class VisibleRange (
    val startOffset: Int,
    val endOffset: Int
) : RdBindableBase()  {
    //companion
    
    companion object : IMarshaller<VisibleRange> {
        override val _type: KClass<VisibleRange> = VisibleRange::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): VisibleRange  {
            // The id comes first, followed by the start and then the end offset, matching the
            // order used by write.
            val _id = RdId.read(buffer)
            val startOffset = buffer.readInt()
            val endOffset = buffer.readInt()
            // withId gives the new object the id that was read, so it keeps the identity written
            // by the sending side.
            return VisibleRange(startOffset, endOffset).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: VisibleRange)  {
            value.rdid.write(buffer)
            buffer.writeInt(value.startOffset)
            buffer.writeInt(value.endOffset)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("VisibleRange (")
        printer.indent {
            print("startOffset = "); startOffset.print(printer); println()
            print("endOffset = "); endOffset.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): VisibleRange   {
        // Only the two offsets are copied, so the clone has no id from this instance.
        return VisibleRange(
            startOffset,
            endOffset
        )
    }
}
