/*
 * Represents an editor change whose concrete subtype is not known on this side. It keeps the type
 * id and the raw payload bytes so that the value can still be passed on. The companion marshaller
 * can only write such values: it emits the editor id and then the stored bytes. Reading through it
 * is refused.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdTransparentEditorChange_Unknown (
    editorId: TextControlId,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdTransparentEditorChange(
    editorId
), IUnknownInstance {
    
    companion object : IMarshaller<RdTransparentEditorChange_Unknown> {
        override val _type: KClass<RdTransparentEditorChange_Unknown> = RdTransparentEditorChange_Unknown::class
        
        /**
         * Instances are never built by this marshaller, so any call here throws
         * NotImplementedError.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTransparentEditorChange_Unknown = throw NotImplementedError("Unknown instances should not be read via serializer")
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTransparentEditorChange_Unknown)  {
            TextControlId.write(ctx, buffer, value.editorId)
            // The saved payload is appended after the editor id as it is. unknownId itself is not
            // written by this method.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdTransparentEditorChange_Unknown
        
        // Only editorId is compared, so two instances that differ in unknownId or unknownBytes
        // still count as equal. hashCode matches this by hashing editorId alone.
        if (editorId != other.editorId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + editorId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdTransparentEditorChange_Unknown (")
        printer.indent {
            print("editorId = "); editorId.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
