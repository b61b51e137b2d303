/*
 * Carries a build-finished event, made of the shared BuildEventModel fields plus a
 * BuildResultKindModel outcome, with a companion marshaller for the rd wire format. write emits
 * buildId, id, a nullable parentId, eventTime and message, then the result as an Int ordinal. read
 * consumes them in that same order, so the two methods must always change together. equals,
 * hashCode and print all cover the same six fields, and toString reuses print.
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

class FinishBuildEventModel (
    val buildResult: BuildResultKindModel,
    buildId: Long,
    id: Long,
    parentId: Long?,
    eventTime: Long,
    message: String
) : BuildEventModel(buildId, id, parentId, eventTime, message)
{
    //companion
    
    companion object : IMarshaller<FinishBuildEventModel> {
        override val _type: KClass<FinishBuildEventModel> = FinishBuildEventModel::class
        
        /**
         * Fields are read in exactly the order write emits them, so buildResult is read last even
         * though it is the first constructor argument.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FinishBuildEventModel  {
            val buildId = buffer.readLong()
            val id = buffer.readLong()
            // parentId may be absent, so it goes through readNullable, which pairs with the
            // writeNullable call in write.
            val parentId = buffer.readNullable { buffer.readLong() }
            val eventTime = buffer.readLong()
            val message = buffer.readString()
            val buildResult = buffer.readEnum<BuildResultKindModel>()
            return FinishBuildEventModel(buildResult, buildId, id, parentId, eventTime, message)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FinishBuildEventModel)  {
            buffer.writeLong(value.buildId)
            buffer.writeLong(value.id)
            buffer.writeNullable(value.parentId) { buffer.writeLong(it) }
            buffer.writeLong(value.eventTime)
            buffer.writeString(value.message)
            // The enum travels as its ordinal, so reordering the BuildResultKindModel constants
            // changes the number sent for each result.
            buffer.writeInt(value.buildResult.ordinal)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Runtime classes must match exactly, so a FinishEventModel with identical field values
        // never equals this one.
        if (other == null || other::class != this::class) return false
        
        other as FinishBuildEventModel
        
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
        // Folds each field with multiplier 31, in the order equals checks them; a null parentId
        // contributes 0 through Kotlin's nullable hashCode.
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
        printer.println("FinishBuildEventModel (")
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
     * print renders into a single-line PrettyPrinter, so toString lists every field without
     * newlines.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
