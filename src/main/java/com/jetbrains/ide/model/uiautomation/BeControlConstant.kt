/*
 * Holds an optional enclosing control id and an optional list of control ids as an rd data
 * constant with value semantics. Equality and hashCode use both fields, and toString reuses print
 * on a single-line printer. The companion marshaller writes each field behind a nullable marker,
 * and read consumes them in the same order.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.ide.model.RdDataConstant
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class BeControlConstant (
    val enclosingControlId: String?,
    val controlId: List<String>?
) : RdDataConstant()
 {
    
    
    override fun print(printer: PrettyPrinter) {
        printer.println("BeControlConstant (")
        printer.indent {
            print("enclosingControlId = "); enclosingControlId.print(printer); println()
            print("controlId = "); controlId.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String {
        // Single-line mode lets the multi-line print layout also serve as a compact toString.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, so an object of any other class compares unequal
        // even if it has the same field values.
        if (other == null || other::class != this::class) return false

        other as BeControlConstant

        if (enclosingControlId != other.enclosingControlId) return false
        // List equality compares elements in order, so the same ids in a different order are not
        // equal.
        if (controlId != other.controlId) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field hashes as 0. For example, if both fields are null the result is 0*31+0 = 0.
        var __r = enclosingControlId?.hashCode() ?: 0
        __r = __r * 31 + (controlId?.hashCode() ?: 0)
        return __r
    }
    
    companion object : IMarshaller<BeControlConstant> {
        override val _type: KClass<BeControlConstant> = BeControlConstant::class

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeControlConstant  {
            val enclosingControlId = buffer.readNullable { buffer.readString() }
            // A null list and an empty list stay distinct on the wire, because the nullable marker
            // is written before the list.
            val controlId = buffer.readNullable { buffer.readList { buffer.readString() } }
            
            return BeControlConstant(enclosingControlId, controlId)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeControlConstant)  {
            buffer.writeNullable(value.enclosingControlId) { buffer.writeString(it) }
            buffer.writeNullable(value.controlId) { buffer.writeList(it) { v -> buffer.writeString(v) } }
        }
    }
}
