/*
 * Pairs the quick-doc element info a session starts with and an optional text control id, and
 * serializes both. read and write handle initialInfo first, then a presence flag, and then the
 * text control id only when one is present. The explicit equals and hashCode compare the same two
 * fields, and print gives an indented dump of them.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class LightweightQuickDocSession (
    val initialInfo: QuickDocElementInfo,
    val textControl: TextControlId?
) : IPrintable {
    //companion
    
    companion object : IMarshaller<LightweightQuickDocSession> {
        override val _type: KClass<LightweightQuickDocSession> = LightweightQuickDocSession::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LightweightQuickDocSession  {
            val initialInfo = QuickDocElementInfo.read(ctx, buffer)
            // A false flag means no id bytes follow and textControl stays null; this must match
            // what writeNullable emits on the write side.
            val textControl = if (buffer.readBoolean()) TextControlId.read(ctx, buffer) else null
            return LightweightQuickDocSession(initialInfo, textControl)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LightweightQuickDocSession)  {
            QuickDocElementInfo.write(ctx, buffer, value.initialInfo)
            // Writes the presence flag and, only when the value is not null, the id through
            // TextControlId.write.
            buffer.writeNullable(value.textControl) { TextControlId.write(ctx, buffer, it) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class equality means an instance of a different class is never equal, even when
        // its fields match.
        if (other == null || other::class != this::class) return false
        
        other as LightweightQuickDocSession
        
        if (initialInfo != other.initialInfo) return false
        if (textControl != other.textControl) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + initialInfo.hashCode()
        // A null textControl adds 0, so the hash equals initialInfo.hashCode() * 31.
        __r = __r*31 + if (textControl != null) textControl.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("LightweightQuickDocSession (")
        printer.indent {
            print("initialInfo = "); initialInfo.print(printer); println()
            print("textControl = "); textControl.print(printer); println()
        }
        printer.print(")")
    }
}
