/*
 * ToolWindowActionContext is a PromotedActionContext that holds only a tool window id. Its
 * companion marshaller writes and reads that id as one string, and equality, hashing and printing
 * depend on the id alone.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ToolWindowActionContext (
     val toolWindowId: String
) : PromotedActionContext() {
    //companion
    
    companion object : IMarshaller<ToolWindowActionContext> {
        override val _type: KClass<com.jetbrains.rd.ide.model.ToolWindowActionContext> = com.jetbrains.rd.ide.model.ToolWindowActionContext::class
        
        /**
         * read consumes exactly the one string that write emits, so any change to the payload has
         * to be made in both methods together.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): com.jetbrains.rd.ide.model.ToolWindowActionContext  {
            val toolWindowId = buffer.readString()
            return ToolWindowActionContext(toolWindowId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: com.jetbrains.rd.ide.model.ToolWindowActionContext)  {
            buffer.writeString(value.toolWindowId)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact class check means an instance of another PromotedActionContext subtype is
        // never equal to this one, even if it has a matching id.
        if (other == null || other::class != this::class) return false
        
        other as com.jetbrains.rd.ide.model.ToolWindowActionContext
        
        if (toolWindowId != other.toolWindowId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from 0, the result is 0*31 + toolWindowId.hashCode(), which is simply the id's
        // own hash.
        __r = __r*31 + toolWindowId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ToolWindowActionContext (")
        printer.indent {
            print("toolWindowId = "); toolWindowId.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * toString prints through the same print method in single-line mode, producing the class name
     * with its toolWindowId field.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
