/*
 * Carries the same eight action fields as ActionModel and adds binary serialization through its
 * companion marshaller, field-wise equality, hashing and pretty printing. The companion's read and
 * write must visit fields in the same order: actionId, text, description, icon, the two lists,
 * accessRequirements, then isDuplicated. Nullable fields are preceded by a presence flag, and
 * lists by an Int count. Icon and accessRequirements go through the polymorphic serializers, so
 * their concrete subtype travels with them.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class CustomComponentActionModel (
    actionId: String,
    text: String?,
    description: String?,
    icon: IconModel?,
    addToGroupRules: List<AddToGroupRuleModel>,
    keymapShortcutsList: List<KeymapShortcutsModel>,
    accessRequirements: AccessRequirementsModel,
    isDuplicated: Boolean
) : ActionModel(actionId, text, description, icon, addToGroupRules, keymapShortcutsList, accessRequirements, isDuplicated) {
    
    /**
     * The companion object is itself the marshaller, so the class name can be passed wherever an
     * IMarshaller for this type is expected.
     */
    companion object : IMarshaller<CustomComponentActionModel> {
        override val _type: KClass<CustomComponentActionModel> = CustomComponentActionModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CustomComponentActionModel  {
            val actionId = buffer.readString()
            // A true flag is followed by the string; a false flag means null and nothing more is
            // read. This matches writeNullable in write.
            val text = if (buffer.readBoolean()) buffer.readString() else null
            val description = if (buffer.readBoolean()) buffer.readString() else null
            // The serializers resolve the concrete IconModel subtype from the buffer, using
            // IconModel's companion as the abstract declaration; that cast is unchecked, hence the
            // suppression above.
            val icon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel as IAbstractDeclaration<IconModel>) else null
            // readList reads a count and then that many elements, mirroring the
            // writeInt-plus-forEach pairs in write.
            val addToGroupRules = buffer.readList { AddToGroupRuleModel.read(ctx, buffer) }
            val keymapShortcutsList = buffer.readList { KeymapShortcutsModel.read(ctx, buffer) }
            // accessRequirements is non-nullable, so unlike icon it has no presence flag before
            // it.
            val accessRequirements = ctx.serializers.readPolymorphic(ctx, buffer, AccessRequirementsModel as IAbstractDeclaration<AccessRequirementsModel>)
            val isDuplicated = buffer.readBool()
            return CustomComponentActionModel(actionId, text, description, icon, addToGroupRules, keymapShortcutsList, accessRequirements, isDuplicated)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CustomComponentActionModel)  {
            buffer.writeString(value.actionId)
            buffer.writeNullable(value.text) { buffer.writeString(it) }
            buffer.writeNullable(value.description) { buffer.writeString(it) }
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            // The size must come first so the reader knows how many elements follow.
            buffer.writeInt(value.addToGroupRules.size)
            value.addToGroupRules.forEach { AddToGroupRuleModel.write(ctx, buffer, it) }
            buffer.writeInt(value.keymapShortcutsList.size)
            value.keymapShortcutsList.forEach { KeymapShortcutsModel.write(ctx, buffer, it) }
            ctx.serializers.writePolymorphic(ctx, buffer, value.accessRequirements)
            buffer.writeBool(value.isDuplicated)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact classes rather than using an is-check means an instance of another
        // ActionModel subclass is never equal to this one, even with identical fields.
        if (other == null || other::class != this::class) return false
        
        other as CustomComponentActionModel
        
        if (actionId != other.actionId) return false
        if (text != other.text) return false
        if (description != other.description) return false
        if (icon != other.icon) return false
        if (addToGroupRules != other.addToGroupRules) return false
        if (keymapShortcutsList != other.keymapShortcutsList) return false
        if (accessRequirements != other.accessRequirements) return false
        if (isDuplicated != other.isDuplicated) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Folds the same fields that equals compares, multiplying by 31 at each step, with null
        // fields adding 0 and overflow wrapping silently. For example, if every other field hashes
        // to 0 and isDuplicated is true, the result is 1231, the JVM hash for true.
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
        // Prints a header line, then one indented "name = value" line per field, then a closing
        // parenthesis.
        printer.println("CustomComponentActionModel (")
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
        printer.print(")")
    }

    /**
     * Feeds print into a printer set to single-line mode, so toString shows the same fields as
     * print.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
