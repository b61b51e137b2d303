package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass


/**
 * An action listener whose subtype this side does not know. It holds the reaction and the override
 * flag, and the unread rest of the object is kept as raw bytes.
 */
class BeActionListener_Unknown (
    _reaction: RdSignal<Unit>,
    overrideDefault: Boolean,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : BeActionListener(_reaction, overrideDefault), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<BeActionListener_Unknown> {
        override val _type: KClass<BeActionListener_Unknown> = BeActionListener_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeActionListener_Unknown  {
            // Instances come only from reading an unknown subtype, never through this marshaller.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeActionListener_Unknown)  {
            // The order must match the reading side: id, reaction signal, flag, and then the raw
            // tail with no length prefix.
            value.rdid.write(buffer)
            RdSignal.write(ctx, buffer, value._reaction)
            buffer.writeBool(value.overrideDefault)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeActionListener_Unknown (")
        printer.indent {
            print("reaction = "); _reaction.print(printer); println()
            print("overrideDefault = "); overrideDefault.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeActionListener_Unknown   {
        // The clone shares the unknownBytes array and keeps unknownId.
        return BeActionListener_Unknown(
            _reaction.deepClonePolymorphic(),
            overrideDefault,
            unknownId,
            unknownBytes
        )
    }
}
