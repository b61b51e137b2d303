/*
 * Defines an event value with two optional strings on top of the three NodeEvent fields, plus its
 * rd wire format. The companion marshaller writes name, id and executionId, then locationUrl and
 * parentId, and read consumes them in that order. equals, hashCode and print cover all five
 * fields, and toString renders through print. The layout is the node-added event's layout minus
 * its isSuite flag. Bytes written by one marshaller and read by the other would therefore misalign
 * right after executionId.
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

class SuiteTreeStarted(val locationUrl: String?, val parentId: String?, name: String, id: String?, executionId: Long) : NodeEvent(name, id, executionId) {
    
    companion object : IMarshaller<SuiteTreeStarted> {
        override val _type: KClass<SuiteTreeStarted> = SuiteTreeStarted::class
        
        // Wire order: base NodeEvent fields first, then own fields
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SuiteTreeStarted {
            val name = buffer.readString()
            val id = buffer.readNullable { buffer.readString() }
            val executionId = buffer.readLong()
            val locationUrl = buffer.readNullable { buffer.readString() }
            val parentId = buffer.readNullable { buffer.readString() }
            // The constructor takes locationUrl and parentId before the base fields, which is the
            // reverse of the order they were read.
            return SuiteTreeStarted(locationUrl, parentId, name, id, executionId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SuiteTreeStarted) {
            buffer.writeString(value.name)
            buffer.writeNullable(value.id) { buffer.writeString(it) }
            buffer.writeLong(value.executionId)
            // Both optional strings use writeNullable so that read can recover null. read must
            // call readNullable at these same positions.
            buffer.writeNullable(value.locationUrl) { buffer.writeString(it) }
            buffer.writeNullable(value.parentId) { buffer.writeString(it) }
        }
    }
    
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact-class comparison keeps equals symmetric, because a subclass instance is never
        // equal.
        if (other == null || other::class != this::class) return false
        
        other as SuiteTreeStarted
        
        if (locationUrl != other.locationUrl) return false
        if (parentId != other.parentId) return false
        if (name != other.name) return false
        if (id != other.id) return false
        if (executionId != other.executionId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Each field is folded in with multiplier 31, and nulls count as 0. For example, with
        // locationUrl and parentId both null, __r stays 0 until name is added, so such events hash
        // only by name, id and executionId.
        __r = __r * 31 + if (locationUrl != null) locationUrl.hashCode() else 0
        __r = __r * 31 + if (parentId != null) parentId.hashCode() else 0
        __r = __r * 31 + name.hashCode()
        __r = __r * 31 + if (id != null) id.hashCode() else 0
        __r = __r * 31 + executionId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SuiteTreeStarted (")
        printer.indent {
            print("locationUrl = "); locationUrl.print(printer); println()
            print("parentId = "); parentId.print(printer); println()
            print("name = "); name.print(printer); println()
            print("id = "); id.print(printer); println()
            print("executionId = "); executionId.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() : String {
        // A single-line printer lets toString reuse the multi-line print layout on one line.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
