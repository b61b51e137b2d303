/*
 * Carries a type diagram: a name string plus lists of nodes, edges and grouping nodes, all held by
 * RdDiagramModel. The companion marshaller reads and writes these four fields in one fixed order,
 * so read must mirror write exactly. Equality, hashing and printing all cover the same four
 * fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdTypeDiagramModel (
    fqn: String,
    nodes: List<com.jetbrains.rd.ide.model.RdDiagramNodeBase>,
    edges: List<RdDiagramEdge>,
    groupingNodes: List<RdDiagramGroupNode>
) : RdDiagramModel(
    fqn,
    nodes,
    edges,
    groupingNodes
) {
    
    companion object : IMarshaller<RdTypeDiagramModel> {
        override val _type: KClass<RdTypeDiagramModel> = RdTypeDiagramModel::class
        
        /**
         * Fields come off the buffer in the order write emits them: fqn, nodes, edges,
         * groupingNodes. Reordering either side would misalign every later read.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTypeDiagramModel  {
            val fqn_ = buffer.readString()
            // Nodes are read polymorphically, so each entry may be any registered
            // RdDiagramNodeBase subtype and is decoded by that subtype's serializer.
            val nodes_ = buffer.readList { ctx.serializers.readPolymorphic<com.jetbrains.rd.ide.model.RdDiagramNodeBase>(ctx, buffer, RdDiagramNodeBase) }
            val edges_ = buffer.readList { RdDiagramEdge.read(ctx, buffer) }
            val groupingNodes_ = buffer.readList { RdDiagramGroupNode.read(ctx, buffer) }
            return RdTypeDiagramModel(fqn_, nodes_, edges_, groupingNodes_)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTypeDiagramModel)  {
            buffer.writeString(value.fqn)
            // Each node goes through writePolymorphic, matching the readPolymorphic call in read,
            // while edges and grouping nodes use their fixed serializers.
            buffer.writeList(value.nodes) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v as com.jetbrains.rd.ide.model.RdDiagramNodeBase) }
            buffer.writeList(value.edges) { v -> RdDiagramEdge.write(ctx, buffer, v) }
            buffer.writeList(value.groupingNodes) { v -> RdDiagramGroupNode.write(ctx, buffer, v) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdTypeDiagramModel
        
        // Lists compare element by element, so the same nodes in a different order make the models
        // unequal.
        if (fqn != other.fqn) return false
        if (nodes != other.nodes) return false
        if (edges != other.edges) return false
        if (groupingNodes != other.groupingNodes) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Folds the field hashes with multiplier 31. For field hashes 1, 2, 3, 4 the result is
        // ((1*31+2)*31+3)*31+4 = 31810. Int overflow wraps silently.
        var __r = 0
        __r = __r*31 + fqn.hashCode()
        __r = __r*31 + nodes.hashCode()
        __r = __r*31 + edges.hashCode()
        __r = __r*31 + groupingNodes.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdTypeDiagramModel (")
        printer.indent {
            print("fqn = "); fqn.print(printer); println()
            print("nodes = "); nodes.print(printer); println()
            print("edges = "); edges.print(printer); println()
            print("groupingNodes = "); groupingNodes.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Reuses print on a single-line printer, so nested lists appear inline.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
