/*
 * Represents a SourcePositionBase whose concrete subtype id was not recognized on read. It keeps
 * that id and the subtype's trailing bytes next to the three known fields. Instances come from
 * SourcePositionBase.readUnknownInstance, while this companion's read always throws. write emits
 * the known fields in base order and then the saved bytes, matching what readUnknownInstance
 * consumed.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.NotImplementedError
import kotlin.reflect.KClass

class SourcePositionBase_Unknown (
    filename: String,
    line: Int,
    offset: Int,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : SourcePositionBase(filename, line, offset), IUnknownInstance {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class check keeps unknown instances from comparing equal to plain
        // SourcePositionBase values.
        if (other == null || other::class != this::class) return false
        
        other as SourcePositionBase_Unknown
        
        // Only the three base fields take part, so two instances that differ only in unknownId or
        // unknownBytes still compare equal and hash alike.
        if (filename != other.filename) return false
        if (line != other.line) return false
        if (offset != other.offset) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + filename.hashCode()
        __r = __r*31 + line.hashCode()
        __r = __r*31 + offset.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("SourcePositionBase_Unknown (")
        printer.indent {
            print("filename = "); filename.print(printer); println()
            print("line = "); line.print(printer); println()
            print("offset = "); offset.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Produces the same text as print, built through a single-line PrettyPrinter.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
    companion object : IMarshaller<SourcePositionBase_Unknown> {
        override val _type: KClass<SourcePositionBase_Unknown> = SourcePositionBase_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SourcePositionBase_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SourcePositionBase_Unknown)  {
            buffer.writeString(value.filename)
            buffer.writeInt(value.line)
            buffer.writeInt(value.offset)
            // The bytes are appended raw with no length prefix, and the object's overall size is
            // what lets readUnknownInstance find where they end.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
    }
}
