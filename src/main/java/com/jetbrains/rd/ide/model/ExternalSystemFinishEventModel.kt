/*
 * Carries the finish of an external system task event over the rd protocol: the outcome, plus the
 * id, optional parent id and descriptor that it passes to its base event model. The companion
 * marshaller writes and reads the fields in one fixed order. Equals, hashCode and the pretty
 * printer compare, hash and describe instances by their field values.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/*
 * model [ExternalSystemFinishEventModel]
 *   field [result] : [OperationResultModel]
 *   field [eventId] : [String]
 *   field [parentEventId] : [String]?
 *   field [description] : [OperationDescriptorModel]
 */
class ExternalSystemFinishEventModel (
    val result: OperationResultModel,
    eventId: String,
    parentEventId: String?,
    description: OperationDescriptorModel,
) : ExternalSystemTaskExecutionEventModel(
    eventId,
    parentEventId,
    description,
) {
    /**
     * Wire order is eventId, a parent presence flag with its value, description, then result. Read
     * and write must list fields in the same order, or every later field is decoded from the wrong
     * bytes.
     */
    companion object : IMarshaller<ExternalSystemFinishEventModel> {
        override val _type: KClass<ExternalSystemFinishEventModel> = ExternalSystemFinishEventModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ExternalSystemFinishEventModel  {
            val eventId = buffer.readString()
            val parentEventId = if (buffer.readBoolean()) buffer.readString() else null
            val description = OperationDescriptorModel.read(ctx, buffer)
            // Result comes last on the wire though it is the first constructor argument, so the
            // locals are reordered when the instance is built.
            val result = buffer.readEnum<OperationResultModel>()
            return ExternalSystemFinishEventModel(result, eventId, parentEventId, description)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ExternalSystemFinishEventModel)  {
            buffer.writeString(value.eventId)
            buffer.writeNullable(value.parentEventId) { buffer.writeString(it) }
            OperationDescriptorModel.write(ctx, buffer, value.description)
            buffer.writeEnum(value.result)
        }
    }
    
    
    
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact class comparison means an instance never equals an object of another class,
        // even one with identical fields.
        if (other == null || this::class != other::class) return false
        
        other as ExternalSystemFinishEventModel
        
        if (result != other.result) return false
        if (eventId != other.eventId) return false
        if (parentEventId != other.parentEventId) return false
        if (description != other.description) return false
        
        return true
    }
    
    override fun hashCode(): Int  {
        // Fields are folded in the same order equals checks them, with multiplier 31, and a null
        // parentEventId adds 0. For example, a result hash of 1 becomes 31 before eventId's hash
        // is added.
        var __r = 0
        __r = __r*31 + result.hashCode()
        __r = __r*31 + eventId.hashCode()
        __r = __r*31 + if (parentEventId != null) parentEventId.hashCode() else 0
        __r = __r*31 + description.hashCode()
        return __r
    }
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("ExternalSystemFinishEventModel (")
        printer.indent {
            print("result = "); result.print(printer); println()
            print("eventId = "); eventId.print(printer); println()
            print("parentEventId = "); parentEventId.print(printer); println()
            print("description = "); description.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * singleLine collapses the indented print output into one line of text.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
