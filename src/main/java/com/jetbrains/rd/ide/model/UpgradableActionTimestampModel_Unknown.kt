/*
 * Represents a value of the polymorphic UpgradableActionTimestampModel family whose concrete type
 * this side could not recognize. It keeps the type id and the raw payload bytes so the value can
 * be written back unchanged. The companion marshaller can only write, and it emits the stored
 * bytes verbatim; reading always throws. Equality, hashing and printing ignore both the id and the
 * bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class UpgradableActionTimestampModel_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : UpgradableActionTimestampModel(), IUnknownInstance {
    
    companion object : IMarshaller<UpgradableActionTimestampModel_Unknown> {
        override val _type: KClass<UpgradableActionTimestampModel_Unknown> = UpgradableActionTimestampModel_Unknown::class
        
        /**
         * Always throws NotImplementedError, so instances come from the constructor with an id and
         * bytes rather than from deserialization here.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): UpgradableActionTimestampModel_Unknown =
        throw NotImplementedError("Unknown instances should not be read via serializer")
        
        /**
         * No known fields come before the payload, so the whole body is the raw bytes.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: UpgradableActionTimestampModel_Unknown) =
        buffer.writeByteArrayRaw(value.unknownBytes)
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != this.javaClass) return false
        
        other as UpgradableActionTimestampModel_Unknown
        
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("UpgradableActionTimestampModel_Unknown (")
        printer.print(")")
    }
    //toString
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
