/*
 * Carries one output event of a build, adding a stdOut flag to the fields inherited from
 * BuildEventModel, and moves it over the rd protocol through the companion marshaller. The
 * companion's read and write must visit the fields in the same order: the inherited fields first,
 * parentId as a presence flag plus a long, and stdOut last, even though stdOut is the first
 * constructor argument. equals, hashCode and print cover all six fields, and toString reuses print
 * on a single-line PrettyPrinter.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

// ---@formatter:off


class OutputBuildEventModel (
    val stdOut: Boolean,
    buildId: Long,
    id: Long,
    parentId: Long?,
    eventTime: Long,
    message: String
) : BuildEventModel (
    buildId,
    id,
    parentId,
    eventTime,
    message
) {
    //companion
    
    companion object : IMarshaller<OutputBuildEventModel> {
        override val _type: KClass<OutputBuildEventModel> = OutputBuildEventModel::class
        
        /**
         * Reads the fields in exactly the order write emits them; reading stdOut anywhere but last
         * would misalign every value after it.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): OutputBuildEventModel  {
            val buildId = buffer.readLong()
            val id = buffer.readLong()
            // A nullable long arrives as a boolean presence flag, followed by the long only when
            // the flag is true, matching the form writeNullable produces in write.
            val parentId = if (buffer.readBoolean()) buffer.readLong() else null
            val eventTime = buffer.readLong()
            val message = buffer.readString()
            val stdOut = buffer.readBool()
            return OutputBuildEventModel(stdOut, buildId, id, parentId, eventTime, message)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: OutputBuildEventModel)  {
            buffer.writeLong(value.buildId)
            buffer.writeLong(value.id)
            // Produces the flag-then-value form that the parentId step in read expects.
            buffer.writeNullable(value.parentId) { buffer.writeLong(it) }
            buffer.writeLong(value.eventTime)
            buffer.writeString(value.message)
            buffer.writeBool(value.stdOut)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares exact runtime classes, so an OutputBuildEventModel is never equal to a
        // BuildEventModel or a subclass instance that has the same field values.
        if (other == null || other::class != this::class) return false
        
        other as OutputBuildEventModel
        
        // Fields are compared in the same order hashCode folds them, so equal objects always yield
        // equal hashes.
        if (stdOut != other.stdOut) return false
        if (buildId != other.buildId) return false
        if (id != other.id) return false
        if (parentId != other.parentId) return false
        if (eventTime != other.eventTime) return false
        if (message != other.message) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Starts at 0 and multiplies by 31 before adding each field; a null parentId contributes
        // 0, consistent with equals treating two null parentIds as equal.
        __r = __r*31 + stdOut.hashCode()
        __r = __r*31 + buildId.hashCode()
        __r = __r*31 + id.hashCode()
        __r = __r*31 + if (parentId != null) parentId.hashCode() else 0
        __r = __r*31 + eventTime.hashCode()
        __r = __r*31 + message.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("OutputBuildEventModel (")
        printer.indent {
            print("stdOut = "); stdOut.print(printer); println()
            print("buildId = "); buildId.print(printer); println()
            print("id = "); id.print(printer); println()
            print("parentId = "); parentId.print(printer); println()
            print("eventTime = "); eventTime.print(printer); println()
            print("message = "); message.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Gives the same text as print, but collapsed onto one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
