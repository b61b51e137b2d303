/*
 * Holds a file's name, path, validity, stamps, length, optional raw content and two boolean flags
 * as one immutable value, and its companion marshaller writes these fields to a buffer and reads
 * them back. read consumes fields in exactly the order write emits them, with no field names in
 * the stream. Any reordering, addition or removal must therefore be made on both sides at once, or
 * every later field is misread. equals and hashCode compare content by its bytes rather than by
 * array identity.
 */
package com.jetbrains.codeWithMe.model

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

data class RdFileProperties (
    val name: String,
    val path: String,
    val isValid: Boolean,
    val timeStamp: Long,
    val modificationStamp: Long,
    val length: Long,
    val content: ByteArray?,
    val isWritable: Boolean,
    val isSplitForbidden: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdFileProperties> {
        override val _type: KClass<com.jetbrains.codeWithMe.model.RdFileProperties> = RdFileProperties::class
        
        /**
         * Each read call pulls the next value from the buffer, so the order of these local
         * declarations is the wire format.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFileProperties {
            val name = buffer.readString()
            val path = buffer.readString()
            val isValid = buffer.readBool()
            val timeStamp = buffer.readLong()
            val modificationStamp = buffer.readLong()
            val length = buffer.readLong()
            // content may be null, and readNullable mirrors the writeNullable call in write, so a
            // null content comes back as null rather than as an array.
            val content = buffer.readNullable { buffer.readByteArray() }
            val isWritable = buffer.readBool()
            val isSplitForbidden = buffer.readBool()
            return RdFileProperties(name, path, isValid, timeStamp, modificationStamp, length, content, isWritable, isSplitForbidden)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFileProperties) {
            buffer.writeString(value.name)
            buffer.writeString(value.path)
            buffer.writeBool(value.isValid)
            buffer.writeLong(value.timeStamp)
            buffer.writeLong(value.modificationStamp)
            buffer.writeLong(value.length)
            // The byte array itself is written only when content is non-null, inside
            // writeNullable's lambda.
            buffer.writeNullable(value.content) { bytes -> buffer.writeByteArray(bytes) }
            buffer.writeBool(value.isWritable)
            buffer.writeBool(value.isSplitForbidden)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdFileProperties
        
        if (name != other.name) return false
        if (path != other.path) return false
        if (isValid != other.isValid) return false
        if (timeStamp != other.timeStamp) return false
        if (modificationStamp != other.modificationStamp) return false
        if (length != other.length) return false
        // A ByteArray's own equals compares identity, so contentEquals compares the elements
        // instead. It also accepts nulls: two null contents match, and null never matches an
        // array.
        if (!(content contentEquals other.content)) return false
        if (isWritable != other.isWritable) return false
        if (isSplitForbidden != other.isSplitForbidden) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + name.hashCode()
        __r = __r*31 + path.hashCode()
        __r = __r*31 + isValid.hashCode()
        __r = __r*31 + timeStamp.hashCode()
        __r = __r*31 + modificationStamp.hashCode()
        __r = __r*31 + length.hashCode()
        // A null content contributes 0, and because contentHashCode is computed from the bytes,
        // equal contents always give equal hashes, in step with equals.
        __r = __r*31 + (content?.contentHashCode() ?: 0)
        __r = __r*31 + isWritable.hashCode()
        __r = __r*31 + isSplitForbidden.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // Fields print one per line inside an indented block, in declaration order.
        printer.println("RdFileProperties (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("path = "); path.print(printer); println()
            print("isValid = "); isValid.print(printer); println()
            print("timeStamp = "); timeStamp.print(printer); println()
            print("modificationStamp = "); modificationStamp.print(printer); println()
            print("length = "); length.print(printer); println()
            print("content = "); content.print(printer); println()
            print("isWritable = "); isWritable.print(printer); println()
            print("isSplitForbidden = "); isSplitForbidden.print(printer); println()
        }
        printer.print(")")
    }
}
