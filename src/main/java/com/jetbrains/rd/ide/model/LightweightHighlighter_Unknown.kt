/*
 * Holds a highlighter of an unrecognized subtype together with its type id and its undecoded
 * trailing bytes, so the object can be sent on. Values come from
 * LightweightHighlighter.readUnknownInstance. The companion's write repeats that reader's field
 * order and then appends the saved bytes. Equality, hashing and printing use only the four shared
 * fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IInternRoot
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.writeInternId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class LightweightHighlighter_Unknown (
    id: Long,
    properties: HighlighterProperties,
    start: Int,
    end: Int, override val unknownId: RdId, val unknownBytes: ByteArray
) : LightweightHighlighter(id, properties, start, end), IUnknownInstance{
    //companion
    
    companion object : IMarshaller<LightweightHighlighter_Unknown> {
        override val _type: KClass<LightweightHighlighter_Unknown> = LightweightHighlighter_Unknown::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LightweightHighlighter_Unknown  {
            // Instances need the payload size to split off the trailing bytes, and only
            // readUnknownInstance has that size, so this marshaller cannot build them.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        /**
         * Field order must stay in step with readUnknownInstance, or the reader will misplace
         * every field after the first mismatch.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LightweightHighlighter_Unknown)  {
            buffer.writeLong(value.id)
            // Properties are interned through the "Protocol" root when one is registered
            val _ctx = (ctx.internRoots["Protocol"] as? IInternRoot)
            if (_ctx != null) run {
                val _value = _ctx.intern(value.properties)
                buffer.writeInternId(_value)
                // An invalid intern id tells the reader that the full value follows inline, so it
                // is written here.
                if (!_value.isValid) {
                    HighlighterProperties.write(ctx, buffer, value.properties)
                }
            }
             else {
                HighlighterProperties.write(ctx, buffer, value.properties)
            }
            buffer.writeInt(value.start)
            buffer.writeInt(value.end)
            // No length prefix is written; the reader gets the length from the object's size minus
            // the bytes it has already read.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Because the runtime class must match exactly, an instance never equals an instance of
        // any other LightweightHighlighter subtype.
        if (other == null || other::class != this::class) return false
        
        other as LightweightHighlighter_Unknown
        
        // unknownId and unknownBytes are not compared, so two instances with the same four fields
        // are equal even when their trailing payloads differ.
        if (id != other.id) return false
        if (properties != other.properties) return false
        if (start != other.start) return false
        if (end != other.end) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        // Combines the same four fields that equals compares, which keeps hashing consistent with
        // equality.
        var __r = 0
        __r = __r*31 + id.hashCode()
        __r = __r*31 + properties.hashCode()
        __r = __r*31 + start.hashCode()
        __r = __r*31 + end.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // The printed output leaves out unknownId and unknownBytes, as equals does.
        printer.println("LightweightHighlighter_Unknown (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("properties = "); properties.print(printer); println()
            print("start = "); start.print(printer); println()
            print("end = "); end.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String {
        // toString reuses print with a single-line printer, so the indented layout is collapsed
        // into one line.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
