/*
 * Wraps a single tab name string, which is written and read as one string. Equality requires the
 * exact same class and an equal name, and the hash reduces to the name's own hash.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdContentTabName (
    val name: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdContentTabName> {
        override val _type: KClass<RdContentTabName> = RdContentTabName::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdContentTabName  {
            val name = buffer.readString()
            return RdContentTabName(name)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdContentTabName)  {
            buffer.writeString(value.name)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Because classes are compared exactly, a subclass instance is never equal, even with the
        // same name.
        if (other == null || other::class != this::class) return false
        
        other as RdContentTabName
        
        if (name != other.name) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from zero, 0*31 + h leaves h, so a name whose hash is 7 gives 7.
        __r = __r*31 + name.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdContentTabName (")
        printer.indent {
            // The name goes on its own indented line between the header and the closing
            // parenthesis.
            print("name = "); name.print(printer); println()
        }
        printer.print(")")
    }
}
