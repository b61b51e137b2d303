/*
 * Holds a source location (file name, line and offset) with field-by-field equality, hashing and
 * pretty printing. Its companion moves it through an rd buffer as a string followed by two ints,
 * and read and write must keep that order because the buffer carries no field names. For a subtype
 * id the reader does not recognize, readUnknownInstance reads the same three fields, keeps the
 * object's remaining bytes, and returns a SourcePositionBase_Unknown that can write them out
 * again.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

open class SourcePositionBase (
    val filename: String,
    val line: Int,
    val offset: Int
) : IPrintable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact runtime classes means a SourcePositionBase never equals a subclass
        // instance, such as SourcePositionBase_Unknown, even when all three fields match.
        if (other == null || other::class != this::class) return false
        
        other as SourcePositionBase
        
        if (filename != other.filename) return false
        if (line != other.line) return false
        if (offset != other.offset) return false
        
        return true
    }
    override fun hashCode(): Int  {
        // Folds the fields with a 31 multiplier in equals order; for ("a", 1, 2) that is
        // ((0*31+97)*31+1)*31+2 = 93250.
        var __r = 0
        __r = __r*31 + filename.hashCode()
        __r = __r*31 + line.hashCode()
        __r = __r*31 + offset.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("SourcePositionBase (")
        // Lines printed inside the indent block sit one level deeper, between the
        // "SourcePositionBase (" header and the closing parenthesis.
        printer.indent {
            print("filename = "); filename.print(printer); println()
            print("line = "); line.print(printer); println()
            print("offset = "); offset.print(printer); println()
        }
        printer.print(")")
    }
    
    companion object : IMarshaller<SourcePositionBase>, IAbstractDeclaration<SourcePositionBase> {
        override val _type: KClass<SourcePositionBase> = SourcePositionBase::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SourcePositionBase  {
            val filename = buffer.readString()
            val line = buffer.readInt()
            val offset = buffer.readInt()
            return SourcePositionBase(filename, line, offset)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SourcePositionBase)  {
            buffer.writeString(value.filename)
            buffer.writeInt(value.line)
            buffer.writeInt(value.offset)
        }
        
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): SourcePositionBase  {
            // The start position is captured before reading because size covers the whole object,
            // and the trailing length is measured from here.
            val objectStartPosition = buffer.position
            val filename = buffer.readString()
            val line = buffer.readInt()
            val offset = buffer.readInt()
            // The remaining length is start + size - current position; for example, start 100,
            // size 40 and position 120 after the known fields leave 20 bytes for the unrecognized
            // subtype.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position); buffer.readByteArrayRaw(unknownBytes)
            return SourcePositionBase_Unknown(filename, line, offset, unknownId, unknownBytes)
        }
        
    }
}
