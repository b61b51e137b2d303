/*
 * Describes an action group that can be sent between processes: its id, optional text, description
 * and icon, a popup flag, nested registrations, rules for adding it to other groups, and a kind.
 * The companion marshaller writes these fields in a fixed order and reads them back in that same
 * order to rebuild the object. Children and the icon go through polymorphic serializers so their
 * concrete subtypes are kept, while add-to-group rules use AddToGroupRuleModel's own read and
 * write. Equality, hashing and printing cover every constructor field.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * Action group.
 */
class GroupModel (
    val actionId: String,
    val text: String?,
    val description: String?,
    val icon: IconModel?,
    val popup: Boolean,
    val children: List<ActionRegistrationModel>,
    val addToGroupRules: List<AddToGroupRuleModel>,
    val kind: GroupKind
) : ActionRegistrationModel()
{
    //companion
    
    companion object : IMarshaller<GroupModel> {
        /**
         * Identifies GroupModel as the class this marshaller handles.
         */
        override val _type: KClass<GroupModel> = GroupModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): GroupModel  {
            // Fields are read in exactly the order write emits them; changing one side alone
            // shifts every later field and breaks decoding.
            val actionId = buffer.readString()
            // A nullable field is preceded by a boolean flag: true means a string follows, false
            // means the value is null and nothing more is read for it.
            val text = if (buffer.readBoolean()) buffer.readString() else null
            val description = if (buffer.readBoolean()) buffer.readString() else null
            // The cast is needed because readPolymorphic returns a general type; the concrete
            // IconModel subtype chosen by the writer is rebuilt.
            val icon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel else null
            val popup = buffer.readBool()
            // Children may themselves be groups, so nested GroupModels come back through this same
            // read recursively.
            val children = buffer.readList {  ctx.serializers.readPolymorphic(ctx, buffer, ActionRegistrationModel) as ActionRegistrationModel }
            val addToGroupRules = buffer.readList {  AddToGroupRuleModel.read(ctx, buffer) }
            val kind = buffer.readEnum<GroupKind>()
            return GroupModel(actionId, text, description, icon, popup, children, addToGroupRules, kind)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: GroupModel)  {
            buffer.writeString(value.actionId)
            // writeNullable supplies the presence flag that read checks with readBoolean before
            // each optional field.
            buffer.writeNullable(value.text) { buffer.writeString(it) }
            buffer.writeNullable(value.description) { buffer.writeString(it) }
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeBool(value.popup)
            // Each child is written polymorphically so readPolymorphic can restore its concrete
            // ActionRegistrationModel subtype.
            buffer.writeList(value.children) {  ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeList(value.addToGroupRules) {  AddToGroupRuleModel.write(ctx, buffer, it) }
            buffer.writeEnum(value.kind)
        }
    }
    //equals trivial
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class must match, so an object of any other class is never equal even with
        // matching fields.
        if (other?.javaClass != javaClass) return false
        
        other as GroupModel
        
        if (actionId != other.actionId) return false
        if (text != other.text) return false
        if (description != other.description) return false
        if (icon != other.icon) return false
        if (popup != other.popup) return false
        // List equality compares elements pairwise in order, so the same children in a different
        // order are unequal.
        if (children != other.children) return false
        if (addToGroupRules != other.addToGroupRules) return false
        if (kind != other.kind) return false
        
        return true
    }
    //hash code trivial
    override fun hashCode(): Int {
        // Starts at 0 and, for each field, multiplies by 31 and adds its hash; null fields add 0,
        // for example text == null contributes nothing at that step.
        var __r = 0
        __r = __r*31 + actionId.hashCode()
        __r = __r*31 + if (text != null) text.hashCode() else 0
        __r = __r*31 + if (description != null) description.hashCode() else 0
        __r = __r*31 + if (icon != null) icon.hashCode() else 0
        __r = __r*31 + popup.hashCode()
        __r = __r*31 + children.hashCode()
        __r = __r*31 + addToGroupRules.hashCode()
        __r = __r*31 + kind.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("GroupModel (")
        printer.indent {
            print("actionId = "); actionId.print(printer); println()
            print("text = "); text.print(printer); println()
            print("description = "); description.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("popup = "); popup.print(printer); println()
            print("children = "); children.print(printer); println()
            print("addToGroupRules = "); addToGroupRules.print(printer); println()
            print("kind = "); kind.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * The single-line printer makes toString render the same fields as print on one line.
     */
    override fun toString() = PrettyPrinter().singleLine().apply { print(this) }.toString()
}
