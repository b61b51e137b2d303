/*
 * Identifies a session request as an editor id plus an offset. It can be written to and read from
 * a buffer, compared, hashed and pretty-printed. Read and write handle the editor id first,
 * through TextControlId's marshaller, and then the offset as an int. Both methods must keep this
 * field order. Equals and hashCode are written out by hand even though this is a data class.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class SessionRequest (
    val editorId: TextControlId,
    val offset: Int
) : IPrintable {
    //companion
    
    companion object : IMarshaller<SessionRequest> {
        override val _type: KClass<SessionRequest> = SessionRequest::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SessionRequest  {
            val editorId = TextControlId.read(ctx, buffer)
            val offset = buffer.readInt()
            return SessionRequest(editorId, offset)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SessionRequest)  {
            TextControlId.write(ctx, buffer, value.editorId)
            buffer.writeInt(value.offset)
        }
    }
    //equals trivial
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Classes must match exactly. A null or a different class returns false.
        if (other?.let { it::class } != this::class) return false
        
        other as SessionRequest
        
        if (editorId != other.editorId) return false
        if (offset != other.offset) return false
        
        return true
    }
    //hash code trivial
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + editorId.hashCode()
        // Combines the two hashes. For example, an editorId hash of h and an offset of 5 give
        // h*31+5.
        __r = __r*31 + offset.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SessionRequest (")
        printer.indent {
            // Each field goes on its own indented line between the opening and closing
            // parentheses.
            print("editorId = "); editorId.print(printer); println()
            print("offset = "); offset.print(printer); println()
        }
        printer.print(")")
    }
}
