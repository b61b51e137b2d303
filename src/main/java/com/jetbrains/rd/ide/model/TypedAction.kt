/*
 * Describes an Operation carrying an action id and a list of data constants along with the
 * inherited timestamp. The companion marshaller writes the timestamp, the action id and then the
 * list, and reads them back in that same order. Equality and hashing cover all three values.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class TypedAction (
    val actionId: String,
    val dataContext: List<RdDataConstant>,
    timestamp: Int
) : Operation(timestamp) {
    //companion
    
    companion object : IMarshaller<TypedAction> {
        override val _type: KClass<TypedAction> = TypedAction::class
        
        /**
         * Must read fields in exactly the order write emits them (timestamp, actionId,
         * dataContext); changing one side alone misaligns the buffer.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TypedAction  {
            val timestamp = buffer.readInt()
            val actionId = buffer.readString()
            // Each element is read polymorphically, so a subtype of RdDataConstant comes back as
            // that subtype rather than the base type.
            val dataContext = buffer.readList { ctx.serializers.readPolymorphic<RdDataConstant>(ctx, buffer, RdDataConstant) }
            return TypedAction(actionId, dataContext, timestamp)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TypedAction)  {
            buffer.writeInt(value.timestamp)
            buffer.writeString(value.actionId)
            buffer.writeList(value.dataContext) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Requires the exact same runtime class, so a subclass instance is never equal to a plain
        // TypedAction even with matching fields.
        if (other == null || other::class != this::class) return false
        
        other as TypedAction
        
        if (actionId != other.actionId) return false
        if (dataContext != other.dataContext) return false
        if (timestamp != other.timestamp) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Folds the fields with multiplier 31: with actionId hash a, list hash d and timestamp t,
        // the result is a*961 + d*31 + t (with Int overflow wrapping).
        var __r = 0
        __r = __r*31 + actionId.hashCode()
        __r = __r*31 + dataContext.hashCode()
        __r = __r*31 + timestamp.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("TypedAction (")
        printer.indent {
            print("actionId = "); actionId.print(printer); println()
            print("dataContext = "); dataContext.print(printer); println()
            print("timestamp = "); timestamp.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Prints through the same print method in single-line mode, so the string lists the same three
     * fields.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
