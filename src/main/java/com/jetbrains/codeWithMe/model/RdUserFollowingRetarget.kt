/*
 * Carries a pair of user strings, fromUser and toUser, across an rd protocol connection: the
 * companion marshaller writes both strings in order and reads them back in the same order to
 * rebuild the value. Equality and hashing cover both fields, and print renders an indented,
 * one-field-per-line form.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdUserFollowingRetarget (
    val fromUser: String,
    val toUser: String
) : IPrintable {
    
    companion object : IMarshaller<RdUserFollowingRetarget> {
        override val _type: KClass<RdUserFollowingRetarget> = RdUserFollowingRetarget::class
        
        /**
         * Fields must be read in exactly the order write emits them, fromUser then toUser;
         * swapping either side silently puts each string into the other field.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUserFollowingRetarget  {
            val fromUser = buffer.readString()
            val toUser = buffer.readString()
            return RdUserFollowingRetarget(fromUser, toUser)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUserFollowingRetarget)  {
            buffer.writeString(value.fromUser)
            buffer.writeString(value.toUser)
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Requires the exact same runtime class, not merely a compatible type.
        if (other == null || other::class != this::class) return false
        
        other as RdUserFollowingRetarget
        
        if (fromUser != other.fromUser) return false
        if (toUser != other.toUser) return false
        
        return true
    }
    override fun hashCode(): Int  {
        // Folds each field hash into a running value times 31; for "a" and "b" this gives 0*31+97
        // = 97, then 97*31+98 = 3105.
        var __r = 0
        __r = __r*31 + fromUser.hashCode()
        __r = __r*31 + toUser.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter) {
        printer.println("RdUserFollowingRetarget (")
        printer.indent {
            print("fromUser = "); fromUser.print(printer); println()
            print("toUser = "); toUser.print(printer); println()
        }
        printer.print(")")
    }
}
