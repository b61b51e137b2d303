/*
 * Holds one undo or redo report with a kind, an optional message, the affected document ids and an
 * undo flag. Its companion marshaller writes these four fields to an rd buffer and reads them back
 * in the same fixed order. Equality, hashing and pretty printing each use the same four fields, in
 * the order they are declared.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class UndoReport (
    val kind: ReportKind,
    val message: String?,
    val documents: List<RdDocumentId>,
    val isUndo: Boolean
) : IPrintable {
    
    companion object : IMarshaller<UndoReport> {
        override val _type: KClass<UndoReport> = UndoReport::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): UndoReport  {
            // The reads here must match the writes below exactly: enum, nullable string, list,
            // bool. If either side is reordered, later fields are decoded from the wrong bytes.
            val kind = buffer.readEnum<ReportKind>()
            val message = buffer.readNullable { buffer.readString() }
            // Each id is read through the polymorphic registry, so registered subtypes of
            // RdDocumentId are decoded by their own serializers. The cast throws if the registry
            // returns some other type.
            val documents = buffer.readList { ctx.serializers.readPolymorphic(ctx, buffer, RdDocumentId.Companion) as RdDocumentId }
            val isUndo = buffer.readBool()
            return UndoReport(kind, message, documents, isUndo)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: UndoReport)  {
            buffer.writeEnum(value.kind)
            buffer.writeNullable(value.message) { buffer.writeString(it) }
            // Each id is written polymorphically so that readPolymorphic in read can recover its
            // concrete type.
            buffer.writeList(value.documents) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
            buffer.writeBool(value.isUndo)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as UndoReport
        
        if (kind != other.kind) return false
        if (message != other.message) return false
        if (documents != other.documents) return false
        if (isUndo != other.isUndo) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + kind.hashCode()
        // A null message adds 0 here, matching equals, where two null messages are equal. For
        // example, with kind hash 5 the value after this step is 155.
        __r = __r*31 + if (message != null) message.hashCode() else 0
        __r = __r*31 + documents.hashCode()
        __r = __r*31 + isUndo.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("UndoReport (")
        run {
            printer.indent {
                print("kind = "); kind.print(printer); println()
                print("message = "); message.print(printer); println()
                print("documents = "); documents.print(printer); println()
                print("isUndo = "); isUndo.print(printer); println()
            }
        }
        printer.print(")")
    }
}
