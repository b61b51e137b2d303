/*
 * Describes a GotoKey that is identified only by a contributorId string. The marshaller writes
 * just that string, and equals and hashCode compare only it. toString passes a single-line printer
 * to print.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.reflect.KClass

class GotoIdKey(
    val contributorId: String
) : GotoKey() {
    //companion
    
    companion object : IMarshaller<GotoIdKey> {
        override val _type: KClass<GotoIdKey> = GotoIdKey::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): GotoIdKey  {
            // No id is read here, so two keys with the same contributorId decode to equal values.
            val contributorId = buffer.readString()
            val res = GotoIdKey(
                contributorId
            )
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: GotoIdKey)  {
            buffer.writeString(value.contributorId)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // An exact class comparison is used, so an instance of any other class, even a subclass,
        // is never equal.
        if (other == null || other::class != this::class) return false
        
        other as GotoIdKey
        
        if (contributorId != other.contributorId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With one field, the result equals contributorId.hashCode(): 0*31 + h = h.
        __r = __r*31 + contributorId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("GotoIdKey (")
        printer.indent {
            print("contributorId = "); contributorId.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString(): String  {
        // A single-line printer makes toString give the same fields as print, on one line.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
