/*
 * Holds one tree item id and one focus flag as an immutable value that the rd protocol can send.
 * The companion marshaller writes the Int and then the Boolean, and reads them back in that same
 * order. Equality and hashing both use the two fields, and print renders the value as an indented,
 * multi-line block.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdTypeHierarchyTreeNavigateArgs (
    val itemId: Int,
    val requestFocus: Boolean
    ) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdTypeHierarchyTreeNavigateArgs> {
        override val _type: KClass<RdTypeHierarchyTreeNavigateArgs> = RdTypeHierarchyTreeNavigateArgs::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTypeHierarchyTreeNavigateArgs  {
            // The reads must follow the order that write uses: the Int first, then the Boolean.
            // Swapping either side would misread every byte after it.
            val itemId = buffer.readInt()
            val requestFocus = buffer.readBool()
            return RdTypeHierarchyTreeNavigateArgs(itemId, requestFocus)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTypeHierarchyTreeNavigateArgs)  {
            buffer.writeInt(value.itemId)
            buffer.writeBool(value.requestFocus)
        }
    }
    //fields
    //initializer
    //secondary constructor
    //equals trivial
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The runtime classes must match exactly, so an object of any other class is never equal,
        // even when it has the same field values.
        if (other == null || other::class != this::class) return false
        
        other as RdTypeHierarchyTreeNavigateArgs
        
        if (itemId != other.itemId) return false
        if (requestFocus != other.requestFocus) return false
        
        return true
    }
    //hash code trivial
    override fun hashCode(): Int  {
        var __r = 0
        // Kotlin's Boolean hashes as 1231 for true and 1237 for false. For example, itemId 5 with
        // requestFocus false gives (0*31+5)*31+1237 = 1392.
        __r = __r*31 + itemId.hashCode()
        __r = __r*31 + requestFocus.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdTypeHierarchyTreeNavigateArgs (")
        printer.indent {
            print("itemId = "); itemId.print(printer); println()
            print("requestFocus = "); requestFocus.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    //contexts
}
