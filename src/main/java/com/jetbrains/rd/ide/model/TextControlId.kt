/*
 * Bundles a document id, tab index, location kind and client id into one value that can be sent
 * over the rd protocol. The companion's read and write handle the four fields in the same fixed
 * order. If either side changes without the other, every later field in the buffer is misread.
 * Equality, hashing and pretty printing all cover the same four fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readInterned
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeInterned
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class TextControlId (
   val documentId: RdDocumentId,
   val tabIndex: Int,
   val kind: TextControlLocation,
   val clientId: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<TextControlId> {
        override val _type: KClass<TextControlId> = TextControlId::class
        
        /**
         * Reads the fields in exactly the order write emits them. documentId goes through the
         * polymorphic serializers, so its concrete RdDocumentId subtype is restored from the
         * stream.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TextControlId  {
            val documentId = ctx.serializers.readPolymorphic(ctx, buffer, RdDocumentId.Companion) as RdDocumentId
            val tabIndex = buffer.readInt()
            val kind = buffer.readEnum<TextControlLocation>()
            // interned in the "Protocol" root when one is registered, written inline otherwise
            val clientId = ctx.readInterned(buffer, "Protocol") { _, _ -> buffer.readString() }
            return TextControlId(documentId, tabIndex, kind, clientId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TextControlId)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.documentId)
            buffer.writeInt(value.tabIndex)
            buffer.writeEnum(value.kind)
            // Uses the same "Protocol" key as read, so both sides agree on whether the string is
            // interned or written inline.
            ctx.writeInterned(buffer, value.clientId, "Protocol") { _, _, internedValue -> buffer.writeString(internedValue) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // This compares runtime classes rather than using an is check, so an object of any other
        // class is unequal even if it carries the same fields.
        if (other == null || other::class != this::class) return false
        
        other as TextControlId
        
        if (documentId != other.documentId) return false
        if (tabIndex != other.tabIndex) return false
        if (kind != other.kind) return false
        if (clientId != other.clientId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Folds the field hashes in declaration order. For hashes a, b, c and d the result is
        // ((a*31+b)*31+c)*31+d, wrapping on Int overflow.
        __r = __r*31 + documentId.hashCode()
        __r = __r*31 + tabIndex.hashCode()
        __r = __r*31 + kind.hashCode()
        __r = __r*31 + clientId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("TextControlId (")
        printer.indent {
            print("documentId = "); documentId.print(printer); println()
            print("tabIndex = "); tabIndex.print(printer); println()
            print("kind = "); kind.print(printer); println()
            print("clientId = "); clientId.print(printer); println()
        }
        printer.print(")")
    }
}
