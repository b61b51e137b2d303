/*
 * Describes a navigation target given as a file identifier plus an integer offset. The marshaller
 * writes the identifier polymorphically and then the offset as a plain int. Reading takes the two
 * fields in that same order, so changing the order on only one side would misread the stream.
 * Equality, hashing and printing all cover both fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class NavigationByFileId (
    val fileId: RdFileId,
    val offset: Int
) : Navigation()
{
    //companion
    
    companion object : IMarshaller<NavigationByFileId> {
        override val _type: KClass<NavigationByFileId> = NavigationByFileId::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): NavigationByFileId  {
            // The identifier goes through the polymorphic serializers with RdFileId.Companion as
            // the declaration, so its concrete subtype is kept, and the cast narrows the result.
            val fileId = ctx.serializers.readPolymorphic<RdFileId>(ctx, buffer, RdFileId.Companion) as RdFileId
            val offset = buffer.readInt()
            return NavigationByFileId(fileId, offset)
        }
        
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: NavigationByFileId)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.fileId)
            buffer.writeInt(value.offset)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Because the exact class is compared, a NavigationByPath with the same offset is never
        // equal to this one.
        if (other == null || this::class != other::class) return false
        
        other as NavigationByFileId
        
        if (fileId != other.fileId) return false
        if (offset != other.offset) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + fileId.hashCode()
        // Fields are folded in declaration order: with a fileId hash of 2 and an offset of 5, the
        // result is (0*31+2)*31+5 = 67.
        __r = __r*31 + offset.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("NavigationByFileId (")
        printer.indent {
            print("fileId = "); fileId.print(printer); println()
            print("offset = "); offset.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        // singleLine puts the fields printed by print on one line for toString.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
