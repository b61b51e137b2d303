package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass


/**
 * The wire form is userId as an int, then force as a boolean, in that order.
 */
data class RdUserFollowingRequest (
    val userId: Int,
    val force: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdUserFollowingRequest> {
        override val _type: KClass<RdUserFollowingRequest> = RdUserFollowingRequest::class
        
        /**
         * The read order must match write. Reading the boolean first would shift every later byte.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUserFollowingRequest  {
            val userId = buffer.readInt()
            val force = buffer.readBool()
            return RdUserFollowingRequest(userId, force)
        }
        
        /**
         * Mirror of read; any added field goes at the same position in both.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUserFollowingRequest)  {
            buffer.writeInt(value.userId)
            buffer.writeBool(value.force)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdUserFollowingRequest
        
        if (userId != other.userId) return false
        if (force != other.force) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // For example, userId 5 with force true gives (0*31 + 5)*31 + 1231 = 1386.
        __r = __r*31 + userId.hashCode()
        __r = __r*31 + force.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdUserFollowingRequest (")
        printer.indent {
            print("userId = "); userId.print(printer); println()
            print("force = "); force.print(printer); println()
        }
        printer.print(")")
    }
}
