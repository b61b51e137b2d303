/*
 * Holds a file name paired with a UUID as an immutable value, which its companion marshaller
 * serializes and which prints itself through the rd PrettyPrinter. The read and write methods must
 * handle the fields in the same order, the string name first and then the GUID, so a reader
 * decodes exactly what a writer encoded.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readGuid
import com.jetbrains.rd.framework.writeGuid
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import java.util.UUID
import kotlin.reflect.KClass

data class FileTransmissionRequest (
    val name: String,
    val uuid: UUID
) : IPrintable {
    //companion
    
    companion object : IMarshaller<FileTransmissionRequest> {
        /**
         * The marshaller reports this class as the type it handles.
         */
        override val _type: KClass<FileTransmissionRequest> = FileTransmissionRequest::class
        
        /**
         * Fields are consumed in the order write emits them; reordering either side would misread
         * the stream.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FileTransmissionRequest  {
            val name = buffer.readString()
            val uuid = buffer.readGuid()
            return FileTransmissionRequest(name, uuid)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FileTransmissionRequest)  {
            buffer.writeString(value.name)
            buffer.writeGuid(value.uuid)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // The output is the header, then one indented "name = …" and one "uuid = …" line, then a
        // closing ")".
        printer.println("FileTransmissionRequest (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("uuid = "); uuid.print(printer); println()
        }
        printer.print(")")
    }
}
