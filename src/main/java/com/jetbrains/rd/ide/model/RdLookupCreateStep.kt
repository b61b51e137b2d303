/*
 * Carries one editor feature step that opens a lookup: an integer lookupId tied to the
 * TextControlId kept by RdEditorFeatureStep. The companion marshaller turns the step into bytes
 * and back. equals and hashCode compare the same two fields, and print renders both for debugging
 * output.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdLookupCreateStep (
    val lookupId: Int,
    editorId: TextControlId
) : RdEditorFeatureStep(
    editorId
) {
    //companion
    
    companion object : IMarshaller<RdLookupCreateStep> {
        override val _type: KClass<RdLookupCreateStep> = RdLookupCreateStep::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdLookupCreateStep  {
            // The editor id is read before the lookup id, which is the reverse of the
            // constructor's parameter order, and write must keep this exact order.
            val editorId = TextControlId.read(ctx, buffer)
            val lookupId = buffer.readInt()
            return RdLookupCreateStep(lookupId, editorId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdLookupCreateStep)  {
            TextControlId.write(ctx, buffer, value.editorId)
            buffer.writeInt(value.lookupId)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact classes means an instance of a subclass never equals this one, even when
        // its fields are equal.
        if (other == null || other::class != this::class) return false
        
        other as RdLookupCreateStep
        
        if (lookupId != other.lookupId) return false
        if (editorId != other.editorId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // An Int hashes to itself, so lookupId 3 with an editorId hash of 5 gives (0*31+3)*31+5 =
        // 98.
        __r = __r*31 + lookupId.hashCode()
        __r = __r*31 + editorId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdLookupCreateStep (")
        printer.indent {
            print("lookupId = "); lookupId.print(printer); println()
            print("editorId = "); editorId.print(printer); println()
        }
        printer.print(")")
    }
}
