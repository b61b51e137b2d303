/*
 * Pairs an action id with a PromotedActionContext that says where the action is allowed, and
 * marshals both over the rd protocol. The context type is abstract, so it goes through the
 * polymorphic serializers rather than a fixed reader. read must follow write's order, the id and
 * then the context.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class PromotedAction (
    val actionId: String,
    val allowedContext: PromotedActionContext
) : IPrintable
{
    companion object : IMarshaller<PromotedAction> {
        override val _type: KClass<PromotedAction> = PromotedAction::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): PromotedAction  {
            val actionId = buffer.readString()
            // Passing the PromotedActionContext companion gives the serializers the abstract
            // declaration, whose readUnknownInstance handles an incoming subtype that is not
            // registered on this side.
            val allowedContext = ctx.serializers.readPolymorphic(ctx, buffer, PromotedActionContext)
            return PromotedAction(actionId, allowedContext)
            
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: PromotedAction)  {
            buffer.writeString(value.actionId)
            // The concrete subtype of allowedContext decides how it is written, and
            // readPolymorphic on the other side relies on what this call emits.
            ctx.serializers.writePolymorphic(ctx, buffer, value.allowedContext)
        }
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Equality of allowedContext rests on that subtype's own equals.
        if (other == null || this::class != other::class) return false
        
        other as PromotedAction
        
        if (actionId != other.actionId) return false
        if (allowedContext != other.allowedContext) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + actionId.hashCode()
        __r = __r*31 + allowedContext.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("PromotedAction (")
        printer.indent {
            print("actionId = "); actionId.print(printer); println()
            print("allowedContext = "); allowedContext.print(printer); println()
        }
        printer.print(")")
    }
}
