package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * Keeps the id and bytes of an unrecognized BeHintComponentContext subtype so it can be sent on
 * unchanged.
 */
class BeHintComponentContext_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : BeHintComponentContext(), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<BeHintComponentContext_Unknown> {
        override val _type: KClass<BeHintComponentContext_Unknown> = BeHintComponentContext_Unknown::class
        
        /**
         * Always throws. Only readUnknownInstance builds these, because it alone knows the payload
         * size.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeHintComponentContext_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        /**
         * Only the stored bytes are written. The unknownId is not emitted by this method.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeHintComponentContext_Unknown)  {
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        // Equality checks only the class, so all instances are equal. hashCode returns constant 0
        // to stay consistent with that.
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        return 0
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeHintComponentContext_Unknown (")
        printer.print(")")
    }
}
