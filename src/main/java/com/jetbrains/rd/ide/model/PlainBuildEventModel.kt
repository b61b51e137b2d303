/*
 * Defines a build event that carries a plain message. The companion marshaller writes buildId, id,
 * an optional parentId, eventTime and message in that fixed order, and reads them back in the same
 * order. Equality, hashing and printing cover those same five fields, all passed up to
 * BuildEventModel. If a field is added or reordered, read and write must change together, or a
 * stream made by one side will be misread by the other.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class PlainBuildEventModel : BuildEventModel {
    companion object : IMarshaller<PlainBuildEventModel> {
        override val _type: KClass<PlainBuildEventModel> = PlainBuildEventModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): PlainBuildEventModel  {
            val buildId = buffer.readLong()
            val id = buffer.readLong()
            // A boolean flag comes first: true means a long follows, and false gives a null
            // parentId. This mirrors writeNullable in write.
            val parentId = if (buffer.readBoolean()) buffer.readLong() else null
            val eventTime = buffer.readLong()
            val message = buffer.readString()
            return PlainBuildEventModel(buildId, id, parentId, eventTime, message)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: PlainBuildEventModel)  {
            buffer.writeLong(value.buildId)
            buffer.writeLong(value.id)
            // Writes the presence flag and then, only when the value is non-null, the long. A null
            // parentId costs just the flag.
            buffer.writeNullable(value.parentId) { buffer.writeLong(it) }
            buffer.writeLong(value.eventTime)
            buffer.writeString(value.message)
        }
        
    }
    constructor(
        buildId: Long,
        id: Long,
        parentId: Long?,
        eventTime: Long,
        message: String
    ) : super(buildId, id, parentId, eventTime, message)
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares exact runtime classes rather than using an is-check, so a subclass instance
        // never equals this class.
        if (other == null || other::class != this::class) return false
        
        other as PlainBuildEventModel
        
        if (buildId != other.buildId) return false
        if (id != other.id) return false
        if (parentId != other.parentId) return false
        if (eventTime != other.eventTime) return false
        if (message != other.message) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + buildId.hashCode()
        __r = __r*31 + id.hashCode()
        // hashCode on a null Long? resolves to Kotlin's nullable extension, which gives 0. For
        // example, buildId=0, id=0 and a null parentId give 0 at this point.
        __r = __r*31 + parentId.hashCode()
        __r = __r*31 + eventTime.hashCode()
        __r = __r*31 + message.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("PlainBuildEventModel (")
        printer.indent {
            print("buildId = "); buildId.print(printer); println()
            print("id = "); id.print(printer); println()
            print("parentId = "); parentId.print(printer); println()
            print("eventTime = "); eventTime.print(printer); println()
            print("message = "); message.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() : String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
