/*
 * Carries a build start event and moves it over the rd protocol. The companion marshaller writes
 * five fields and reads them back in one fixed order: buildId, id, parentId, eventTime, then
 * message. Reading in any other order would misread every field after the first mismatch. The
 * equals, hashCode and print methods cover the same five fields, and toString renders print's
 * output on one line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class StartEventModel (
    buildId: Long,
    id: Long,
    parentId: Long?,
    eventTime: Long,
    message: String
) : BuildEventModel(
    buildId,
    id,
    parentId,
    eventTime,
    message
)
{
    /**
     * The companion object is itself the IMarshaller, so the class name can be passed wherever a
     * StartEventModel marshaller is expected.
     */
    companion object : IMarshaller<StartEventModel> {
        override val _type: KClass<StartEventModel> = StartEventModel::class
        
        @Suppress("LocalVariableName")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): StartEventModel  {
            val buildId = buffer.readLong()
            val id = buffer.readLong()
            // parentId goes through readNullable, which mirrors writeNullable on the write side,
            // so a missing parent comes back as null rather than as 0.
            val parentId = buffer.readNullable { buffer.readLong() }
            val eventTime = buffer.readLong()
            val message = buffer.readString()
            return StartEventModel(buildId, id, parentId, eventTime, message)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: StartEventModel)  {
            buffer.writeLong(value.buildId)
            buffer.writeLong(value.id)
            buffer.writeNullable(value.parentId) { buffer.writeLong(it) }
            buffer.writeLong(value.eventTime)
            buffer.writeString(value.message)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // This compares exact runtime classes instead of using an is check, so an instance of
        // another subclass of BuildEventModel never equals a StartEventModel, even when all fields
        // match.
        if (other == null || other::class != this::class) return false
        
        other as StartEventModel
        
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
        // A null parentId adds 0, the same as a parentId of 0L, because 0L.hashCode() is 0; equals
        // still tells the two apart.
        __r = __r*31 + (parentId?.hashCode() ?: 0)
        __r = __r*31 + eventTime.hashCode()
        __r = __r*31 + message.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("StartEventModel (")
        printer.indent {
            print("buildId = "); buildId.print(printer); println()
            print("id = "); id.print(printer); println()
            print("parentId = "); parentId.print(printer); println()
            print("eventTime = "); eventTime.print(printer); println()
            print("message = "); message.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * The singleLine printer folds the indented layout from print into a single line of text.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
