/*
 * Abstract diagram model root holding a name plus node, edge and grouping-node lists; its
 * companion rebuilds instances of unrecognized subtypes by reading these fields in declared order
 * and keeping the leftover bytes raw.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.framework.readList

@Suppress("unused")
/**
 * Root of the RdDiagram model.
 */
abstract class RdDiagramModel (
    val fqn: String,
    val nodes: List<RdDiagramNodeBase>,
    val edges: List<RdDiagramEdge>,
    val groupingNodes: List<RdDiagramGroupNode>
) : IPrintable {
    companion object : IAbstractDeclaration<RdDiagramModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdDiagramModel  {
            // The start position and size bound the object, so the fields must be read in exactly
            // the order they were written.
            val objectStartPosition = buffer.position
            val fqn = buffer.readString()
            // Nodes are read polymorphically, so each element may be any registered node subtype.
            val nodes = buffer.readList { ctx.serializers.readPolymorphic(ctx, buffer, RdDiagramNodeBase.Companion) }
            val edges = buffer.readList { RdDiagramEdge.read(ctx, buffer) }
            val groupingNodes = buffer.readList { RdDiagramGroupNode.read(ctx, buffer) }
            // Keeps the subtype's trailing bytes: a start of 100, a size of 40 and fields ending
            // at 130 leave 10 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position); buffer.readByteArrayRaw(unknownBytes)
            return RdDiagramModel_Unknown(fqn, nodes, edges, groupingNodes, unknownId, unknownBytes)
        }

    }

}
