/*
 * Carries one progress update of a build event over the rd protocol: a total, the current progress
 * and a unit string, added to the base event fields passed to BuildEventModel. The companion
 * object is the marshaller. Its read and write must handle the same fields in the same order, with
 * the base fields first and the three progress fields last, so each side can decode the other's
 * bytes. equals, hashCode and print all cover the eight fields, and toString goes through print.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ProgressBuildEventModel (
    val total: Long,
    val progress: Long,
    val unit: String,
    buildId: Long,
    id: Long,
    parentId: Long?,
    eventTime: Long,
    message: String
) : BuildEventModel(buildId, id, parentId, eventTime, message)
{
    companion object : IMarshaller<ProgressBuildEventModel> {
        override val _type: KClass<ProgressBuildEventModel> = ProgressBuildEventModel::class
        
        /**
         * Reads the fields in wire order, which differs from the constructor's parameter order, so
         * the final call puts them back in constructor order; swapping two reads of the same type
         * would silently mix up the values rather than fail.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ProgressBuildEventModel  {
            val buildId = buffer.readLong()
            val id = buffer.readLong()
            // A false flag means there is no parent and yields null; on true, the next long is the
            // parent id.
            val parentId = if (buffer.readBoolean()) buffer.readLong() else null
            val eventTime = buffer.readLong()
            val message = buffer.readString()
            val total = buffer.readLong()
            val progress = buffer.readLong()
            val unit = buffer.readString()
            return ProgressBuildEventModel(total, progress, unit, buildId, id, parentId, eventTime, message)
            
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ProgressBuildEventModel)  {
            buffer.writeLong(value.buildId)
            buffer.writeLong(value.id)
            // Pairs with the flag check in read, so that parentId is the only field whose presence
            // varies on the wire.
            buffer.writeNullable(value.parentId) { buffer.writeLong(it) }
            buffer.writeLong(value.eventTime)
            buffer.writeString(value.message)
            buffer.writeLong(value.total)
            buffer.writeLong(value.progress)
            buffer.writeString(value.unit)
        }
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact classes means an instance of a subclass never equals one of this class,
        // even when every field matches.
        if (other == null || this::class != other::class) return false
        
        other as ProgressBuildEventModel
        
        if (total != other.total) return false
        if (progress != other.progress) return false
        if (unit != other.unit) return false
        if (buildId != other.buildId) return false
        if (id != other.id) return false
        if (parentId != other.parentId) return false
        if (eventTime != other.eventTime) return false
        if (message != other.message) return false
        
        return true
    }
    override fun hashCode(): Int  {
        // Each step multiplies by 31 and adds one field's hash, so field order matters: with total
        // 1 and progress 2, the value is 1 after the first step and 33 after the second; a null
        // parentId adds 0.
        var __r = 0
        __r = __r*31 + total.hashCode()
        __r = __r*31 + progress.hashCode()
        __r = __r*31 + unit.hashCode()
        __r = __r*31 + buildId.hashCode()
        __r = __r*31 + id.hashCode()
        __r = __r*31 + (parentId?.hashCode() ?: 0)
        __r = __r*31 + eventTime.hashCode()
        __r = __r*31 + message.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("ProgressBuildEventModel (")
        printer.indent {
            print("total = "); total.print(printer); println()
            print("progress = "); progress.print(printer); println()
            print("unit = "); unit.print(printer); println()
            print("buildId = "); buildId.print(printer); println()
            print("id = "); id.print(printer); println()
            print("parentId = "); parentId.print(printer); println()
            print("eventTime = "); eventTime.print(printer); println()
            print("message = "); message.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        // singleLine keeps the nested print output on one line, so toString gives a compact form
        // of all eight fields.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
