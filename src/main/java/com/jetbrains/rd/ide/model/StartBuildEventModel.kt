/*
 * Carries a build-start event: a build descriptor and an optional console text control on top of
 * the base event's ids, time and message. The companion marshaller reads and writes fields in one
 * fixed order, with the base event fields first and the two own fields last, even though the
 * constructor takes the own fields first. Equality, hashing and printing cover all seven fields,
 * and toString renders print on a single line.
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

class StartBuildEventModel (
    val buildDescriptor: BuildDescriptorModel,
    val consoleTextControlId: TextControlId?,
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
) {
    //companion
    
    companion object : IMarshaller<StartBuildEventModel> {
        override val _type: KClass<StartBuildEventModel> = StartBuildEventModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): StartBuildEventModel  {
            // The read order must mirror write exactly: buildId, id, parentId, eventTime, message,
            // buildDescriptor, consoleTextControlId. Swapping any two misreads every later field.
            val buildId = buffer.readLong()
            val id = buffer.readLong()
            // A true flag means a long follows, and false yields a null parentId. This flag has to
            // match the presence marker that writeNullable emits on the write side.
            @Suppress("RemoveRedundantQualifierName") val parentId = if (buffer.readBoolean()) {buffer.readLong()} else {null}
            val eventTime = buffer.readLong()
            val message = buffer.readString()
            val buildDescriptor = BuildDescriptorModel.read(ctx, buffer)
            val consoleTextControlId = buffer.readNullable{ TextControlId.read(ctx, buffer) }
            return StartBuildEventModel(buildDescriptor, consoleTextControlId, buildId, id, parentId, eventTime, message)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: StartBuildEventModel)  {
            buffer.writeLong(value.buildId)
            buffer.writeLong(value.id)
            buffer.writeNullable<Long>(value.parentId,  { buffer.writeLong(it) } )
            buffer.writeLong(value.eventTime)
            buffer.writeString(value.message)
            BuildDescriptorModel.write(ctx, buffer, value.buildDescriptor)
            buffer.writeNullable(value.consoleTextControlId) { TextControlId.write(ctx, buffer, it) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Requires the exact same runtime class, so an instance never equals an object of a
        // subclass, even when all fields match.
        if (other == null || other::class != this::class) return false
        
        other as StartBuildEventModel
        
        if (buildDescriptor != other.buildDescriptor) return false
        if (consoleTextControlId != other.consoleTextControlId) return false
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
        __r = __r*31 + buildDescriptor.hashCode()
        // A null field adds 0. Example: with a null consoleTextControlId and a buildDescriptor
        // hash of 2, __r is 2 after the previous step and 2*31 + 0 = 62 after this one. Int
        // arithmetic wraps on overflow.
        __r = __r*31 + if (consoleTextControlId != null) consoleTextControlId.hashCode() else 0
        __r = __r*31 + buildId.hashCode()
        __r = __r*31 + id.hashCode()
        __r = __r*31 + (if (parentId != null) parentId.hashCode() else 0)
        __r = __r*31 + eventTime.hashCode()
        __r = __r*31 + message.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("StartBuildEventModel (")
        printer.indent {
            print("buildDescriptor = "); buildDescriptor.print(printer); println()
            print("consoleTextControlId = "); consoleTextControlId.print(printer); println()
            print("buildId = "); buildId.print(printer); println()
            print("id = "); id.print(printer); println()
            print("parentId = "); parentId.print(printer); println()
            print("eventTime = "); eventTime.print(printer); println()
            print("message = "); message.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Builds the text by running print into a PrettyPrinter set to singleLine, so the indented
     * field block comes out on one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
