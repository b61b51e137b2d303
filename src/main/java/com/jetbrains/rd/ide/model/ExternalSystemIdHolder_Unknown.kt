/*
 * Holds an unrecognised subtype of the id holder so it can be passed on unchanged. Its id is
 * decoded, and everything else stays as opaque bytes that are written back verbatim.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class ExternalSystemIdHolder_Unknown (
    id: ExternalSystemTaskIdModel,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : ExternalSystemIdHolder(id),
    IUnknownInstance {
    companion object : IMarshaller<ExternalSystemIdHolder_Unknown> {
        override val _type: KClass<ExternalSystemIdHolder_Unknown> = ExternalSystemIdHolder_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ExternalSystemIdHolder_Unknown  {
            // Instances are built only through the base declaration's readUnknownInstance, which
            // is given the object size. This marshaller receives no size, so reading here always
            // throws.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ExternalSystemIdHolder_Unknown) {
            // Writes the id and then the saved bytes, reproducing the layout that
            // readUnknownInstance consumed.
            ExternalSystemTaskIdModel.write(ctx, buffer, value.id)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        
        other as ExternalSystemIdHolder_Unknown
        
        // Only id is compared, so unknownId and unknownBytes take no part. hashCode matches this
        // by hashing id alone.
        if (id != other.id) return false
        
        return true
    }
    
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + id.hashCode()
        return __r
    }
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("ExternalSystemIdHolder_Unknown (")
        printer.indent {
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
