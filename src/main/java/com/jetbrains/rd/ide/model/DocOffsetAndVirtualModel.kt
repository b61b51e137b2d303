/*
 * Carries a document position as an int offset, a virtual delta and an optional three-state flag,
 * and serializes them field by field through the companion marshaller. The companion's read must
 * consume exactly what write emits: two ints, then a presence flag and, only when that flag is
 * set, the boolean. Equality, hashing and pretty printing cover the same three fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class DocOffsetAndVirtualModel (
    val offset: Int,
    val virtualDelta: Int,
    val logicalLeansForward: Boolean? = null
) : IPrintable {
    //companion
    
    companion object : IMarshaller<DocOffsetAndVirtualModel> {
        override val _type: KClass<DocOffsetAndVirtualModel> = DocOffsetAndVirtualModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DocOffsetAndVirtualModel  {
            val offset = buffer.readInt()
            val virtualDelta = buffer.readInt()
            // The first boolean is the presence flag written by writeNullable. When it is false no
            // value follows and the field becomes null, so reading the value unconditionally would
            // shift every later read in the buffer.
            val logicalLeansForward = if (buffer.readBoolean()) buffer.readBool() else null
            return DocOffsetAndVirtualModel(offset, virtualDelta, logicalLeansForward)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DocOffsetAndVirtualModel)  {
            buffer.writeInt(value.offset)
            buffer.writeInt(value.virtualDelta)
            buffer.writeNullable(value.logicalLeansForward) { buffer.writeBool(it) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Exact runtime classes are compared before any field check, which is what makes the
        // unchecked cast below hold.
        if (other == null || this::class != other::class) return false
        
        other as DocOffsetAndVirtualModel
        
        if (offset != other.offset) return false
        if (virtualDelta != other.virtualDelta) return false
        if (logicalLeansForward != other.logicalLeansForward) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + offset.hashCode()
        __r = __r*31 + virtualDelta.hashCode()
        // A null flag contributes 0. For offset 1, virtualDelta 2 and a null flag, the result is
        // ((0*31+1)*31+2)*31+0 = 1023.
        __r = __r*31 + if (logicalLeansForward != null) logicalLeansForward.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DocOffsetAndVirtualModel (")
        printer.indent {
            print("offset = "); offset.print(printer); println()
            print("virtualDelta = "); virtualDelta.print(printer); println()
            print("logicalLeansForward = "); logicalLeansForward.print(printer); println()
        }
        printer.print(")")
    }
}
