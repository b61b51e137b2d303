/*
 * Represents a content value of an unrecognized type as its type id plus the raw bytes that
 * followed its object id, so it can be passed on unchanged. Writing emits the object id and then
 * those bytes, which is the same layout that readUnknownInstance consumed.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class ConfigurableComponentContent_Unknown(override val unknownId : RdId, val unknownBytes : ByteArray) : ConfigurableComponentContent(), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<ConfigurableComponentContent_Unknown> {
        override val _type: KClass<ConfigurableComponentContent_Unknown> = ConfigurableComponentContent_Unknown::class
        
        /**
         * Instances are built only by readUnknownInstance, which is given the payload size; this
         * method receives no size, so it throws instead.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ConfigurableComponentContent_Unknown   { throw NotImplementedError("Unknown instances should not be read via serializer") }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ConfigurableComponentContent_Unknown)  {
            value.rdid.write(buffer)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // Only the type name is printed; the stored bytes are not shown.
        printer.println("ConfigurableComponentContent_Unknown (")
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ConfigurableComponentContent_Unknown   {
        // The clone receives the same unknownBytes array reference, not a copy.
        return ConfigurableComponentContent_Unknown(unknownId, unknownBytes)
    }
}
