/*
 * A timestamp model with no fields of its own, so its marshaller reads and writes nothing. Every
 * instance equals any other of exactly the same class. readUnknownInstance copies the next size
 * bytes into a FragileTimestampModel_Unknown tagged with the given id, and that subclass's write
 * emits those bytes again.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

@Suppress("EXPERIMENTAL_API_USAGE","EXPERIMENTAL_UNSIGNED_LITERALS","PackageDirectoryMismatch","UnusedImport")
open class FragileTimestampModel : ActionTimestampModel()  {
    //companion
    
    companion object : IMarshaller<FragileTimestampModel>, IAbstractDeclaration<FragileTimestampModel> {
        override val _type: KClass<FragileTimestampModel> = FragileTimestampModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FragileTimestampModel  {
            // No bytes are consumed, which matches write emitting nothing. A new field would need
            // matching reads and writes in the same order.
            return FragileTimestampModel()
        }
        
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FragileTimestampModel)  {
        }
        
        
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): FragileTimestampModel  {
            val objectStartPosition = buffer.position
            // buffer.position is read twice with nothing consumed in between, so the array length
            // equals size. At position 40 with size 12, a 12-byte array is filled from the buffer.
            return FragileTimestampModel_Unknown(unknownId, ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) })
        }
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparison is by runtime class only, so this never equals a
        // FragileTimestampModel_Unknown.
        if (other == null || other::class != this::class) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // A constant 0 hash is consistent with equality that ignores all content.
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FragileTimestampModel (")
        printer.print(")")
    }
}
