/*
 * RdMoveHistoryItemToTop is a clipboard change that carries only an Int `id`, and its marshaller
 * writes and reads that one Int. Equality and hashing depend solely on `id`, and `toString`
 * renders through `print` on a single line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdMoveHistoryItemToTop(val id: Int) : RdClipboardChange() {
    companion object : IMarshaller<RdMoveHistoryItemToTop> {
        override val _type: KClass<RdMoveHistoryItemToTop> = RdMoveHistoryItemToTop::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdMoveHistoryItemToTop  {
            val id = buffer.readInt()
            return RdMoveHistoryItemToTop(id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdMoveHistoryItemToTop)  {
            buffer.writeInt(value.id)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Equality requires the exact same runtime class, so a subclass instance is never equal.
        if (other?.javaClass != javaClass) return false

        other as RdMoveHistoryItemToTop

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int  {
        // For id = 5 the result is 0*31 + 5 = 5, which is just the id's own hash.
        var __r = 0
        __r = __r*31 + id.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdMoveHistoryItemToTop (")
        printer.indent {
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
