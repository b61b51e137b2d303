/*
 * Holds an action context that optionally names a text control by id, with a marshaller that
 * encodes it as a presence flag followed by the id when one exists. read and write must keep that
 * layout in step. Equality, hashing and printing depend only on the class and editorId, so any two
 * contexts without an editor compare equal.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class EditorActionContext (
    val editorId: TextControlId? = null
) : PromotedActionContext() {
    //companion
    
    companion object : IMarshaller<EditorActionContext> {
        override val _type: KClass<EditorActionContext> = EditorActionContext::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): EditorActionContext {
            // A true flag means a TextControlId follows. A false flag yields a context whose
            // editorId is null, the same as the constructor default.
            val editorId = if (buffer.readBoolean()) TextControlId.read(ctx, buffer) else null
            return EditorActionContext(editorId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: EditorActionContext) {
            // writeNullable emits the flag that read checks before reading the id.
            buffer.writeNullable(value.editorId) { TextControlId.write(ctx, buffer, it) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.let { it::class } != this::class) return false
        
        other as EditorActionContext
        
        if (editorId != other.editorId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // A null editorId contributes 0, so EditorActionContext() hashes to 0.
        __r = __r*31 + if (editorId != null) editorId.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("EditorActionContext (")
        printer.indent {
            // The imported print extension takes the nullable editorId, so no null check is needed
            // here.
            print("editorId = "); editorId.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
