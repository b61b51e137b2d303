/*
 * Placeholder for an icon model of unrecognized type that stores its id and raw payload. It is
 * built by IconModel's readUnknownInstance rather than by this marshaller, whose read throws.
 * Write re-emits the saved bytes unchanged.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class IconModel_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : IconModel(), IUnknownInstance
{
    //companion
    
    companion object : IMarshaller<IconModel_Unknown> {
        override val _type: KClass<IconModel_Unknown> = IconModel_Unknown::class
        
        @Suppress("UNCHECKED_CAST", "USELESS_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): IconModel_Unknown  {
            // Reaching this means a caller went through the serializer instead of
            // readUnknownInstance, which is the only shown path that creates these objects.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: IconModel_Unknown)  {
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trivial
    override fun equals(other: Any?): Boolean{
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as IconModel_Unknown
        
        // At this point both objects are IconModel_Unknown; the payload is ignored, so all such
        // placeholders are equal.
        return true
    }
    //hash code trivial
    override fun hashCode(): Int{
        var __r = 0
        // The hash is always 0, which agrees with the equality above.
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("IconModel_Unknown (")
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
