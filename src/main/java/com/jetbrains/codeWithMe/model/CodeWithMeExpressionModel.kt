/*
 * Holds an expression string with a new-flag and an optional sandbox document id, and serializes
 * it for the rd protocol. The companion writes isNew, then a presence flag plus a polymorphic
 * document id, then the expression, and read consumes them in the same order. Equality and hashing
 * are written by hand over the same three fields, so two instances are equal only when all three
 * match and both are of the identical class.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class CodeWithMeExpressionModel (
    val isNew : Boolean,
    val sandboxDocumentId : RdDocumentId?,
    val expression : String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<CodeWithMeExpressionModel> {
        override val _type: KClass<CodeWithMeExpressionModel> = CodeWithMeExpressionModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeWithMeExpressionModel  {
            val isNew = buffer.readBool()
            // A false presence flag yields null; otherwise the id is read polymorphically, which
            // allows RdDocumentId subtypes.
            val sandboxDocumentId = if (!buffer.readBoolean()) null else ctx.serializers.readPolymorphic(ctx, buffer, RdDocumentId) as RdDocumentId
            val expression = buffer.readString()
            return CodeWithMeExpressionModel(isNew, sandboxDocumentId, expression)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeWithMeExpressionModel)  {
            buffer.writeBool(value.isNew)
            buffer.writeNullable(value.sandboxDocumentId) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeString(value.expression)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact classes rather than using is means a subclass instance never equals a
        // base-class instance.
        if (other == null || other::class != this::class) return false
        
        other as CodeWithMeExpressionModel
        
        if (isNew != other.isNew) return false
        if (sandboxDocumentId != other.sandboxDocumentId) return false
        if (expression != other.expression) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + isNew.hashCode()
        // A null document id contributes 0; for example, isNew true (hash 1231), no id and
        // expression "a" (hash 97) give (1231*31+0)*31+97 = 1183088.
        __r = __r*31 + if (sandboxDocumentId != null) sandboxDocumentId.hashCode() else 0
        __r = __r*31 + expression.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CodeWithMeExpressionModel (")
        printer.indent {
            print("isNew = "); isNew.print(printer); println()
            print("sandboxDocumentId = "); sandboxDocumentId.print(printer); println()
            print("expression = "); expression.print(printer); println()
        }
        printer.print(")")
    }
}
