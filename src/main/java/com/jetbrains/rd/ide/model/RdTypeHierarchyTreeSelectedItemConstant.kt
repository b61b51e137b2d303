/*
 * Describes a data constant with a session id, a TypeHierarchyViewStyle and an item id. Its
 * companion marshaller moves these fields through an rd buffer in a fixed order: Int, enum, Int.
 * Equality and hashing cover all three fields. toString sends print through a single-line
 * PrettyPrinter, so the two methods always show the same fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdTypeHierarchyTreeSelectedItemConstant (
    val sessionId: Int,
    val viewStyle: TypeHierarchyViewStyle,
    val itemId: Int
    ) : RdDataConstant() {
    //companion
    
    companion object : IMarshaller<RdTypeHierarchyTreeSelectedItemConstant> {
        override val _type: KClass<RdTypeHierarchyTreeSelectedItemConstant> = RdTypeHierarchyTreeSelectedItemConstant::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTypeHierarchyTreeSelectedItemConstant  {
            val sessionId = buffer.readInt()
            // The enum sits between the two Ints, just as in write. Any new field has to go into
            // read and write at the same position.
            val viewStyle = buffer.readEnum<TypeHierarchyViewStyle>()
            val itemId = buffer.readInt()
            return RdTypeHierarchyTreeSelectedItemConstant(sessionId, viewStyle, itemId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTypeHierarchyTreeSelectedItemConstant)  {
            buffer.writeInt(value.sessionId)
            buffer.writeEnum(value.viewStyle)
            buffer.writeInt(value.itemId)
        }
    }
    //fields
    //initializer
    //secondary constructor
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The other object must have this exact runtime class. An instance of another
        // RdDataConstant subclass is never equal, even with the same field values.
        if (other == null || other::class != this::class) return false
        
        other as RdTypeHierarchyTreeSelectedItemConstant
        
        if (sessionId != other.sessionId) return false
        if (viewStyle != other.viewStyle) return false
        if (itemId != other.itemId) return false
        
        return true
    }
    //hash code trivial
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + sessionId.hashCode()
        // A JVM enum's hashCode comes from object identity, so this hash can change between
        // processes. Equal objects still hash the same within one run.
        __r = __r*31 + viewStyle.hashCode()
        __r = __r*31 + itemId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdTypeHierarchyTreeSelectedItemConstant (")
        printer.indent {
            print("sessionId = "); sessionId.print(printer); println()
            print("viewStyle = "); viewStyle.print(printer); println()
            print("itemId = "); itemId.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String {
        // toString reuses print with a single-line printer, so a field added to print also appears
        // in toString.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
    //deepClone
    //contexts
}
