/*
 * Carries a request to run an editor action named by a string against the editor given by a
 * TextControlId, plus an integer id that is handed to RdRequest. The companion marshaller writes
 * and reads the fields in the fixed order id, actionId, editorId. Equality, hashing and pretty
 * printing all cover those same three fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdCallEditorActionRequest (
    val actionId: String,
    val editorId: TextControlId,
    id: Int
) : RdRequest(id)
{
    companion object : IMarshaller<RdCallEditorActionRequest> {
        override val _type: KClass<RdCallEditorActionRequest> = RdCallEditorActionRequest::class
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCallEditorActionRequest  {
            // The id comes first on the wire even though the constructor takes it last; read and
            // write must keep the same sequence, or every later field is parsed from the wrong
            // bytes.
            val id = buffer.readInt()
            val actionId = buffer.readString()
            val editorId = TextControlId.read(ctx, buffer)
            return RdCallEditorActionRequest(actionId, editorId, id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCallEditorActionRequest)  {
            buffer.writeInt(value.id)
            buffer.writeString(value.actionId)
            TextControlId.write(ctx, buffer, value.editorId)
        }
        
        
    }
    override fun equals(other: Any?): Boolean {
        if (this === other)  return true
        // Comparing javaClass instead of using an is check means an instance of any subclass is
        // never equal to an instance of this class.
        if (other?.javaClass != javaClass) return false
        other as RdCallEditorActionRequest
        if (actionId != other.actionId)  return false
        if (editorId != other.editorId)  return false
        if (id != other.id)  return false
        
        return true
    }
    
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // A 31-based fold over exactly the fields equals compares, so equal requests always hash
        // alike: r starts at 0, becomes actionId.hashCode(), then r*31 + editorId.hashCode(), then
        // r*31 + id.
        __r = __r*31 + actionId.hashCode()
        __r = __r*31 + editorId.hashCode()
        __r = __r*31 + id.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdCallEditorActionRequest (")
        printer.indent {
            print("actionId = "); actionId.print(printer); println()
            print("editorId = "); editorId.print(printer); println()
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * The single-line printer flattens the indented layout that print produces into one line of
     * text.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
