/*
 * Holds an optional document id and an ordered list of code structure tree nodes, and converts
 * them to and from a wire buffer through the companion marshaller. read must consume the fields in
 * the same order that write emits them: first the nullable document id, then the node list, whose
 * elements are handled by CodeStructureTreeNode's own read and write.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class CodeStructureTreeNodesList (
    val documentId: RdDocumentId?,
    val treeNodes: List<CodeStructureTreeNode>
) : IPrintable {
    //companion
    
    companion object : IMarshaller<CodeStructureTreeNodesList> {
        override val _type: KClass<CodeStructureTreeNodesList> = CodeStructureTreeNodesList::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeStructureTreeNodesList {
            // The id goes through the polymorphic serializers, so the concrete RdDocumentId
            // subtype must be registered in ctx.serializers; a null id is written and read as an
            // absent value.
            val documentId = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, RdDocumentId) }
            val treeNodes = buffer.readList { CodeStructureTreeNode.read(ctx, buffer) }
            return CodeStructureTreeNodesList(documentId, treeNodes)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeStructureTreeNodesList)  {
            buffer.writeNullable(value.documentId) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            // The nodes are written in list order, and read rebuilds the list in that same order.
            buffer.writeList(value.treeNodes) { v -> CodeStructureTreeNode.write(ctx, buffer, v) }
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("CodeStructureTreeNodesList (")
        printer.indent {
            print("documentId = "); documentId.print(printer); println()
            print("treeNodes = "); treeNodes.print(printer); println()
        }
        printer.print(")")
    }
}
