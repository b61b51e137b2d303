/*
 * Describes a request to update one action, identified by actionId, in a given place with a list
 * of data-context constants and an immediacy flag. The companion marshaller writes the four fields
 * in a fixed order: place, dataContext as a count plus polymorphic items, actionId, then
 * updateImmediately. read consumes them in exactly that order to rebuild the request. equals and
 * hashCode cover all four fields, and print shows each on its own indented line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ActionUpdateRequest (
    val place: String,
    val dataContext: List<RdDataConstant>,
    val actionId: String,
    val updateImmediately: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<ActionUpdateRequest> {
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<ActionUpdateRequest> = ActionUpdateRequest::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ActionUpdateRequest  {
            // Fields must be read in the same order write emits them, since the buffer carries no
            // field names; reading actionId before place would silently swap the two strings.
            val place = buffer.readString()
            // Each RdDataConstant is read polymorphically so the peer's concrete subtype survives,
            // and the cast narrows it back to the base type.
            val dataContext = buffer.readList { (ctx.serializers.readPolymorphic(ctx, buffer, RdDataConstant) as RdDataConstant) }
            val actionId = buffer.readString()
            val updateImmediately = buffer.readBool()
            return ActionUpdateRequest(place, dataContext, actionId, updateImmediately)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ActionUpdateRequest)  {
            buffer.writeString(value.place)
            // The element count is written ahead of the items; read's readList call consumes that
            // count before reading the elements.
            buffer.writeInt(value.dataContext.size); for (it in value.dataContext) { ctx.serializers.writePolymorphic(ctx, buffer, it)}
            buffer.writeString(value.actionId)
            buffer.writeBool(value.updateImmediately)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Exact class comparison keeps equality symmetric, because an object of any other class,
        // subclass included, returns false here.
        if (other == null || other::class != this::class) return false
        
        other as ActionUpdateRequest
        
        if (place != other.place) return false
        if (dataContext != other.dataContext) return false
        if (actionId != other.actionId) return false
        if (updateImmediately != other.updateImmediately) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Fields are folded in declaration order with multiplier 31, so swapping the values of
        // place and actionId generally changes the hash even though the same strings are present.
        __r = __r*31 + place.hashCode()
        __r = __r*31 + dataContext.hashCode()
        __r = __r*31 + actionId.hashCode()
        // A Boolean hashes to 1231 for true and 1237 for false, so this field alone moves the
        // result by 6.
        __r = __r*31 + updateImmediately.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ActionUpdateRequest (")
        // The field lines are printed inside the indent block, and the closing parenthesis is
        // printed after it at the outer indentation level.
        printer.indent {
            print("place = "); place.print(printer); println()
            print("dataContext = "); dataContext.print(printer); println()
            print("actionId = "); actionId.print(printer); println()
            print("updateImmediately = "); updateImmediately.print(printer); println()
        }
        printer.print(")")
    }
}
