/*
 * Pairs an fqn string with a list of ints called scope, which the companion marshaller writes as
 * the string followed by the list. The list's elements are written and read one Int at a time by
 * the lambdas passed to writeList and readList. Equality and hashing delegate to the list's
 * structural equals and hashCode. Two instances are therefore equal when their fqn matches and
 * their scope holds the same ints in the same order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdScopeInfo (
    val fqn: String,
    val scope: List<Int>
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdScopeInfo> {
        override val _type: KClass<RdScopeInfo> = RdScopeInfo::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdScopeInfo  {
            val fqn = buffer.readString()
            // Each lambda call reads exactly one element; a change of element type has to be made
            // in both this lambda and the one in write.
            val scope = buffer.readList { buffer.readInt() }
            return RdScopeInfo(fqn, scope)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdScopeInfo)  {
            buffer.writeString(value.fqn)
            buffer.writeList(value.scope) { v -> buffer.writeInt(v)}
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdScopeInfo
        
        if (fqn != other.fqn) return false
        if (scope != other.scope) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + fqn.hashCode()
        // List hashing depends on element order: scope [1, 2] contributes (31+1)*31+2 = 994, while
        // [2, 1] contributes (31+2)*31+1 = 1024.
        __r = __r*31 + scope.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdScopeInfo (")
        printer.indent { 
            print("fqn = "); fqn.print(printer); println()
            print("scope = "); scope.print(printer); println()
        }
        printer.print(")")
    }
}
