/*
 * Defines a diagram model that adds two diff lists, nodes and edges compared against the solution,
 * to the base diagram fields, and carries a companion marshaller for the rd wire format. read and
 * write must agree on field order: fqn, nodes, edges, grouping nodes, then the two diff lists,
 * with each list preceded by its Int count. equals, hashCode and the pretty printer cover all six
 * fields, and toString reuses the printer in single-line mode.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The three base lists and fqn are passed straight to RdDiagramModel, and only the two diff lists
 * are stored as properties here.
 */
class RdProjectDiagramModel (
    val diffWithSolutionNodes: List<RdDiagramDiffNode>,
    val diffWithSolutionEdges: List<RdDiagramDiffEdge>,
    fqn: String,
    nodes: List<RdDiagramNodeBase>,
    edges: List<RdDiagramEdge>,
    groupingNodes: List<RdDiagramGroupNode>
) : RdDiagramModel(fqn,nodes,edges,groupingNodes) {
    //companion
    companion object : IMarshaller<RdProjectDiagramModel> {
        override val _type: KClass<RdProjectDiagramModel> = RdProjectDiagramModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdProjectDiagramModel {
            val fqn_l : String
            val nodes_l : List<RdDiagramNodeBase>
            val edges_l : List<RdDiagramEdge>
            val groupingNodes_l : List<RdDiagramGroupNode>
            val diffWithSolutionNodes_l : List<RdDiagramDiffNode>
            val diffWithSolutionEdges_l : List<RdDiagramDiffEdge>
            
            fqn_l = buffer.readString()
            // Nodes are read polymorphically, so the concrete subtype of each element comes from
            // ctx.serializers rather than from this marshaller; the cast only narrows the declared
            // return type.
            nodes_l = buffer.readList{ctx.serializers.readPolymorphic(ctx,buffer,RdDiagramNodeBase) as RdDiagramNodeBase}
            edges_l = buffer.readList{RdDiagramEdge.read(ctx,buffer)}
            groupingNodes_l = buffer.readList{RdDiagramGroupNode.read(ctx,buffer)}
            diffWithSolutionNodes_l = buffer.readList{RdDiagramDiffNode.read(ctx,buffer)}
            diffWithSolutionEdges_l = buffer.readList{RdDiagramDiffEdge.read(ctx,buffer)}
            // Constructor order differs from wire order: the diff lists are last on the wire but
            // first as arguments.
            return RdProjectDiagramModel(diffWithSolutionNodes_l,diffWithSolutionEdges_l,fqn_l,nodes_l,edges_l,groupingNodes_l)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdProjectDiagramModel)  {
            buffer.writeString(value.fqn)
            // Each count is written before its elements so readList on the other side knows how
            // many to read; an empty list writes just 0.
            buffer.writeInt(value.nodes.size); value.nodes.forEach{ctx.serializers.writePolymorphic(ctx,buffer,it)}
            buffer.writeInt(value.edges.size); value.edges.forEach{RdDiagramEdge.write(ctx,buffer,it)}
            buffer.writeInt(value.groupingNodes.size); value.groupingNodes.forEach{RdDiagramGroupNode.write(ctx,buffer,it)}
            // The diff lists are written last to match their read position in read.
            buffer.writeInt(value.diffWithSolutionNodes.size); value.diffWithSolutionNodes.forEach{RdDiagramDiffNode.write(ctx,buffer,it)}
            buffer.writeInt(value.diffWithSolutionEdges.size); value.diffWithSolutionEdges.forEach{RdDiagramDiffEdge.write(ctx,buffer,it)}
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Runtime classes must match exactly, so an instance of a subclass never equals an
        // RdProjectDiagramModel even with identical fields.
        if (other?.let{it::class} != this::class) return false
        other as RdProjectDiagramModel
        
        if (diffWithSolutionNodes != other.diffWithSolutionNodes) return false
        if (diffWithSolutionEdges != other.diffWithSolutionEdges) return false
        if (fqn != other.fqn) return false
        if (nodes != other.nodes) return false
        if (edges != other.edges) return false
        if (groupingNodes != other.groupingNodes) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Fields are folded in the same order equals compares them, each step multiplying by 31 so
        // that swapping two list values changes the result.
        var __r = 0
        __r = __r*31 + diffWithSolutionNodes.hashCode()
        __r = __r*31 + diffWithSolutionEdges.hashCode()
        __r = __r*31 + fqn.hashCode()
        __r = __r*31 + nodes.hashCode()
        __r = __r*31 + edges.hashCode()
        __r = __r*31 + groupingNodes.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdProjectDiagramModel (")
        printer.indent {
            print("diffWithSolutionNodes = "); diffWithSolutionNodes.print(printer); println()
            print("diffWithSolutionEdges = "); diffWithSolutionEdges.print(printer); println()
            print("fqn = "); fqn.print(printer); println()
            print("nodes = "); nodes.print(printer); println()
            print("edges = "); edges.print(printer); println()
            print("groupingNodes = "); groupingNodes.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * singleLine makes the printer join the indented lines into one.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
