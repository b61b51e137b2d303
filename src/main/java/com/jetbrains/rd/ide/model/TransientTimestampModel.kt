/*
 * Defines a timestamp model variant with no fields of its own, so it serializes to zero bytes. Its
 * companion is both the marshaller for this type and an abstract declaration. As a declaration, it
 * wraps unrecognized subtypes in TransientTimestampModel_Unknown. The class is open, and equality
 * depends only on the runtime class.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

open class TransientTimestampModel : ActionTimestampModel() {
    //companion
    
    companion object : IMarshaller<TransientTimestampModel>, IAbstractDeclaration<TransientTimestampModel> {
        override val _type: KClass<TransientTimestampModel> = TransientTimestampModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TransientTimestampModel  {
            // Nothing is read from the buffer, which matches write emitting nothing.
            return TransientTimestampModel(
            )
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TransientTimestampModel)  {
        }
        
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): TransientTimestampModel  {
            val objectStartPosition = buffer.position
            // Since buffer.position has not moved, the length equals size, so exactly the unknown
            // object's bytes are consumed.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)	
            buffer.readByteArrayRaw(unknownBytes)
            return TransientTimestampModel_Unknown(unknownId, unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        
        other as TransientTimestampModel
        
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // A constant 0 keeps hashCode consistent with equals, which treats any two instances of
        // the same class as equal.
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("TransientTimestampModel (")
        printer.print(")")
    }
}
