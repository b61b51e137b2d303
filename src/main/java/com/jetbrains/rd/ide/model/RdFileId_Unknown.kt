/*
 * Holds an RdFileId value that carries an RdId and a raw byte payload instead of typed fields, and
 * can write those bytes back out. The companion marshaller supports only writing, because its read
 * always throws.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdFileId_Unknown (
override val unknownId: RdId, 
val unknownBytes: ByteArray
) : RdFileId(), IUnknownInstance
{
    //companion
    
    companion object : IMarshaller<RdFileId_Unknown> {
        override val _type: KClass<RdFileId_Unknown> = RdFileId_Unknown::class
        
        /**
         * Always throws NotImplementedError, so this marshaller cannot decode such instances from
         * a buffer.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFileId_Unknown { throw NotImplementedError("Unknown instances should not be read via serializer")}
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFileId_Unknown)  {
            // writeByteArrayRaw emits the stored bytes, and this method adds no id, length or
            // other field data of its own.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdFileId_Unknown
        
        // Neither unknownId nor unknownBytes is compared, so any two instances of this class are
        // equal, and hashCode returns 0 to match.
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdFileId_Unknown (")
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
