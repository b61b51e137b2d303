/*
 * Carries a breakpoint's id, optional icon and optional error message across the rd protocol, with
 * the companion marshaller encoding and decoding it and print rendering it for logs. Write emits
 * the id, then each nullable field as a presence flag followed by its value. Read takes the fields
 * back in exactly that order, so changing the order on one side alone makes later fields decode
 * from the wrong bytes.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class BreakpointPresentationUpdatedArgs (
    val breakpointId: String,
    val icon: com.jetbrains.rd.ide.model.IconModel?,
    val errorMessage: String?
) : IPrintable {
    
    companion object : IMarshaller<BreakpointPresentationUpdatedArgs> {
        override val _type: KClass<BreakpointPresentationUpdatedArgs> = BreakpointPresentationUpdatedArgs::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BreakpointPresentationUpdatedArgs  {
            val breakpointId = buffer.readString()
            // The icon is read polymorphically, so its concrete IconModel subtype comes from the
            // serializers registered in ctx; a false flag leaves it null.
            val icon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, com.jetbrains.rd.ide.model.IconModel) else null
            val errorMessage = if (buffer.readBoolean()) buffer.readString() else null
            return BreakpointPresentationUpdatedArgs(breakpointId, icon, errorMessage)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BreakpointPresentationUpdatedArgs)  {
            buffer.writeString(value.breakpointId)
            // writeNullable puts down the flag that read checks with readBoolean, and the value
            // only when non-null.
            buffer.writeNullable(value.icon, { value ->ctx.serializers.writePolymorphic(ctx, buffer, value)
            })
            buffer.writeNullable(value.errorMessage, { value ->buffer.writeString(value)
            })
        }
        
        
    }
    /**
     * Prints a multi-line block such as "BreakpointPresentationUpdatedArgs (" then one indented
     * "name = value" line per field, then ")".
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("BreakpointPresentationUpdatedArgs (")
        printer.indent {
            print("breakpointId = "); breakpointId.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("errorMessage = "); errorMessage.print(printer); println()
        }
        printer.print(")")
    }
}
