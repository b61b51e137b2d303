/*
 * Carries a project's fqn string together with a list of RdDiagramEdge values across an rd
 * protocol connection. The companion marshaller writes the fqn first and the edge list second, and
 * read consumes them in that same order, so the two must be changed together. Equality, hashing
 * and printing all use both fields.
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

data class RdEdgeChangesForProject (
    val fqn: String,
    val edges: List<RdDiagramEdge>
) : IPrintable {
    
    /**
     * Read and write must stay mirror images: any field added to one needs the same position in
     * the other, or every later value in the buffer is misread.
     */
    companion object : IMarshaller<RdEdgeChangesForProject> {
        override val _type: KClass<RdEdgeChangesForProject> = RdEdgeChangesForProject::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdEdgeChangesForProject {
            val fqn = buffer.readString()
            val edges = buffer.readList { RdDiagramEdge.read(ctx, buffer) }
            return RdEdgeChangesForProject(fqn, edges)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdEdgeChangesForProject) {
            buffer.writeString(value.fqn)
            buffer.writeList(value.edges) { v -> RdDiagramEdge.write(ctx, buffer, v) }
        }
    }
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdEdgeChangesForProject
        
        if (fqn != other.fqn) return false
        if (edges != other.edges) return false
        
        return true
    }
    
    override fun hashCode(): Int {
        var __r = 0
        // Folds each field's hash in with factor 31; for an fqn hash of 5 and an edges hash of 2
        // this gives (0*31+5)*31+2 = 157.
        __r = __r*31 + fqn.hashCode()
        __r = __r*31 + edges.hashCode()
        return __r
    }
    
    override fun print(printer: PrettyPrinter) {
        printer.println("RdEdgeChangesForProject (")
        printer.indent {
            print("fqn = "); fqn.print(printer); println()
            print("edges = "); edges.print(printer); println()
        }
        printer.print(")")
    }
}
