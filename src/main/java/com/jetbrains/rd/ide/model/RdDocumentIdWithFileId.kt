/*
 * Identifies a document by a single RdFileId. The companion marshaller reads and writes that field
 * through the polymorphic serializers, so whichever RdFileId subtype is stored round-trips with
 * its type. Equals, hashCode and print all go through fileId, and toString renders the same print
 * output on a single line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdDocumentIdWithFileId (
    val fileId : RdFileId
) : RdDocumentId()
{
    //companion
    
    companion object : IMarshaller<RdDocumentIdWithFileId> {
        override val _type: KClass<RdDocumentIdWithFileId> = RdDocumentIdWithFileId::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDocumentIdWithFileId  {
            // Must mirror write, which stores exactly one polymorphic value and no other fields;
            // the result is cast to RdFileId.
            val fileId = ctx.serializers.readPolymorphic(ctx, buffer, RdFileId) as RdFileId
            return RdDocumentIdWithFileId(fileId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDocumentIdWithFileId)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.fileId)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        
        other as RdDocumentIdWithFileId
        
        if (fileId != other.fileId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // The hash depends on fileId only, matching equals, so two ids with equal fileId hash
        // alike and can stand in for each other as map keys.
        __r = __r*31 + fileId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdDocumentIdWithFileId (") 
        printer.indent {
            print("fileId = "); fileId.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
