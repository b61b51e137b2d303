/*
 * Holds a list of ActionTimestampModel values and lets the companion object act as its marshaller
 * on an rd buffer. write emits the list size followed by each element through the polymorphic
 * serializers, and read rebuilds the list in the same order. Equality and hash code depend only on
 * the list's contents, and print renders the list inside an indented block.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ActionTimestampSetModel (
    val models: List<ActionTimestampModel>
) : IPrintable {
    //companion
    
    companion object : IMarshaller<ActionTimestampSetModel> {
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<ActionTimestampSetModel> = ActionTimestampSetModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ActionTimestampSetModel  {
            // Each element goes through the polymorphic serializer registry, so the concrete
            // subtype written by the peer is restored; the cast only narrows the result to
            // ActionTimestampModel.
            val models = buffer.readList { (ctx.serializers.readPolymorphic(ctx, buffer, ActionTimestampModel) as ActionTimestampModel) }
            return ActionTimestampSetModel(models)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ActionTimestampSetModel)  {
            // The size is written as an int before the elements, and read depends on this
            // count-then-items order, so changing one side alone breaks the wire format.
            buffer.writeInt(value.models.size); for (it in value.models) { ctx.serializers.writePolymorphic(ctx, buffer, it)}
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact classes instead of using an is-check means an instance of a different
        // class is never equal, even with equal contents.
        if (other == null || other::class != this::class) return false
        
        other as ActionTimestampSetModel
        
        if (models != other.models) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Only the list feeds the hash; for an empty list this gives 0*31 + 1 = 1, because an
        // empty List hashes to 1.
        __r = __r*31 + models.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ActionTimestampSetModel (")
        printer.indent {
            print("models = "); models.print(printer); println()
        }
        printer.print(")")
    }
}
