/*
 * Holds an RdId and the raw bytes of a FragileTimestampModel instance that was kept undecoded. Its
 * marshaller only writes: write copies unknownBytes verbatim, and read always throws, so instances
 * are built directly, as readUnknownInstance does. Equality and hashing ignore both the id and the
 * bytes, so any two such instances compare equal.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

@Suppress("EXPERIMENTAL_API_USAGE","EXPERIMENTAL_UNSIGNED_LITERALS","PackageDirectoryMismatch","UnusedImport")
class FragileTimestampModel_Unknown (
    unknownId : RdId,
    unknownBytes : ByteArray
) : FragileTimestampModel(), IUnknownInstance {
    override val unknownId : RdId
    val unknownBytes : ByteArray
    
    //companion
    
    companion object : IMarshaller<FragileTimestampModel_Unknown> {
        override val _type: KClass<FragileTimestampModel_Unknown> = FragileTimestampModel_Unknown::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FragileTimestampModel_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FragileTimestampModel_Unknown)  {
            // Only the captured bytes are emitted; this method adds no length or id prefix.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
    }
    //initializer
    init {
        // The properties are declared without initializers, so they are assigned here from the
        // constructor parameters.
        this.unknownId=unknownId
        this.unknownBytes=unknownBytes
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // unknownId and unknownBytes take no part here, so instances with different ids or bytes
        // are equal and share hash 0.
        if (other == null || other::class != this::class) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FragileTimestampModel_Unknown (")
        printer.print(")")
    }
    /**
     * Goes through print with a single-line PrettyPrinter, so neither the id nor the bytes appear
     * in the text.
     */
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
