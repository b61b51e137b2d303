/*
 * Holds a rule that pairs a group id with an optional constraint. The companion marshaller writes
 * the id first and then the constraint behind a null marker, and reads them back in that same
 * order. The class also prints itself field by field.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class AddToGroupRuleModel (
    val groupId: String,
    val constraint: ActionConstraintModel?
) : IPrintable {
    companion object : IMarshaller<AddToGroupRuleModel> {
        override val _type: KClass<AddToGroupRuleModel> = AddToGroupRuleModel::class
        
        /**
         * read must mirror write exactly, string first and then the nullable constraint. Changing
         * the order on one side only would misread the group id and every field after it.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): AddToGroupRuleModel = AddToGroupRuleModel(
            buffer.readString(),
            buffer.readNullable { ActionConstraintModel.read(ctx, buffer) }
        )
        
        /**
         * When the constraint is null, only the null marker is written, and read turns that marker
         * back into null.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: AddToGroupRuleModel)  {
            buffer.writeString(value.groupId)
            buffer.writeNullable(value.constraint) { ActionConstraintModel.write(ctx, buffer, it) }
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("AddToGroupRuleModel (")
        printer.indent {
            print("groupId = "); groupId.print(printer); println()
            print("constraint = "); constraint.print(printer); println()
        }
        printer.print(")")
    }
}
