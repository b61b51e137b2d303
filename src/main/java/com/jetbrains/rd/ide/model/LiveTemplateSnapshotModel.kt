/*
 * Holds a snapshot of a live template session in one text control (caret offset, the template's
 * variables and the index of the current one) and moves it through an rd binary buffer with the
 * companion marshaller. The companion's read and write handle the four fields in one fixed order:
 * text control id, caret offset, variable list, current variable index. Changing the order on one
 * side only would misread every later field. Equality and hashing cover all four fields, and print
 * shows them as an indented block.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class LiveTemplateSnapshotModel (
    val textControl: TextControlId,
    val caretOffset: Int,
    val variables: List<LiveTemplateVariableModel>,
    val currentVariable: Int
) : IPrintable {
    //companion
    
    companion object : IMarshaller<LiveTemplateSnapshotModel> {
        override val _type: KClass<LiveTemplateSnapshotModel> = LiveTemplateSnapshotModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LiveTemplateSnapshotModel  {
            val textControl = TextControlId.read(ctx, buffer)
            val caretOffset = buffer.readInt()
            // Each element is decoded with LiveTemplateVariableModel.read, so the list keeps the
            // order in which write emitted the variables.
            val variables = buffer.readList { LiveTemplateVariableModel.read(ctx, buffer) }
            val currentVariable = buffer.readInt()
            return LiveTemplateSnapshotModel(textControl, caretOffset, variables, currentVariable)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LiveTemplateSnapshotModel)  {
            TextControlId.write(ctx, buffer, value.textControl)
            buffer.writeInt(value.caretOffset)
            buffer.writeList(value.variables) { v -> LiveTemplateVariableModel.write(ctx, buffer, v) }
            buffer.writeInt(value.currentVariable)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // This compares runtime classes instead of using an is check, so an object of any other
        // class is never equal, even with matching fields.
        if (other == null || other::class != this::class) return false
        
        other as LiveTemplateSnapshotModel
        
        if (textControl != other.textControl) return false
        if (caretOffset != other.caretOffset) return false
        // List equality compares elements in order, so two snapshots holding the same variables in
        // a different order are unequal.
        if (variables != other.variables) return false
        if (currentVariable != other.currentVariable) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Fields are folded in declaration order as r*31 + hash. Int.hashCode() is the value
        // itself, so caretOffset 5 and currentVariable 2 add 5*31 + 2 = 157 in the last two steps,
        // and overflow wraps silently.
        var __r = 0
        __r = __r*31 + textControl.hashCode()
        __r = __r*31 + caretOffset.hashCode()
        __r = __r*31 + variables.hashCode()
        __r = __r*31 + currentVariable.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("LiveTemplateSnapshotModel (")
        printer.indent {
            print("textControl = "); textControl.print(printer); println()
            print("caretOffset = "); caretOffset.print(printer); println()
            print("variables = "); variables.print(printer); println()
            print("currentVariable = "); currentVariable.print(printer); println()
        }
        // The closing parenthesis has no trailing newline, so the caller decides what follows.
        printer.print(")")
    }
}
