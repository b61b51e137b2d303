/*
 * Holds an action id, a place string and a factory id as one immutable value, which the companion
 * marshaller moves over an rd buffer and the print method renders through PrettyPrinter. The
 * marshaller reads and writes the three fields by position with no tags or length header, so read
 * and write must list them in the same order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ActionComponentRequest (
    val actionId: String,
    val place: String,
    val factoryId: Int
) : IPrintable {
    //companion
    
    companion object : IMarshaller<ActionComponentRequest> {
        override val _type: KClass<ActionComponentRequest> = ActionComponentRequest::class
        
        /**
         * Fields come back in the order write emits them, two strings and then an int; reordering
         * either side would misread the stream.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ActionComponentRequest {
            val actionId = buffer.readString()
            val place = buffer.readString()
            val factoryId = buffer.readInt()
            return ActionComponentRequest(actionId, place, factoryId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ActionComponentRequest)  {
            buffer.writeString(value.actionId)
            buffer.writeString(value.place)
            buffer.writeInt(value.factoryId)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ActionComponentRequest (")
        printer.indent {
            print("actionId = "); actionId.print(printer); println()
            print("place = "); place.print(printer); println()
            print("factoryId = "); factoryId.print(printer); println()
        }
        printer.print(")")
    }
}
