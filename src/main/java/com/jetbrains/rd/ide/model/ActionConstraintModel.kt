/*
 * Pairs an optional action id with an AnchorModel value, sends it over an rd buffer through the
 * companion marshaller, and renders it through PrettyPrinter. Read and write go by position, so on
 * both sides the nullable id comes before the enum.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ActionConstraintModel (
    val relativeToActionId: String?,
    val anchor: AnchorModel
) : IPrintable {
    //companion
    
    companion object : IMarshaller<ActionConstraintModel> {
        override val _type: KClass<ActionConstraintModel> = ActionConstraintModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ActionConstraintModel {
            // A leading boolean says whether a string follows; when it is false, nothing more is
            // read for this field and the id stays null.
            val relativeToActionId = if (buffer.readBoolean()) buffer.readString() else null
            val anchor = buffer.readEnum<AnchorModel>()
            return ActionConstraintModel(relativeToActionId, anchor)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ActionConstraintModel)  {
            buffer.writeNullable(value.relativeToActionId) { buffer.writeString(it) }
            buffer.writeEnum(value.anchor)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // The output is the class name with an opening parenthesis, then each field on its own
        // indented line, then a closing parenthesis with no trailing newline.
        printer.println("ActionConstraintModel (")
        printer.indent {
            print("relativeToActionId = "); relativeToActionId.print(printer); println()
            print("anchor = "); anchor.print(printer); println()
        }
        printer.print(")")
    }
}
