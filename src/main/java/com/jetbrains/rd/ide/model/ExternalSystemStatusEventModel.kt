/*
 * Serializes and compares another concrete kind of task execution event, built from the same three
 * fields as the start event. Its companion marshaller writes the event id, a nullable parent id
 * and the operation descriptor in that order, and read consumes them in the same order to rebuild
 * the object. Equality, hashing and pretty printing use those same fields, and toString sends
 * print through a single-line printer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ExternalSystemStatusEventModel (
    eventId: String,
    parentEventId: String?,
    description: OperationDescriptorModel
) : ExternalSystemTaskExecutionEventModel(eventId,parentEventId,description) {
    //companion

    companion object : IMarshaller<ExternalSystemStatusEventModel> {
        override val _type: KClass<ExternalSystemStatusEventModel> = ExternalSystemStatusEventModel::class

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ExternalSystemStatusEventModel  {
            val eventId_ = buffer.readString()
            val parentEventId_ = if (buffer.readBoolean()) buffer.readString() else null
            val description_ = OperationDescriptorModel.read(ctx, buffer)
            return ExternalSystemStatusEventModel(eventId_, parentEventId_, description_)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ExternalSystemStatusEventModel)  {
            buffer.writeString(value.eventId)
            buffer.writeNullable(value.parentEventId) {
                buffer.writeString(it)
            }
            OperationDescriptorModel.write(ctx, buffer, value.description)
        }


    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact-class check keeps this type unequal to the start event and any other subclass,
        // even when every field matches.
        if (other == null || this::class != other::class) return false
        other as ExternalSystemStatusEventModel

        if (eventId != other.eventId) return false
        if (parentEventId != other.parentEventId) return false
        if (description != other.description) return false

        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + eventId.hashCode()
        // Null parent ids hash as 0. With an eventId hash of 2, a null parent and a description
        // hash of 5, the result is 2*31*31 + 5 = 1927.
        __r = __r*31 + if (parentEventId != null) parentEventId.hashCode() else 0
        __r = __r*31 + description.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ExternalSystemStatusEventModel (")
        printer.indent {
            print("eventId = "); eventId.print(printer); println()
            print("parentEventId = "); parentEventId.print(printer); println()
            print("description = "); description.print(printer); println()
        }
        printer.print(")")
    }

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
