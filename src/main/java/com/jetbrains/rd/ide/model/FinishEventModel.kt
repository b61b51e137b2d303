/*
 * Describes a finish event with the same six fields and the same wire layout as
 * FinishBuildEventModel, and its companion marshaller converts it to and from an rd buffer. The
 * result kind is appended after the base BuildEventModel fields, both when writing and when
 * reading. Equality is field-by-field but also requires the exact class, and hashCode follows the
 * same field order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class FinishEventModel (
    val buildResult: BuildResultKindModel,
    buildId: Long,
    id: Long,
    parentId: Long?,
    eventTime: Long,
    message: String
) : BuildEventModel(buildId, id, parentId, eventTime, message)
{
    //companion
    
    companion object : IMarshaller<FinishEventModel> {
        override val _type: KClass<FinishEventModel> = FinishEventModel::class
        
        /**
         * Fields are read back in the same sequence write produces; swapping any two reads would
         * misalign every later value in the buffer.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FinishEventModel  {
            val buildId = buffer.readLong()
            val id = buffer.readLong()
            // readNullable handles the optional parentId that writeNullable produced, so a root
            // event without a parent round-trips as null.
            val parentId = buffer.readNullable { buffer.readLong() }
            val eventTime = buffer.readLong()
            val message = buffer.readString()
            val buildResult = buffer.readEnum<BuildResultKindModel>()
            return FinishEventModel(buildResult, buildId, id, parentId, eventTime, message)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FinishEventModel)  {
            buffer.writeLong(value.buildId)
            buffer.writeLong(value.id)
            buffer.writeNullable(value.parentId) { buffer.writeLong(it) }
            buffer.writeLong(value.eventTime)
            buffer.writeString(value.message)
            // The result is written as a plain Int ordinal, which readEnum on the reading side
            // converts back into a BuildResultKindModel constant.
            buffer.writeInt(value.buildResult.ordinal)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing the runtime classes keeps a FinishBuildEventModel from ever equalling this
        // type, even when all field values match.
        if (other == null || other::class != this::class) return false
        
        other as FinishEventModel
        
        if (buildResult != other.buildResult) return false
        if (buildId != other.buildId) return false
        if (id != other.id) return false
        if (parentId != other.parentId) return false
        if (eventTime != other.eventTime) return false
        if (message != other.message) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Starting from 0, each step computes previous times 31 plus the field hash, e.g. 0*31 +
        // buildResult.hashCode() first; a null parentId adds 0.
        var __r = 0
        __r = __r*31 + buildResult.hashCode()
        __r = __r*31 + buildId.hashCode()
        __r = __r*31 + id.hashCode()
        __r = __r*31 + parentId.hashCode()
        __r = __r*31 + eventTime.hashCode()
        __r = __r*31 + message.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FinishEventModel (")
        printer.indent {
            print("buildResult = "); buildResult.print(printer); println()
            print("buildId = "); buildId.print(printer); println()
            print("id = "); id.print(printer); println()
            print("parentId = "); parentId.print(printer); println()
            print("eventTime = "); eventTime.print(printer); println()
            print("message = "); message.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Builds the string by running print against a single-line PrettyPrinter, so its output always
     * shows all six fields.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
