/*
 * Holds a string named fqn together with an RdDiagramEdge as an immutable value. Its companion
 * marshaller writes and reads these two fields in one fixed order. Equality, hashing and pretty
 * printing cover exactly the same two fields, so they agree with each other.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdFindEdgeUsages (
    val fqn: String,
    val edge: RdDiagramEdge
) : IPrintable {
    companion object : IMarshaller<RdFindEdgeUsages> {
        override val _type: KClass<RdFindEdgeUsages> = RdFindEdgeUsages::class
        
        /**
         * Reads in the order write emits: the string first, then the edge through RdDiagramEdge's
         * marshaller. Changing the order on only one side would misread the stream.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFindEdgeUsages  {
            val fqn = buffer.readString()
            val edge = RdDiagramEdge.read(ctx, buffer)
            return RdFindEdgeUsages(fqn, edge)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFindEdgeUsages)  {
            buffer.writeString(value.fqn)
            RdDiagramEdge.write(ctx, buffer, value.edge)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares runtime classes directly instead of using an is check before the smart cast
        // below.
        if (other == null || other::class != this::class) return false
        
        other as RdFindEdgeUsages
        
        if (fqn != other.fqn) return false
        if (edge != other.edge) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Starts at 0 and multiplies by 31 per field. For example, field hashes 1 and 2 give
        // (0*31+1)*31+2 = 33. It uses the same fields as equals, so equal values hash alike.
        var __r = 0
        __r = __r*31 + fqn.hashCode()
        __r = __r*31 + edge.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdFindEdgeUsages (")
        printer.indent {
            print("fqn = "); fqn.print(printer); println()
            print("edge = "); edge.print(printer); println()
        }
        printer.print(")")
    }
}
