/*
 * Represents one live template variable as an immutable value that travels over the rd protocol.
 * Its companion object serializes and deserializes the value field by field, handing nested range,
 * dependent range and macro values to those types' own read and write methods. The buffer carries
 * no field names, so read and write must visit the fields in the same order. Adding or reordering
 * a field therefore means changing both methods together. Equality, hashing and pretty printing
 * cover all ten fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class LiveTemplateVariableModel (
    val name: String,
    val currentValue: String,
    val isStopAt: Boolean,
    val isSkipOnStart: Boolean,
    val isDiscardCompletion: Boolean,
    val ranges: List<LiveTemplateVariableRangeModel>,
    val dependentRanges: List<LiveTemplateVariableDependentRangeModel>,
    val macro: LiveTemplateMacroModel,
    val lookupItems: List<String>,
    val focusBehaviour: FocusBehaviour
) : IPrintable {
    //companion
    
    companion object : IMarshaller<LiveTemplateVariableModel> {
        /**
         * Exposes the concrete class so this marshaller can be matched to the type it handles.
         */
        override val _type: KClass<LiveTemplateVariableModel> = LiveTemplateVariableModel::class
        
        /**
         * Rebuilds a value by consuming the buffer in exactly the order write produced it; any
         * mismatch shifts every later read onto the wrong data.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LiveTemplateVariableModel  {
            val name = buffer.readString()
            val currentValue = buffer.readString()
            val isStopAt = buffer.readBool()
            val isSkipOnStart = buffer.readBool()
            val isDiscardCompletion = buffer.readBool()
            // Each list element is decoded by the element type's own read with the same context,
            // so nested models share one serialization context.
            val ranges = buffer.readList { LiveTemplateVariableRangeModel.read(ctx, buffer) }
            val dependentRanges = buffer.readList { LiveTemplateVariableDependentRangeModel.read(ctx, buffer) }
            // The macro is a single nested value rather than a list, so it is read directly with
            // no element loop.
            val macro = LiveTemplateMacroModel.read(ctx, buffer)
            val lookupItems = buffer.readList { buffer.readString() }
            // readEnum maps the stored value back to a FocusBehaviour constant, so both ends must
            // agree on that enum's constants.
            val focusBehaviour = buffer.readEnum<FocusBehaviour>()
            return LiveTemplateVariableModel(name, currentValue, isStopAt, isSkipOnStart, isDiscardCompletion, ranges, dependentRanges, macro, lookupItems, focusBehaviour)
        }
        
        /**
         * Writes fields in the same sequence read expects; lookup items go out as plain strings
         * inside a list.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LiveTemplateVariableModel)  {
            buffer.writeString(value.name)
            buffer.writeString(value.currentValue)
            buffer.writeBool(value.isStopAt)
            buffer.writeBool(value.isSkipOnStart)
            buffer.writeBool(value.isDiscardCompletion)
            buffer.writeList(value.ranges) { v -> LiveTemplateVariableRangeModel.write(ctx, buffer, v) }
            buffer.writeList(value.dependentRanges) { v -> LiveTemplateVariableDependentRangeModel.write(ctx, buffer, v) }
            LiveTemplateMacroModel.write(ctx, buffer, value.macro)
            buffer.writeList(value.lookupItems) { v -> buffer.writeString(v) }
            buffer.writeEnum(value.focusBehaviour)
        }
        
    }
    //equals trivial
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares exact runtime classes, so an instance of any other class is never equal, even
        // if it holds the same field values.
        if (other == null || other::class != this::class) return false
        
        // The class check above guarantees this cast succeeds.
        other as LiveTemplateVariableModel
        
        if (name != other.name) return false
        if (currentValue != other.currentValue) return false
        if (isStopAt != other.isStopAt) return false
        if (isSkipOnStart != other.isSkipOnStart) return false
        if (isDiscardCompletion != other.isDiscardCompletion) return false
        // List comparisons are element-wise and order-sensitive, so the same ranges in a different
        // order make two values unequal.
        if (ranges != other.ranges) return false
        if (dependentRanges != other.dependentRanges) return false
        if (macro != other.macro) return false
        if (lookupItems != other.lookupItems) return false
        if (focusBehaviour != other.focusBehaviour) return false
        
        return true
    }
    //hash code trivial
    override fun hashCode(): Int  {
        // Folds each field's hash into an accumulator multiplied by 31 at every step; with just
        // two fields hashing to 2 and 5, this gives (0*31+2)*31+5 = 67. Int overflow wraps around
        // without error.
        var __r = 0
        __r = __r*31 + name.hashCode()
        __r = __r*31 + currentValue.hashCode()
        __r = __r*31 + isStopAt.hashCode()
        __r = __r*31 + isSkipOnStart.hashCode()
        __r = __r*31 + isDiscardCompletion.hashCode()
        __r = __r*31 + ranges.hashCode()
        __r = __r*31 + dependentRanges.hashCode()
        __r = __r*31 + macro.hashCode()
        __r = __r*31 + lookupItems.hashCode()
        __r = __r*31 + focusBehaviour.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("LiveTemplateVariableModel (")
        // Inside indent, print and println refer to the printer, so each field lands on its own
        // indented line.
        printer.indent {
            print("name = "); name.print(printer); println()
            print("currentValue = "); currentValue.print(printer); println()
            print("isStopAt = "); isStopAt.print(printer); println()
            print("isSkipOnStart = "); isSkipOnStart.print(printer); println()
            print("isDiscardCompletion = "); isDiscardCompletion.print(printer); println()
            print("ranges = "); ranges.print(printer); println()
            print("dependentRanges = "); dependentRanges.print(printer); println()
            print("macro = "); macro.print(printer); println()
            print("lookupItems = "); lookupItems.print(printer); println()
            print("focusBehaviour = "); focusBehaviour.print(printer); println()
        }
        // The closing parenthesis is printed without a newline, leaving the caller to decide what
        // follows.
        printer.print(")")
    }
}
