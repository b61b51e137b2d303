/*
 * Carries a pair of integer offsets across the protocol and prints them as an indented block. The
 * companion serves as the marshaller: write sends the offsets as two consecutive ints, start
 * first, and read takes them back in that same order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdTextRange (
    val startOffset: Int,
    val endOffset: Int
) : IPrintable {
    companion object : IMarshaller<RdTextRange> {
        override val _type: KClass<RdTextRange> = RdTextRange::class
        
        /**
         * Nothing ties the two values together, so a range such as (5, 3) is read and rebuilt
         * exactly as it was written.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTextRange {
            val startOffset = buffer.readInt()
            val endOffset = buffer.readInt()
            return RdTextRange(startOffset, endOffset)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTextRange)  {
            buffer.writeInt(value.startOffset)
            buffer.writeInt(value.endOffset)
        }
        
        
    }
    override fun print(printer: PrettyPrinter) {
        printer.println("RdTextRange (")
        printer.indent {
            print("startOffset = "); startOffset.print(printer); println()
            print("endOffset = "); endOffset.print(printer); println()
        }
        printer.print(")")
    }
}
