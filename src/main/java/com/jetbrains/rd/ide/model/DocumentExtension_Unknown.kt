/*
 * Holds an extension of an unrecognized type as its key, id and leftover raw bytes, so it can be
 * passed on and written out again. Instances come from DocumentExtension's readUnknownInstance,
 * and write emits the id, key and bytes in the order that reader consumed them.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class DocumentExtension_Unknown(key : String, override val unknownId: RdId, val unknownBytes: ByteArray) : DocumentExtension(key), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<DocumentExtension_Unknown> {
        override val _type: KClass<DocumentExtension_Unknown> = DocumentExtension_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DocumentExtension_Unknown  {
            // Reading through this marshaller is rejected because the length of an unknown payload
            // is known only from the size argument given to readUnknownInstance.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DocumentExtension_Unknown)  {
            value.rdid.write(buffer)
            buffer.writeString(value.key)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DocumentExtension_Unknown (")
        printer.indent {
            // Only the key is printed, and the raw bytes stay out of the output.
            print("key = "); key.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): DocumentExtension_Unknown   {
        return DocumentExtension_Unknown(key, unknownId, unknownBytes)
    }
}
