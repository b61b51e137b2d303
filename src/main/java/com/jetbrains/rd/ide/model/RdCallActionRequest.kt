/*
 * Holds a request to run an action, named by id and place, with a timestamp set, an optional input
 * event and a flag for running inside a command, and passes the request id to the RdRequest base.
 * The companion writes the id first and then the fields in declaration order. Read must consume
 * them in that same order before calling the constructor, whose parameter list puts id last
 * instead. Equals, hashCode and print all cover the same six values, including the inherited id.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdCallActionRequest (
    val timestampSetModel : ActionTimestampSetModel,
    val actionId : String,
    val actionPlace : String,
    val inputEventModel : InputEventModel?,
    val isInsideCommand : Boolean,
    id : Int
) : RdRequest(id)
{
    //companion
    
    companion object : IMarshaller<RdCallActionRequest> {
        override val _type: KClass<RdCallActionRequest> = RdCallActionRequest::class
        
        /**
         * The suppression covers the cast of the polymorphic read result to InputEventModel.
         */
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCallActionRequest  {
            val id = buffer.readInt()
            val timestampSetModel = ActionTimestampSetModel.read(ctx, buffer)
            val actionId = buffer.readString()
            val actionPlace = buffer.readString()
            // The nullable wrapper records whether an event is present. When one is, it is read
            // polymorphically, so its concrete subtype comes from what writePolymorphic stored,
            // not from the declared InputEventModel type.
            val inputEventModel = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, InputEventModel.Companion) as InputEventModel  }
            val isInsideCommand = buffer.readBool()
            return RdCallActionRequest(timestampSetModel, actionId, actionPlace, inputEventModel, isInsideCommand, id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCallActionRequest)  {
            buffer.writeInt(value.id)
            ActionTimestampSetModel.write(ctx, buffer, value.timestampSetModel)
            buffer.writeString(value.actionId)
            buffer.writeString(value.actionPlace)
            buffer.writeNullable(value.inputEventModel) {ctx.serializers.writePolymorphic(ctx, buffer, it)}
            buffer.writeBool(value.isInsideCommand)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact runtime classes means a subclass instance never equals an instance of
        // this class, even when every field matches.
        if (other?.javaClass != javaClass) return false
        
        other as RdCallActionRequest
        
        if (timestampSetModel != other.timestampSetModel) return false
        if (actionId != other.actionId) return false
        if (actionPlace != other.actionPlace) return false
        if (inputEventModel != other.inputEventModel) return false
        if (isInsideCommand != other.isInsideCommand) return false
        if (id != other.id) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + timestampSetModel.hashCode()
        __r = __r*31 + actionId.hashCode()
        __r = __r*31 + actionPlace.hashCode()
        // Folds with multiplier 31 in the same field order as equals, and a null event contributes
        // 0. For example, if the first two hashes are h1 and h2, the running value becomes h1*31 +
        // h2.
        __r = __r*31 + if (inputEventModel != null) inputEventModel.hashCode() else 0
        __r = __r*31 + isInsideCommand.hashCode()
        __r = __r*31 + id.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdCallActionRequest (")
        printer.indent {
            print("timestampSetModel = "); timestampSetModel.print(printer); println()
            print("actionId = "); actionId.print(printer); println()
            print("actionPlace = "); actionPlace.print(printer); println()
            print("inputEventModel = "); inputEventModel.print(printer); println()
            print("isInsideCommand = "); isInsideCommand.print(printer); println()
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        // singleLine makes toString give the print layout on one line instead of the indented
        // multi-line form.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
