/*
 * Holds a document id, an offset and a side-effects flag as a plain printable value with no RdId.
 * The marshaller writes the document id polymorphically, then the offset as an int, then the flag
 * as a bool, and read must follow that exact order. equals and hashCode cover all three fields,
 * and print lists them for debugging.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class GetExpressionInfoAtOffsetArg (
    val documentId: RdDocumentId,
    val offset: Int,
    val sideEffectsAllowed: Boolean,
) : IPrintable {
    //companion

    companion object : IMarshaller<GetExpressionInfoAtOffsetArg> {
        override val _type: KClass<GetExpressionInfoAtOffsetArg> = GetExpressionInfoAtOffsetArg::class

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): GetExpressionInfoAtOffsetArg  {
            // readPolymorphic returns a general type, so the result is cast; the RdDocumentId
            // argument is the declared type the serializers expect at this position.
            val documentId = ctx.serializers.readPolymorphic(ctx, buffer, RdDocumentId) as RdDocumentId
            val offset = buffer.readInt()
            val sideEffectsAllowed = buffer.readBool()
            return GetExpressionInfoAtOffsetArg(documentId, offset, sideEffectsAllowed)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: GetExpressionInfoAtOffsetArg)  {
            // writePolymorphic is used because documentId is declared as RdDocumentId, so the
            // serializers pick a concrete form; read relies on the matching readPolymorphic call.
            ctx.serializers.writePolymorphic(ctx, buffer, value.documentId)
            buffer.writeInt(value.offset)
            buffer.writeBool(value.sideEffectsAllowed)
        }


    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact ::class means an instance of a subclass never equals an instance of this
        // class.
        if (other == null || other::class != this::class) return false

        other as GetExpressionInfoAtOffsetArg

        if (documentId != other.documentId) return false
        if (offset != other.offset) return false
        if (sideEffectsAllowed != other.sideEffectsAllowed) return false

        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // The fields are folded in declaration order, for example document hash h, offset 5 and
        // flag true (hash 1231) give (h*31+5)*31+1231 = 961h+1386.
        var __r = 0
        __r = __r*31 + documentId.hashCode()
        __r = __r*31 + offset.hashCode()
        __r = __r*31 + sideEffectsAllowed.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("GetExpressionInfoAtOffsetArg (")
        printer.indent {
            print("documentId = "); documentId.print(printer); println()
            print("offset = "); offset.print(printer); println()
            print("sideEffectsAllowed = "); sideEffectsAllowed.print(printer); println()
        }
        printer.print(")")
    }
}
