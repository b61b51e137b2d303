/*
 * Carries a guest termination reason and an optional message as one value. The companion
 * marshaller writes and reads the two fields in a fixed order, and equality, hashing and pretty
 * printing are all built from the same two fields.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class Terminated (
    val reason: GuestTerminationReason,
    val message: String?
) : IPrintable {
    //companion
    
    companion object : IMarshaller<Terminated> {
        override val _type: KClass<Terminated> = Terminated::class
        
        /**
         * Fields are read in the order write emits them: the enum first, then the nullable
         * message. Changing the order on only one side breaks decoding of data the other side
         * wrote.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): Terminated {
            val reason = buffer.readEnum<GuestTerminationReason>()
            val message = buffer.readNullable { buffer.readString() }
            return Terminated(reason, message)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: Terminated)  {
            buffer.writeEnum(value.reason)
            buffer.writeNullable(value.message) { buffer.writeString(it) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The classes must match exactly, so an instance of any other class, a subclass included,
        // is never equal.
        if (other == null || other::class != this::class) return false
        
        other as Terminated
        
        if (reason != other.reason) return false
        if (message != other.message) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + reason.hashCode()
        // A null message adds 0, so for a null message the result is reason.hashCode() * 31.
        __r = __r*31 + if (message != null) message.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("Terminated (")
        printer.indent {
            print("reason = "); reason.print(printer); println()
            // The message line is printed even when the message is null.
            print("message = "); message.print(printer); println()
        }
        printer.print(")")
    }
}
