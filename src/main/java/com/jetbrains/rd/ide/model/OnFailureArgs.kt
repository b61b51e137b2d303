/*
 * Pairs a failure message with the task id held by ExternalSystemIdHolder, and converts the pair
 * to and from a buffer through its companion marshaller. On the wire the id comes first and the
 * message second, the reverse of the constructor's parameter order. read restores both fields by
 * position and then calls the constructor with the message first.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

@Suppress("UNUSED_VARIABLE", "UNUSED_ANONYMOUS_PARAMETER")
class OnFailureArgs (val message: String, id: ExternalSystemTaskIdModel) : ExternalSystemIdHolder(id) {
    
    companion object : IMarshaller<OnFailureArgs> {
        override val _type: KClass<OnFailureArgs> = OnFailureArgs::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): OnFailureArgs {
            // Reading follows write order (id, then message), not constructor order. Reading the
            // string first would misparse the id.
            val id = ExternalSystemTaskIdModel.read(ctx, buffer)
            val message = buffer.readString()
            return OnFailureArgs(message, id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: OnFailureArgs)  {
            ExternalSystemTaskIdModel.write(ctx, buffer, value.id)
            buffer.writeString(value.message)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        
        other as OnFailureArgs
        
        // Both fields must match, and the message is compared by value, so equal text in distinct
        // String objects counts as equal.
        if (message != other.message) return false
        if (id != other.id) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // The message hash goes in first and the id hash second: a message hash m and an id hash i
        // give m*31 + i. Equal instances share this value because equals checks the same two
        // fields.
        __r = __r*31 + message.hashCode()
        __r = __r*31 + id.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("OnFailureArgs (")
        printer.indent {
            print("message = "); message.print(printer); println()
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
