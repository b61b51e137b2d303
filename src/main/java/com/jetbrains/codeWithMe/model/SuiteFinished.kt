/*
 * Represents the end of a test suite node, carrying a name, an optional id and the execution id
 * passed up to NodeEvent. The companion marshaller writes and reads these three in the order name,
 * id, executionId. equals, hashCode and print all treat a null id as an ordinary value, so a suite
 * with no id only matches another suite with no id.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class SuiteFinished (
    name: String,
    id: String?,
    executionId: Long
) : NodeEvent(name, id, executionId) {
    //companion
    
    companion object : IMarshaller<SuiteFinished> {
        override val _type: KClass<SuiteFinished> = SuiteFinished::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SuiteFinished  {
            val name = buffer.readString()
            // readNullable undoes writeNullable, reading the string only when write recorded a
            // non-null id.
            val id = buffer.readNullable { buffer.readString() }
            val executionId = buffer.readLong()
            return SuiteFinished(name, id, executionId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SuiteFinished)  {
            buffer.writeString(value.name)
            // The lambda receives only a non-null id, so writeString is handed a String here.
            buffer.writeNullable(value.id) { buffer.writeString(it) }
            buffer.writeLong(value.executionId)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as SuiteFinished
        
        if (name != other.name) return false
        if (id != other.id) return false
        if (executionId != other.executionId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + name.hashCode()
        // A null id adds 0. For example, name "a" (97), a null id and executionId 1 give (97*31 +
        // 0)*31 + 1 = 93218.
        __r = __r*31 + if (id != null) id.hashCode() else 0
        __r = __r*31 + executionId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SuiteFinished (")
        printer.indent { 
            print("name = "); name.print(printer); println()
            print("id = "); id.print(printer); println()
            print("executionId = "); executionId.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
