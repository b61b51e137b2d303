/*
 * Carries a flag and a scope description across the rd protocol, encoded as one boolean followed
 * by the scope's own encoding. The companion object is the marshaller, and read must consume
 * fields in exactly the order write emits them, because the buffer holds no field names. Equality,
 * hashing and printing cover both fields.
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

data class RdIncludeTransitive (
    val enabled: Boolean,
    val scopeInfo: RdScopeInfo
) : IPrintable {
    companion object : IMarshaller<RdIncludeTransitive> {
        override val _type: KClass<RdIncludeTransitive> = RdIncludeTransitive::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdIncludeTransitive  {
            // The boolean comes first on the wire, and swapping this read with the scope read
            // would misparse every byte that follows.
            val enabled = buffer.readBool()
            val scopeInfo = RdScopeInfo.read(ctx, buffer)
            return RdIncludeTransitive(enabled, scopeInfo)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdIncludeTransitive) {
            buffer.writeBool(value.enabled)
            RdScopeInfo.write(ctx, buffer, value.scopeInfo)
        }
    }
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        
        other as RdIncludeTransitive
        
        if (enabled != other.enabled) return false
        if (scopeInfo != other.scopeInfo) return false
        
        return true
    }
    
    override fun hashCode(): Int {
        var __r = 0
        // With the JVM Boolean hash (1231 for true), enabled = true gives 0*31 + 1231 = 1231 here,
        // and the next line turns that into 38161 plus the scope's hash.
        __r = __r*31 + enabled.hashCode()
        __r = __r*31 + scopeInfo.hashCode()
        return __r
    }
    
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdIncludeTransitive (")
        printer.indent {
            print("enabled = "); enabled.print(printer); println()
            print("scopeInfo = "); scopeInfo.print(printer); println()
        }
        printer.print(")")
    }
}
