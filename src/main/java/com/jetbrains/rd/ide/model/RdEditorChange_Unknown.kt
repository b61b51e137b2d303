/*
 * Holds an editor change of a subtype the reader could not identify: its editorId, the unknownId
 * it arrived with and the rest of its payload as raw bytes. Instances come from
 * RdEditorChange.readUnknownInstance rather than from this marshaller's read, which throws.
 * Writing emits editorId and then the saved bytes, so the payload goes out in the layout in which
 * it arrived.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.NotImplementedError
import kotlin.reflect.KClass

class RdEditorChange_Unknown (
    editorId: TextControlId,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdEditorChange(editorId), IUnknownInstance {
    
    companion object : IMarshaller<RdEditorChange_Unknown> {
        override val _type: KClass<RdEditorChange_Unknown> = RdEditorChange_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdEditorChange_Unknown {
            // Building this type needs the size and unknownId that readUnknownInstance receives,
            // so this read path throws instead.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdEditorChange_Unknown) {
            TextControlId.write(ctx, buffer, value.editorId)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdEditorChange_Unknown
        
        if (editorId != other.editorId) return false
        
        return true
    }
    
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + editorId.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter) {
        printer.println("RdEditorChange_Unknown (")
        printer.indent {
            print("editorId = "); editorId.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Renders through print on a single-line printer, so toString and print show the same fields.
     */
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
