/*
 * Carries one caret model version number as an immutable value and moves it across the wire
 * through its companion marshaller, which writes and reads exactly one Int, so both sides must
 * agree on that layout. Equality and hashing depend only on that number, and toString reuses the
 * pretty printer in single-line mode.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdEditorVersion (
    val caretModelVersion: Int
) : RdAbstractEditorVersion() {
    //companion
    
    companion object : IMarshaller<RdEditorVersion> {
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<RdEditorVersion> = RdEditorVersion::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdEditorVersion {
            // Reading must mirror write below, one Int and nothing else, or any data that follows
            // in the stream would be read out of step.
            val caretModelVersion = buffer.readInt()
            return RdEditorVersion(caretModelVersion)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdEditorVersion)  {
            buffer.writeInt(value.caretModelVersion)
        }
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requiring the exact same runtime class means the cast on the next line cannot fail.
        if (other == null || other::class != this::class) return false
        
        if (caretModelVersion != (other as RdEditorVersion).caretModelVersion) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // With a single field the hash is 0*31 + caretModelVersion.hashCode(), and an Int hashes
        // to itself, so version 7 hashes to 7.
        __r = __r*31 + caretModelVersion.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdEditorVersion (")
        printer.indent {
            print("caretModelVersion = "); caretModelVersion.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
