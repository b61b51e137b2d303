/*
 * Holds one change set for a diagram keyed by the string fqn: the nodes, edges and group nodes to
 * add and the ones to delete. The companion marshaller writes and reads the seven fields in one
 * fixed order, and hands each list element to that element type's own read or write. Because of
 * this, read must mirror write step for step. equals and hashCode compare the same seven fields in
 * declaration order. print renders a labeled, indented dump for debugging.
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

data class RdDiagramModelDiff(
    val fqn: String,
    val nodesToAdd: List<RdDiagramNode>,
    val nodesToDelete: List<RdDiagramNode>,
    val edgesToAdd: List<RdDiagramEdge>,
    val edgesToDelete: List<RdDiagramEdge>,
    val groupsToAdd: List<RdDiagramGroupNode>,
    val groupsToDelete: List<RdDiagramGroupNode>
    ) : IPrintable {
    /**
     * The companion object is the marshaller, so callers use RdDiagramModelDiff.read and
     * RdDiagramModelDiff.write just as this code uses RdDiagramNode.read for its elements.
     */
    companion object : IMarshaller<RdDiagramModelDiff> {
        override val _type: KClass<RdDiagramModelDiff> = RdDiagramModelDiff::class

        /**
         * Fields are read in the exact order write emits them: the string first, then nodes, edges
         * and groups, each as add then delete. Swapping any step on one side only would misalign
         * the buffer, and later bytes would decode as the wrong type.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDiagramModelDiff {
            val fqn = buffer.readString()
            val nodesToAdd = buffer.readList { RdDiagramNode.read(ctx, buffer) }
            val nodesToDelete = buffer.readList { RdDiagramNode.read(ctx, buffer) }
            val edgesToAdd = buffer.readList { RdDiagramEdge.read(ctx, buffer) }
            val edgesToDelete = buffer.readList { RdDiagramEdge.read(ctx, buffer) }
            val groupsToAdd = buffer.readList { RdDiagramGroupNode.read(ctx, buffer) }
            val groupsToDelete = buffer.readList { RdDiagramGroupNode.read(ctx, buffer) }
            return RdDiagramModelDiff(fqn, nodesToAdd, nodesToDelete, edgesToAdd, edgesToDelete, groupsToAdd, groupsToDelete)
        }

        /**
         * The context and the same buffer are passed down to each element writer, so element bytes
         * sit inline between the list boundaries that readList expects.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDiagramModelDiff) {
            buffer.writeString(value.fqn)
            buffer.writeList(value.nodesToAdd) { v -> RdDiagramNode.write(ctx, buffer, v) }
            buffer.writeList(value.nodesToDelete) { v -> RdDiagramNode.write(ctx, buffer, v) }
            buffer.writeList(value.edgesToAdd) { v -> RdDiagramEdge.write(ctx, buffer, v) }
            buffer.writeList(value.edgesToDelete) { v -> RdDiagramEdge.write(ctx, buffer, v) }
            buffer.writeList(value.groupsToAdd) { v -> RdDiagramGroupNode.write(ctx, buffer, v) }
            buffer.writeList(value.groupsToDelete) { v -> RdDiagramGroupNode.write(ctx, buffer, v) }
        }

    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This compares runtime classes rather than using an is check, so an instance of a
        // different class never counts as equal.
        if (other == null || other::class != this::class) return false

        other as RdDiagramModelDiff

        if (fqn != other.fqn) return false
        // List equality depends on order, so the same nodes in another order make two diffs
        // unequal.
        if (nodesToAdd != other.nodesToAdd) return false
        if (nodesToDelete != other.nodesToDelete) return false
        if (edgesToAdd != other.edgesToAdd) return false
        if (edgesToDelete != other.edgesToDelete) return false
        if (groupsToAdd != other.groupsToAdd) return false
        if (groupsToDelete != other.groupsToDelete) return false

        return true
    }
    override fun hashCode(): Int {
        var __r = 0
        // Each step multiplies the running hash by 31 and adds the next field's hash. For example,
        // field hashes a and then b give a*31+b. Int overflow simply wraps.
        __r = __r*31 + fqn.hashCode()
        __r = __r*31 + nodesToAdd.hashCode()
        __r = __r*31 + nodesToDelete.hashCode()
        __r = __r*31 + edgesToAdd.hashCode()
        __r = __r*31 + edgesToDelete.hashCode()
        __r = __r*31 + groupsToAdd.hashCode()
        __r = __r*31 + groupsToDelete.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter) {
        printer.println("RdDiagramModelDiff (")
        printer.indent {
            print("fqn = "); fqn.print(printer); println()
            print("nodesToAdd = "); nodesToAdd.print(printer); println()
            print("nodesToDelete = "); nodesToDelete.print(printer); println()
            print("edgesToAdd = "); edgesToAdd.print(printer); println()
            print("edgesToDelete = "); edgesToDelete.print(printer); println()
            print("groupsToAdd = "); groupsToAdd.print(printer); println()
            print("groupsToDelete = "); groupsToDelete.print(printer); println()
        }
        // The closing parenthesis is printed after the indented block ends and with no trailing
        // newline, so the caller decides what follows.
        printer.print(")")
    }
}
