/*
 * An immutable set of completion request parameters that travels over the rd protocol as a
 * bindable value. The companion's write lays the fields out in a fixed binary order, and read
 * consumes them in exactly that order before it rebuilds the object. The order is: the id, the
 * mode enum, the auto-completion flag, the invocation count, the offset, two nullable strings and
 * the selection-disjoint flag. print renders the fields for debugging, and deepClone makes a
 * field-by-field copy.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class CompletionParameters (
    val mode: CompletionMode,
    val isAutoCompletion: Boolean,
    val invocationCount: Int,
    val offset: Int,
    val prefix: String?,
    val customBackendParams: String?,
    val isSelectionDisjoint: Boolean
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<CompletionParameters> {
        override val _type: KClass<CompletionParameters> = CompletionParameters::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CompletionParameters  {
            // The RdId comes first on the wire and is reattached with withId after construction,
            // so the object that is read keeps the sender's identity.
            val id = RdId.read(buffer)
            val mode = buffer.readEnum<CompletionMode>()
            val isAutoCompletion = buffer.readBool()
            val invocationCount = buffer.readInt()
            val offset = buffer.readInt()
            // readNullable first reads a presence marker and reads the string only when one is
            // present; this mirrors writeNullable, which writes just the marker for a null prefix.
            val prefix = buffer.readNullable { buffer.readString() }
            val customBackendParams = buffer.readNullable { buffer.readString() }
            val isSelectionDisjoint = buffer.readBool()
            return CompletionParameters(mode, isAutoCompletion, invocationCount, offset, prefix, customBackendParams, isSelectionDisjoint).withId(id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CompletionParameters)  {
            // The order of these writes must match read step for step, because adding or
            // reordering a field on only one side shifts every later field.
            value.rdid.write(buffer)
            buffer.writeEnum(value.mode)
            buffer.writeBool(value.isAutoCompletion)
            // Both ints are written as-is, so any 32-bit value survives the round trip, negative
            // ones included.
            buffer.writeInt(value.invocationCount)
            buffer.writeInt(value.offset)
            buffer.writeNullable(value.prefix) { buffer.writeString(it) }
            buffer.writeNullable(value.customBackendParams) { buffer.writeString(it) }
            buffer.writeBool(value.isSelectionDisjoint)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // For example, the output is "CompletionParameters (", then one indented "name = value"
        // line per field, then ")".
        printer.println("CompletionParameters (")
        printer.indent {
            print("mode = "); mode.print(printer); println()
            print("isAutoCompletion = "); isAutoCompletion.print(printer); println()
            print("invocationCount = "); invocationCount.print(printer); println()
            print("offset = "); offset.print(printer); println()
            print("prefix = "); prefix.print(printer); println()
            print("customBackendParams = "); customBackendParams.print(printer); println()
            print("isSelectionDisjoint = "); isSelectionDisjoint.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CompletionParameters   {
        // The copy is built without withId, so it does not take this instance's id.
        return CompletionParameters(
            mode,
            isAutoCompletion,
            invocationCount,
            offset,
            prefix,
            customBackendParams,
            isSelectionDisjoint
        )
    }
}
