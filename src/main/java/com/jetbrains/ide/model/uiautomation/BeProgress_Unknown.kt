package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class BeProgress_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : BeProgress(), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<BeProgress_Unknown> {
        override val _type: KClass<BeProgress_Unknown> = BeProgress_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeProgress_Unknown  {
            // Instances come only from BeProgress.readUnknownInstance, which knows the object's
            // size; reading one through this marshaller always throws.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeProgress_Unknown)  {
            // The id goes first and then the kept bytes raw, in the order readUnknownInstance
            // consumed them, so the peer sees the original layout.
            value.rdid.write(buffer)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeProgress_Unknown (")
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeProgress_Unknown   {
        // The clone shares the same unknownBytes array with this instance; it is not copied.
        return BeProgress_Unknown(unknownId, unknownBytes)
    }
}
