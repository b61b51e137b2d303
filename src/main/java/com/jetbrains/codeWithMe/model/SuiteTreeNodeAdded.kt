/*
 * Defines an event value with six fields and its rd wire format. The base NodeEvent holds name, id
 * and executionId, and this class adds isSuite, locationUrl and parentId. The companion marshaller
 * writes those fields in a fixed order, and read has to consume them in exactly that order.
 * equals, hashCode and print each cover all six fields. toString renders through print. Adding,
 * removing or reordering a field therefore means changing read, write, equals, hashCode and print
 * together.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class SuiteTreeNodeAdded(
    val isSuite: Boolean,
    val locationUrl: String?,
    val parentId: String?,
    name: String,
    id: String?,
    executionId: Long
) : NodeEvent(
    name,
    id,
    executionId) {

    companion object : IMarshaller<SuiteTreeNodeAdded> {
        override val _type: KClass<SuiteTreeNodeAdded> = SuiteTreeNodeAdded::class
        
        // Wire order: base NodeEvent fields first, then own fields
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SuiteTreeNodeAdded {
            val name = buffer.readString()
            val id = buffer.readNullable { buffer.readString() }
            val executionId = buffer.readLong()
            val isSuite = buffer.readBool()
            val locationUrl = buffer.readNullable { buffer.readString() }
            val parentId = buffer.readNullable { buffer.readString() }
            // The arguments are reordered here. On the wire name, id and executionId come first,
            // but the constructor takes isSuite, locationUrl and parentId first, so passing them
            // in read order would not compile or would swap same-typed fields.
            return SuiteTreeNodeAdded(isSuite, locationUrl, parentId, name, id, executionId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SuiteTreeNodeAdded) {
            buffer.writeString(value.name)
            // Each nullable field goes through writeNullable and is matched by readNullable at the
            // same position in read. Using a plain writeString in one method but not the other
            // would shift every later field.
            buffer.writeNullable(value.id) { buffer.writeString(it) }
            buffer.writeLong(value.executionId)
            buffer.writeBool(value.isSuite)
            buffer.writeNullable(value.locationUrl) { buffer.writeString(it) }
            buffer.writeNullable(value.parentId) { buffer.writeString(it) }
        }
    }
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact classes means an instance of any subclass never equals this one, which
        // keeps equals symmetric.
        if (other == null || other::class != this::class) return false
        
        other as SuiteTreeNodeAdded
        
        if (isSuite != other.isSuite) return false
        if (locationUrl != other.locationUrl) return false
        if (parentId != other.parentId) return false
        if (name != other.name) return false
        if (id != other.id) return false
        if (executionId != other.executionId) return false
        
        return true
    }
    
    override fun hashCode(): Int {
        var __r = 0
        // The hash folds each field in with multiplier 31, and a null field adds 0 instead of
        // throwing. For example, with isSuite true (Boolean hash 1231) and locationUrl null, __r
        // goes from 1231 to 1231*31 = 38161.
        __r = __r * 31 + isSuite.hashCode()
        __r = __r * 31 + if (locationUrl != null) locationUrl.hashCode() else 0
        __r = __r * 31 + if (parentId != null) parentId.hashCode() else 0
        __r = __r * 31 + name.hashCode()
        __r = __r * 31 + if (id != null) id.hashCode() else 0
        __r = __r * 31 + executionId.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("SuiteTreeNodeAdded (")
        printer.indent {
            print("isSuite = "); isSuite.print(printer); println()
            print("locationUrl = "); locationUrl.print(printer); println()
            print("parentId = "); parentId.print(printer); println()
            print("name = "); name.print(printer); println()
            print("id = "); id.print(printer); println()
            print("executionId = "); executionId.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() : String {
        // A single-line printer lets toString reuse the same field layout as print.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
