/*
 * Keeps an editor feature step of an unrecognised subtype as its editorId, the unknownId it
 * arrived with and its remaining bytes. It is built by RdEditorFeatureStep.readUnknownInstance
 * rather than through this marshaller's read, which throws. write puts editorId back and appends
 * the bytes unchanged, reproducing the layout readUnknownInstance consumed.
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

class RdEditorFeatureStep_Unknown (
    editorId: TextControlId,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdEditorFeatureStep(editorId), IUnknownInstance {
    
    companion object : IMarshaller<RdEditorFeatureStep_Unknown> {
        override val _type: KClass<RdEditorFeatureStep_Unknown> = RdEditorFeatureStep_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdEditorFeatureStep_Unknown {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        /**
         * Order matters: editorId must precede the raw bytes, matching how readUnknownInstance
         * split them.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdEditorFeatureStep_Unknown) {
            TextControlId.write(ctx, buffer, value.editorId)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdEditorFeatureStep_Unknown
        
        if (editorId != other.editorId) return false
        
        return true
    }
    
    /**
     * Hashes the same single field that equals compares, so instances that are equal under equals
     * always hash alike.
     */
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + editorId.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter) {
        printer.println("RdEditorFeatureStep_Unknown (")
        printer.indent {
            print("editorId = "); editorId.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Prints onto a single-line printer and returns its collected text.
     */
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
