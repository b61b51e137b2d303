/*
 * Carries a pair of Int values as an RdFileId variant and moves it over an rd buffer through the
 * companion marshaller, which writes backendId then frontendId and reads them back in the same
 * order. Equality and hashing use both fields, and toString renders the pretty-printed form on a
 * single line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdFileIdNew (
val backendId: Int, 
val frontendId: Int
) : RdFileId()
{
    //companion
    
    companion object : IMarshaller<RdFileIdNew> {
        override val _type: KClass<RdFileIdNew> = RdFileIdNew::class
        
        /**
         * Fields are read in the order write emits them; swapping these two reads would silently
         * exchange the values, since both are plain Ints with nothing in the buffer to tell them
         * apart.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFileIdNew  {
            val backendId = buffer.readInt()
            val frontendId = buffer.readInt()
            return RdFileIdNew(backendId, frontendId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFileIdNew)  {
            buffer.writeInt(value.backendId)
            buffer.writeInt(value.frontendId)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing runtime classes, rather than using an is check, keeps an instance from ever
        // equalling another RdFileId subtype.
        if (other == null || other::class != this::class) return false
        
        other as RdFileIdNew
        
        if (backendId != other.backendId) return false
        if (frontendId != other.frontendId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Int.hashCode is the value itself, so backendId 1 and frontendId 2 give (0*31+1)*31+2 =
        // 33.
        var __r = 0
        __r = __r*31 + backendId.hashCode()
        __r = __r*31 + frontendId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdFileIdNew (")
        printer.indent {
            print("backendId = "); backendId.print(printer); println()
            print("frontendId = "); frontendId.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
