/*
 * Stands in for a settings editor subtype that the reader could not recognise. It keeps the
 * unrecognised type id and the object's remaining bytes unparsed. write sends back the RdId
 * followed by those raw bytes, so the object can be re-sent in its original shape.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class SettingsEditorModelBase_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : SettingsEditorModelBase(), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<SettingsEditorModelBase_Unknown> {
        override val _type: KClass<SettingsEditorModelBase_Unknown> = SettingsEditorModelBase_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SettingsEditorModelBase_Unknown  {
            // Instances are only built by readUnknownInstance, so reading through this marshaller
            // always throws.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SettingsEditorModelBase_Unknown)  {
            value.rdid.write(buffer)
            // The bytes are written raw, without a length prefix, matching how readUnknownInstance
            // took them from the buffer.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SettingsEditorModelBase_Unknown (")
        // Only the type name is printed; the raw bytes are not shown.
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): SettingsEditorModelBase_Unknown   {
        // The clone shares the same unknownBytes array reference and does not copy it.
        return SettingsEditorModelBase_Unknown(
            unknownId,
            unknownBytes
        )
    }
}
