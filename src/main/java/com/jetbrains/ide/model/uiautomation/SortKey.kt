/*
 * Pairs a column index with an OrderBy value as an immutable sort key that the rd protocol can
 * send and pretty-print. The companion marshaller writes the index as an int and then the enum,
 * and read must consume them in that same order to rebuild the key.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

public data class SortKey (
    val columnIndex: Int,
    val orderBy: OrderBy
) : IPrintable {
    //companion
    
    companion object : IMarshaller<SortKey> {
        override val _type: KClass<SortKey> = SortKey::class
        
        /**
         * Field order must match write exactly, because the buffer carries no field names and
         * swapping the two reads would misparse the stream.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SortKey  {
            val columnIndex = buffer.readInt()
            val orderBy = buffer.readEnum<OrderBy>()
            return SortKey(columnIndex, orderBy)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SortKey)  {
            buffer.writeInt(value.columnIndex)
            buffer.writeEnum(value.orderBy)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SortKey (")
        // The indent block nests both fields one level deeper, while the closing parenthesis stays
        // at the outer level.
        run {
            printer.indent {
                print("columnIndex = "); columnIndex.print(printer); println()
                print("orderBy = "); orderBy.print(printer); println()
            }
        }
        printer.print(")")
    }
}
