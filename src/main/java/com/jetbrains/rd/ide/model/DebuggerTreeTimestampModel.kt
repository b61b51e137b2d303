/*
 * Carries a debug session id as an ActionTimestampModel, serialized as a single Long that read and
 * write handle the same way. Equality, hashing and printing all derive from that id alone, and
 * toString renders the pretty print on one line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class DebuggerTreeTimestampModel (
    val debugSessionId: Long
) : ActionTimestampModel() {
    companion object : IMarshaller<DebuggerTreeTimestampModel> {
        override val _type: KClass<DebuggerTreeTimestampModel> = DebuggerTreeTimestampModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DebuggerTreeTimestampModel  {
            val debugSessionId = buffer.readLong()
            return DebuggerTreeTimestampModel(debugSessionId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DebuggerTreeTimestampModel)  {
            buffer.writeLong(value.debugSessionId)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Exact class comparison, so an instance of a subclass never equals this one even when the
        // ids match.
        if (other == null || other::class != this::class) return false
        
        other as DebuggerTreeTimestampModel
        
        if (debugSessionId != other.debugSessionId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from 0, the result is just debugSessionId.hashCode(); for id 5 that is 5, so
        // equal ids give equal hashes as equals requires.
        __r = __r*31 + debugSessionId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DebuggerTreeTimestampModel (")
        printer.indent {
            print("debugSessionId = "); debugSessionId.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
