/*
 * ToggleActionModel is an ActionModel that also carries an isSelected flag, and its companion
 * marshaller reads and writes it to an rd AbstractBuffer. read must consume fields in the same
 * order that write produces them: actionId, text, description, icon, the rule list, the shortcut
 * list, access requirements, isDuplicated and then isSelected. equals, hashCode and print each
 * cover all nine fields, with isSelected first.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ToggleActionModel(
     val isSelected: Boolean,
     actionId: String,
     text: String?,
     description: String?,
     icon: IconModel?,
     addToGroupRules: List<AddToGroupRuleModel>,
     keymapShortcutsList: List<KeymapShortcutsModel>,
     accessRequirements: AccessRequirementsModel,
     isDuplicated: Boolean
) : ActionModel(actionId,text,
description,icon,addToGroupRules,keymapShortcutsList,accessRequirements,isDuplicated)  {
    //companion
    
    companion object : IMarshaller<ToggleActionModel> {
        override val _type: KClass<com.jetbrains.rd.ide.model.ToggleActionModel> = com.jetbrains.rd.ide.model.ToggleActionModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): com.jetbrains.rd.ide.model.ToggleActionModel  {
            val actionId = buffer.readString()
            // Each nullable field is preceded by a boolean presence flag, as writeNullable in
            // write produces it; false means the value is null and nothing else follows for that
            // field.
            val text = if (buffer.readBoolean()) buffer.readString() else null
            val description = if (buffer.readBoolean()) buffer.readString() else null
            // Icon and access requirements are read polymorphically through ctx.serializers, so
            // the concrete subtype is decided by what the stream contains, not by the declared
            // type IconModel or AccessRequirementsModel.
            val icon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel) else null
            val addToGroupRules = buffer.readList { com.jetbrains.rd.ide.model.AddToGroupRuleModel.read(ctx, buffer) }
            val keymapShortcutsList = buffer.readList { com.jetbrains.rd.ide.model.KeymapShortcutsModel.read(ctx, buffer) }
            val accessRequirements = ctx.serializers.readPolymorphic(ctx, buffer, AccessRequirementsModel.Companion) 
            val isDuplicated = buffer.readBool()
            // isSelected comes last on the wire even though it is the first constructor argument;
            // the wire order here and in write is what must agree.
            val isSelected = buffer.readBool()
            return ToggleActionModel(isSelected,actionId,text,description,icon,addToGroupRules,keymapShortcutsList,
            accessRequirements,isDuplicated)
        }
        
        /**
         * The field order here must match read exactly, because inserting, removing or reordering
         * a field shifts every later value and corrupts decoding.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: com.jetbrains.rd.ide.model.ToggleActionModel)  {
            buffer.writeString(value.actionId)
            buffer.writeNullable(value.text) { buffer.writeString(it) }
            buffer.writeNullable(value.description) { buffer.writeString(it) }
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeList(value.addToGroupRules) { v -> com.jetbrains.rd.ide.model.AddToGroupRuleModel.write(ctx, buffer, v) }
            buffer.writeList(value.keymapShortcutsList) { v -> com.jetbrains.rd.ide.model.KeymapShortcutsModel.write(ctx, buffer, v) }
            ctx.serializers.writePolymorphic(ctx, buffer, value.accessRequirements) 
            buffer.writeBool(value.isDuplicated)
            buffer.writeBool(value.isSelected)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact classes instead of using `is` means a ToggleActionModel never equals a
        // plain ActionModel or a subclass instance, even when all shared fields match.
        if (other == null || other::class != this::class) return false
        
        other as com.jetbrains.rd.ide.model.ToggleActionModel
        
        if (isSelected != other.isSelected) return false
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
        // The fold multiplies by 31 and adds each field hash in the same order as equals, with
        // null nullable fields adding 0, so equal objects hash equally. For example, the first
        // step with isSelected true gives 0*31 + 1231 = 1231.
        var __r = 0
        __r = __r*31 + isSelected.hashCode()
        __r = __r*31 + actionId.hashCode()
        __r = __r*31 + (text?.hashCode() ?: 0)
        __r = __r*31 + (description?.hashCode() ?: 0)
        __r = __r*31 + (icon?.hashCode() ?: 0)
        __r = __r*31 + addToGroupRules.hashCode()
        __r = __r*31 + keymapShortcutsList.hashCode()
        __r = __r*31 + accessRequirements.hashCode()
        __r = __r*31 + isDuplicated.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ToggleActionModel (")
        printer.indent {
            print("isSelected = "); isSelected.print(printer); println()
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
     * toString reuses print in single-line mode, so its text lists the same fields in the same
     * order as the multi-line form.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
