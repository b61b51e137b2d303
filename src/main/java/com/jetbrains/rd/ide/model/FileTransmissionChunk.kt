/*
 * Carries one piece of a file transfer: a byte payload, an end-of-file flag and an optional error
 * message. The companion marshaller writes these in the order bytes, flag, nullable string, and
 * read must follow the same order. Equality and hashing use the array's contents, so two chunks
 * whose equal bytes sit in separate arrays compare equal.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class FileTransmissionChunk (
    val bytes: ByteArray,
    val eof: Boolean,
    val error: String?
) : IPrintable {
    //companion
    
    companion object : IMarshaller<FileTransmissionChunk> {
        override val _type: KClass<FileTransmissionChunk> = FileTransmissionChunk::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FileTransmissionChunk  {
            val bytes = buffer.readByteArray()
            val eof = buffer.readBool()
            // readNullable pairs with writeNullable, which marks whether a value follows, so a
            // missing error is read back as null.
            val error = buffer.readNullable { buffer.readString() }
            return FileTransmissionChunk(bytes, eof, error)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FileTransmissionChunk)  {
            buffer.writeByteArray(value.bytes)
            buffer.writeBool(value.eof)
            buffer.writeNullable(value.error) { buffer.writeString(it) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as FileTransmissionChunk
        
        // Arrays compare by identity under ==, so contentEquals is needed to get value equality.
        // hashCode uses contentHashCode to stay consistent with it.
        if (!(bytes contentEquals other.bytes)) return false
        if (eof != other.eof) return false
        if (error != other.error) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + bytes.contentHashCode()
        __r = __r*31 + eof.hashCode()
        // Kotlin's hashCode on a nullable receiver returns 0 for null, so a chunk with no error
        // still hashes without throwing.
        __r = __r*31 + error.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FileTransmissionChunk (")
        printer.indent {
            print("bytes = "); bytes.print(printer); println()
            print("eof = "); eof.print(printer); println()
            print("error = "); error.print(printer); println()
        }
        printer.print(")")
    }
}
