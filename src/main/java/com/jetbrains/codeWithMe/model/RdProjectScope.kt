/*
 * Describes a named project scope with an optional color name and an optional integer color, and
 * converts it to and from an rd buffer. The companion marshaller writes the name, then each
 * nullable field through writeNullable, and read mirrors that sequence with readNullable. Fields
 * are positional, so reordering one side without the other misreads every later field. Equality,
 * hashing and printing cover all three fields.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdProjectScope (
    val name: String,
    val colorName: String?,
    val color: Int?
) : IPrintable {
    
    companion object : IMarshaller<RdProjectScope> {
        override val _type: KClass<RdProjectScope> = RdProjectScope::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdProjectScope  {
            val name = buffer.readString()
            // Each readNullable here pairs with the writeNullable at the same position in write.
            // The lambda runs only for a value that was written as present.
            val colorName = buffer.readNullable { buffer.readString() }
            val color = buffer.readNullable { buffer.readInt() }
            return RdProjectScope(name, colorName, color)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdProjectScope)  {
            buffer.writeString(value.name)
            buffer.writeNullable(value.colorName) { buffer.writeString(it) }
            // The color writer is an RdProjectScopeWriteColor built over this buffer. Whatever it
            // emits has to be readable by readInt in read above.
            buffer.writeNullable(value.color, RdProjectScopeWriteColor(buffer))
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact runtime classes means a subclass instance is never equal to this one.
        if (other == null || other::class != this::class) return false
        
        other as RdProjectScope
        
        if (name != other.name) return false
        if (colorName != other.colorName) return false
        if (color != other.color) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + name.hashCode()
        // Null fields contribute 0. With both colorName and color null, the hash is
        // name.hashCode() * 961.
        __r = __r*31 + (colorName?.hashCode() ?: 0)
        __r = __r*31 + (color?.hashCode() ?: 0)
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdProjectScope (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("colorName = "); colorName.print(printer); println()
            print("color = "); color.print(printer); println()
        }
        printer.print(")")
    }
}
