/*
 * Wraps a single tool window id string as a ComponentId value that can cross an rd protocol
 * connection. The companion marshaller writes that id as one string, and read rebuilds the object
 * from that string, so both must keep the same field order. Equality, hashing and printing all
 * look only at the id.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

class ToolWindowComponentId (
    val toolWindowId: kotlin.String
) : ComponentId() {
    
    
    companion object : IMarshaller<ToolWindowComponentId> {
        override val _type: kotlin.reflect.KClass<ToolWindowComponentId> = ToolWindowComponentId::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ToolWindowComponentId  {
            val toolWindowId = buffer.readString()
            return ToolWindowComponentId(toolWindowId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ToolWindowComponentId) {
            buffer.writeString(value.toolWindowId)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact runtime classes keeps a subclass with the same id from counting as
        // equal.
        if (other == null || other::class != this::class) return false
        
        other as ToolWindowComponentId
        
        if (toolWindowId != other.toolWindowId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With a start of zero, the result is just the id's own hash: for id "a", 0*31 +
        // "a".hashCode().
        __r = __r*31 + toolWindowId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ToolWindowComponentId (")
        printer.indent {
            print("toolWindowId = "); toolWindowId.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Reuses print in single-line mode, so toString and print show the same field.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
