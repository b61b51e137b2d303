/*
 * Describes one action registration sent over the rd protocol: its id, optional text, description
 * and icon, group rules, shortcuts, access requirements and a duplicate flag. The companion writes
 * and reads these eight fields in one fixed order, so `write`, `read` and `readUnknownInstance`
 * must stay in lockstep. `readUnknownInstance` handles a subtype id this side does not know: it
 * reads the known fields, then keeps the leftover bytes in `ActionModel_Unknown`. `equals`,
 * `hashCode` and `print` all cover the same eight fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

open class ActionModel (
    val actionId: String,
    val text: String?,
    val description: String?,
    val icon: IconModel?,
    val addToGroupRules: List<AddToGroupRuleModel>,
    val keymapShortcutsList: List<KeymapShortcutsModel>,
    val accessRequirements: AccessRequirementsModel,
    val isDuplicated: Boolean
) : ActionRegistrationModel()
{
    //companion
    
    companion object : IMarshaller<ActionModel>, IAbstractDeclaration<ActionModel> {
        /**
         * `size` is the byte length of the whole object from the current position. For example,
         * with start 100, size 60 and position 140 after the known fields, 20 bytes are copied
         * into `unknownBytes`.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): ActionModel  {
            val objectStartPosition = buffer.position
            val actionId = buffer.readString()
            // Nullable fields are a boolean presence flag, then the value only when the flag is
            // true. This mirrors `writeNullable` in `write`.
            val text = if (buffer.readBoolean()) buffer.readString() else null
            val description = if (buffer.readBoolean()) buffer.readString() else null
            // The icon is read polymorphically, so the concrete `IconModel` subtype recorded by
            // `writePolymorphic` is restored rather than the base type.
            val icon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel else null
            val addToGroupRules = buffer.readList { AddToGroupRuleModel.read(ctx, buffer) }
            val keymapShortcutsList = buffer.readList { KeymapShortcutsModel.read(ctx, buffer) }
            val accessRequirements = ctx.serializers.readPolymorphic(ctx, buffer, AccessRequirementsModel) as AccessRequirementsModel
            val isDuplicated = buffer.readBool()
            // remaining bytes of the object belong to fields unknown to this side
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            // Consuming the tail leaves the buffer at the object's end, so the next read starts on
            // the next object instead of inside this one's extra fields.
            buffer.readByteArrayRaw(unknownBytes)
            return ActionModel_Unknown(actionId, text, description, icon, addToGroupRules, keymapShortcutsList, accessRequirements, isDuplicated, unknownId, unknownBytes)
        }
        
        override val _type: KClass<ActionModel> = ActionModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ActionModel  {
            val actionId = buffer.readString()
            val text = if (buffer.readBoolean()) buffer.readString() else null
            val description = if (buffer.readBoolean()) buffer.readString() else null
            val icon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel else null
            val addToGroupRules = buffer.readList { AddToGroupRuleModel.read(ctx, buffer) }
            val keymapShortcutsList = buffer.readList { KeymapShortcutsModel.read(ctx, buffer) }
            val accessRequirements = ctx.serializers.readPolymorphic(ctx, buffer, AccessRequirementsModel) as AccessRequirementsModel
            val isDuplicated = buffer.readBool()
            return ActionModel(actionId, text, description, icon, addToGroupRules, keymapShortcutsList, accessRequirements, isDuplicated)
        }
        
        /**
         * Lists are written through `writeList` with the element types' own serializers; `read`
         * consumes them with `readList`.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ActionModel)  {
            buffer.writeString(value.actionId)
            buffer.writeNullable(value.text) { buffer.writeString(it) }
            buffer.writeNullable(value.description) { buffer.writeString(it) }
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeList(value.addToGroupRules) { v -> AddToGroupRuleModel.write(ctx, buffer, v) }
            buffer.writeList(value.keymapShortcutsList) { v -> KeymapShortcutsModel.write(ctx, buffer, v) }
            // `accessRequirements` is not nullable, so it is written with no presence flag, and
            // `read` expects none.
            ctx.serializers.writePolymorphic(ctx, buffer, value.accessRequirements)
            buffer.writeBool(value.isDuplicated)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact classes, not using an `is` check, keeps a subclass instance such as an
        // unknown variant from equaling a plain `ActionModel`, which keeps equality symmetric.
        if (other == null || other::class != this::class) return false
        
        other as ActionModel
        
        if (actionId != other.actionId) return false
        if (text != other.text) return false
        if (description != other.description) return false
        if (icon != other.icon) return false
        // List comparison is element-wise and order-sensitive, so the same rules in a different
        // order count as a difference.
        if (addToGroupRules != other.addToGroupRules) return false
        if (keymapShortcutsList != other.keymapShortcutsList) return false
        if (accessRequirements != other.accessRequirements) return false
        if (isDuplicated != other.isDuplicated) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Folds the same fields `equals` compares with a multiplier of 31, and a null adds 0.
        // Objects that are equal therefore always hash alike.
        var __r = 0
        __r = __r*31 + actionId.hashCode()
        __r = __r*31 + if (text != null) text.hashCode() else 0
        __r = __r*31 + if (description != null) description.hashCode() else 0
        __r = __r*31 + if (icon != null) icon.hashCode() else 0
        __r = __r*31 + addToGroupRules.hashCode()
        __r = __r*31 + keymapShortcutsList.hashCode()
        __r = __r*31 + accessRequirements.hashCode()
        __r = __r*31 + isDuplicated.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ActionModel (")
        printer.indent {
            print("actionId = "); actionId.print(printer); println()
            print("text = "); text.print(printer); println()
            print("description = "); description.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("addToGroupRules = "); addToGroupRules.print(printer); println()
            print("keymapShortcutsList = "); keymapShortcutsList.print(printer); println()
            print("accessRequirements = "); accessRequirements.print(printer); println()
            print("isDuplicated = "); isDuplicated.print(printer); println()
        }
        // The closing parenthesis is printed at the outer indent level, after the indented block
        // of fields ends.
        printer.print(")")
    }
}
