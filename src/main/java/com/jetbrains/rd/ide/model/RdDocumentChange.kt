/*
 * Carries one edit to a document across the rd protocol: its offset and move offset, new and old
 * text, modification kind, the document length before the edit, an optional text, and the target
 * document id inherited from RdDocumentChangeBase. The companion marshaller writes these fields in
 * a fixed order and reads them back in the same order. Equality, hashing and pretty-printing all
 * cover the same eight fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdDocumentChange(
    val offset: Int,
    val moveOffset: Int,
    val newText: String,
    val oldText: String,
    val modificationKind: RdTextModificationKind,
    val oldDocumentLength: Int,
    val text: String?,
    documentId: RdDocumentId
) : RdDocumentChangeBase(documentId) {
    
    /**
     * The buffer holds no field names or markers, so read and write must mirror each other field
     * for field. Reordering either one breaks the other side.
     */
    companion object : IMarshaller<RdDocumentChange> {
        override val _type: KClass<RdDocumentChange> = RdDocumentChange::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDocumentChange  {
            // The document id is read first and polymorphically, so its concrete subtype comes
            // from the stream rather than being fixed here.
            val documentId = ctx.serializers.readPolymorphic(ctx, buffer, RdDocumentId)
            val offset = buffer.readInt()
            val moveOffset = buffer.readInt()
            val newText = buffer.readString()
            val oldText = buffer.readString()
            val modificationKind = buffer.readEnum<RdTextModificationKind>()
            val oldDocumentLength = buffer.readInt()
            // readNullable consumes the presence flag written by writeNullable, and reads a string
            // only when one was written.
            val text = buffer.readNullable { buffer.readString() }
            // Constructor order differs from read order: documentId is read first but passed last.
            return RdDocumentChange(offset, moveOffset, newText, oldText, modificationKind, oldDocumentLength, text, documentId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDocumentChange)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.documentId)
            buffer.writeInt(value.offset)
            buffer.writeInt(value.moveOffset)
            buffer.writeString(value.newText)
            buffer.writeString(value.oldText)
            buffer.writeEnum(value.modificationKind)
            buffer.writeInt(value.oldDocumentLength)
            buffer.writeNullable(value.text) { buffer.writeString(it) }
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // An exact runtime class match is required, so any other RdDocumentChangeBase type is
        // never equal to this one.
        if (other == null || other::class != this::class) return false
        
        other as RdDocumentChange
        
        if (offset != other.offset) return false
        if (moveOffset != other.moveOffset) return false
        if (newText != other.newText) return false
        if (oldText != other.oldText) return false
        if (modificationKind != other.modificationKind) return false
        if (oldDocumentLength != other.oldDocumentLength) return false
        if (text != other.text) return false
        if (documentId != other.documentId) return false
        
        return true
    }
    override fun hashCode(): Int  {
        // Uses the usual 31-multiplier fold over the same fields that equals compares, so equal
        // changes hash alike. A null text contributes 0.
        var __r = 0
        __r = __r*31 + offset.hashCode()
        __r = __r*31 + moveOffset.hashCode()
        __r = __r*31 + newText.hashCode()
        __r = __r*31 + oldText.hashCode()
        __r = __r*31 + modificationKind.hashCode()
        __r = __r*31 + oldDocumentLength.hashCode()
        __r = __r*31 + if (text != null) text.hashCode() else 0
        __r = __r*31 + documentId.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdDocumentChange (")
        printer.indent {
            print("offset = "); offset.print(printer); println()
            print("moveOffset = "); moveOffset.print(printer); println()
            print("newText = "); newText.print(printer); println()
            print("oldText = "); oldText.print(printer); println()
            print("modificationKind = "); modificationKind.print(printer); println()
            print("oldDocumentLength = "); oldDocumentLength.print(printer); println()
            print("text = "); text.print(printer); println()
            print("documentId = "); documentId.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Renders the same fields as print, on one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
