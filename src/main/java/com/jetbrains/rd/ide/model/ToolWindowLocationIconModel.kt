/*
 * Describes an icon by naming the tool window whose location it shows, as an IconModel subtype
 * sent over an rd protocol. Its companion marshaller encodes the whole object as the single
 * toolWindowId string. read and write have to stay mirrored or the other side would misread the
 * buffer. Equality, hash and printed form are derived from that one string.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

class ToolWindowLocationIconModel (
    val toolWindowId: kotlin.String
) : IconModel() {
    
    
    companion object : IMarshaller<ToolWindowLocationIconModel> {
        override val _type: kotlin.reflect.KClass<ToolWindowLocationIconModel> = ToolWindowLocationIconModel::class
        
        /**
         * The buffer holds only the id string, so nothing else needs reading before construction.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ToolWindowLocationIconModel  {
            val toolWindowId = buffer.readString()
            return ToolWindowLocationIconModel(toolWindowId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ToolWindowLocationIconModel) {
            buffer.writeString(value.toolWindowId)
        }
        
        
    }
    
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // A differing runtime class makes the objects unequal even when their ids match.
        if (other == null || other::class != this::class) return false
        
        other as ToolWindowLocationIconModel
        
        if (toolWindowId != other.toolWindowId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // One field means the hash comes out equal to toolWindowId.hashCode().
        __r = __r*31 + toolWindowId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ToolWindowLocationIconModel (")
        printer.indent {
            print("toolWindowId = "); toolWindowId.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Builds a single-line printer and fills it through print.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
