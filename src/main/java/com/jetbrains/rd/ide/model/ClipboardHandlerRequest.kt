/*
 * Carries an action identifier together with a list of data constants across the rd protocol, and
 * reads, writes, compares and prints that pair. The companion marshaller writes the string first
 * and then the list, and read takes them back in that same order. Any field that is added or
 * reordered therefore has to change both methods together.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ClipboardHandlerRequest (
    val actionId: String,
    val dataContext: List<RdDataConstant>
) : IPrintable {
    //companion
    
    companion object : IMarshaller<ClipboardHandlerRequest> {
        override val _type: KClass<ClipboardHandlerRequest> = ClipboardHandlerRequest::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ClipboardHandlerRequest  {
            val actionId = buffer.readString()
            val dataContext = buffer.readList {
                // Each element is read polymorphically against the RdDataConstant declaration. The
                // concrete subtype, such as ClipboardTextConstant, is set by what writePolymorphic
                // stored for that element, not by this call.
                ctx.serializers.readPolymorphic(ctx, buffer, RdDataConstant as IAbstractDeclaration<RdDataConstant>)
            }
            return ClipboardHandlerRequest(actionId, dataContext)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ClipboardHandlerRequest)  {
            buffer.writeString(value.actionId)
            buffer.writeList(value.dataContext) { _v ->
                ctx.serializers.writePolymorphic(ctx, buffer, _v)
            }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares exact classes, not an is-check, so an instance of any other class never counts
        // as equal even when its fields match.
        if (other == null || other::class != this::class) return false
        
        other as ClipboardHandlerRequest
        
        if (actionId != other.actionId) return false
        if (dataContext != other.dataContext) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Because the first step starts from zero, the result works out to actionId.hashCode() *
        // 31 + dataContext.hashCode().
        __r = __r*31 + actionId.hashCode()
        __r = __r*31 + dataContext.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ClipboardHandlerRequest (")
        printer.indent {
            print("actionId = "); actionId.print(printer); println()
            print("dataContext = "); dataContext.print(printer); println()
        }
        printer.print(")")
    }
}
