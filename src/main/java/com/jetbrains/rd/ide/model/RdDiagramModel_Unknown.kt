/*
 * Models a diagram whose concrete subtype was not recognised on read, keeping the shared diagram
 * fields together with the id and leftover payload bytes it arrived with. Equality, hashing and
 * printing consider only the four inherited fields. The companion marshaller can only write: it
 * emits the known fields in a fixed order and then the preserved bytes, so the value can be passed
 * on without its unknown part being understood.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

@Suppress("EXPERIMENTAL_FEATURE_WARNING", "UNCHECKED_CAST", "PublicApiImplicitType", "ClassName", "ConflictingExtensionProperty", "NonAsciiCharacters")
class RdDiagramModel_Unknown (
    fqn: String,
    nodes: List<RdDiagramNodeBase>,
    edges: List<RdDiagramEdge>,
    groupingNodes: List<RdDiagramGroupNode>,
    override val unknownId: RdId,
    val unknownBytes: ByteArray

) : RdDiagramModel(
    fqn,
    nodes,
    edges,
    groupingNodes
), IUnknownInstance {

    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact runtime class must match, so a plain RdDiagramModel with the same fields never
        // equals an unknown instance.
        if (other == null || other::class != this::class) return false
        
        other as RdDiagramModel_Unknown
        
        // unknownId and unknownBytes are not compared, so two unknown diagrams with equal known
        // fields but different payloads are equal.
        if (fqn != other.fqn) return false
        if (nodes != other.nodes) return false
        if (edges != other.edges) return false
        if (groupingNodes != other.groupingNodes) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Each field folds in as r*31 + hash, in the same order as equals compares them, which
        // keeps the hash consistent with equality.
        __r = __r*31 + fqn.hashCode()
        __r = __r*31 + nodes.hashCode()
        __r = __r*31 + edges.hashCode()
        __r = __r*31 + groupingNodes.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdDiagramModel_Unknown (")
        printer.indent {
            print("fqn = "); fqn.print(printer); println()
            print("nodes = "); nodes.print(printer); println()
            print("edges = "); edges.print(printer); println()
            print("groupingNodes = "); groupingNodes.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().let { print(it); it.toString() }
    
    //companion
    
    companion object : IMarshaller<RdDiagramModel_Unknown> {
        override val _type: KClass<RdDiagramModel_Unknown> = RdDiagramModel_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDiagramModel_Unknown  {
            // Unknown instances come from the base declaration's unknown-instance path, so reading
            // through this marshaller always throws.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDiagramModel_Unknown)  {
            // Field order is fqn, then each list as an Int count followed by its elements; a
            // reader must consume them in exactly this order.
            buffer.writeString(value.fqn)
            buffer.writeInt(value.nodes.size)
            // Nodes have an abstract element type, so each is written polymorphically; edges and
            // group nodes use their own marshallers directly.
            for (it in value.nodes) ctx.serializers.writePolymorphic(ctx, buffer, it)
            buffer.writeInt(value.edges.size)
            for (it in value.edges) RdDiagramEdge.write(ctx, buffer, it)
            buffer.writeInt(value.groupingNodes.size)
            for (it in value.groupingNodes) RdDiagramGroupNode.write(ctx, buffer, it)
            
            // The preserved bytes are written raw with no length prefix, directly after the known
            // fields.
            buffer.writeByteArrayRaw(value.unknownBytes)
            
            
        }
        
        
    }
}
