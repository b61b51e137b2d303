/*
 * Holds a pair of strings, fqn and path, that the companion marshaller serializes as two
 * consecutive strings. Equality and hashing cover both fields in declaration order. Printing lists
 * each field on its own line inside an indented block between the type name and a closing
 * parenthesis.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdSaveDiagramInfo (
    val fqn: String,
    val path: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdSaveDiagramInfo> {
        override val _type: KClass<RdSaveDiagramInfo> = RdSaveDiagramInfo::class
        
        /**
         * Field order is positional: fqn is read first and path second, mirroring write; since
         * both are strings, swapping the order on one side would compile and silently exchange the
         * two values.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSaveDiagramInfo  {
            val fqn = buffer.readString()
            val path = buffer.readString()
            return RdSaveDiagramInfo(fqn, path)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSaveDiagramInfo)  {
            buffer.writeString(value.fqn)
            buffer.writeString(value.path)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdSaveDiagramInfo
        
        if (fqn != other.fqn) return false
        if (path != other.path) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Standard 31-multiplier fold, giving 31*fqn.hashCode() + path.hashCode(), so exchanging
        // the two values generally changes the hash.
        var __r = 0
        __r = __r*31 + fqn.hashCode()
        __r = __r*31 + path.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdSaveDiagramInfo (")
        printer.indent { 
            print("fqn = "); fqn.print(printer); println()
            print("path = "); path.print(printer); println()
        }
        printer.print(")")
    }
}
