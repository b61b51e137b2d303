/*
 * Defines one concrete task execution event and its binary marshaller. The companion reads and
 * writes the three inherited fields in a fixed order: event id, an optional parent id, then the
 * operation descriptor, whose encoding is delegated to OperationDescriptorModel. Equality, hashing
 * and pretty printing cover the same three fields, and toString renders the print output on a
 * single line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ExternalSystemStartEventModel (
    eventId: String,
    parentEventId: String?,
    description: OperationDescriptorModel,
    ) : ExternalSystemTaskExecutionEventModel(eventId,parentEventId,description) {
    //companion

    companion object : IMarshaller<ExternalSystemStartEventModel> {
        override val _type: KClass<ExternalSystemStartEventModel> = ExternalSystemStartEventModel::class

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ExternalSystemStartEventModel  {
            val eventId_ = buffer.readString()
            val parentEventId_ = if (buffer.readBoolean()) buffer.readString() else null
            val description_ = OperationDescriptorModel.read(ctx, buffer)
            return ExternalSystemStartEventModel(eventId_, parentEventId_, description_)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ExternalSystemStartEventModel)  {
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
        // Comparing runtime classes means this type is never equal to another subclass of the
        // base, such as the status event, even when all three fields match.
        if (other == null || this::class != other::class) return false
        other as ExternalSystemStartEventModel

        if (eventId != other.eventId) return false
        if (parentEventId != other.parentEventId) return false
        if (description != other.description) return false

        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + eventId.hashCode()
        // A null parent id contributes 0. With an event id hash h, a null parent and a description
        // hash d, the steps give h, then 31h, then 961h + d.
        __r = __r*31 + if (parentEventId != null) parentEventId.hashCode() else 0
        __r = __r*31 + description.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ExternalSystemStartEventModel (")
        printer.indent {
            print("eventId = "); eventId.print(printer); println()
            print("parentEventId = "); parentEventId.print(printer); println()
            print("description = "); description.print(printer); println()
        }
        printer.print(")")
    }

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
