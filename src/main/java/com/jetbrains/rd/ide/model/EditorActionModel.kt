/*
 * Describes an editor action as an ActionModel with one extra flag, withImmediateResult, and lets
 * the rd protocol move it between processes. The companion marshaller writes the inherited fields
 * first and the new flag last, and read pulls them back in that same order before calling the
 * constructor. Nullable and polymorphic fields go through the buffer's nullable helpers and the
 * context's serializer registry. equals, hashCode and print all cover the same nine fields, so two
 * values that compare equal also hash and print alike.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.reflect.KClass

/**
 * withImmediateResult is the only property declared here; every other argument is passed straight
 * up to ActionModel.
 */
class EditorActionModel (
    val withImmediateResult: Boolean,
    actionId: String,
    text: String?,
    description: String?,
    icon: IconModel?,
    addToGroupRules: List<AddToGroupRuleModel>,
    keymapShortcutsList: List<KeymapShortcutsModel>,
    accessRequirements: AccessRequirementsModel,
    isDuplicated: Boolean
) : ActionModel(actionId, text, description, icon, addToGroupRules, keymapShortcutsList, accessRequirements, isDuplicated) {
    //companion
    
    companion object : IMarshaller<EditorActionModel> {
        override val _type: KClass<EditorActionModel> = EditorActionModel::class
        
        /**
         * The casts of readPolymorphic results to IconModel and AccessRequirementsModel need this
         * suppression.
         */
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): EditorActionModel  {
            // Reads must follow write's order exactly; if the two drift apart, every later field
            // is parsed from the wrong bytes.
            val actionId = buffer.readString()
            val text = buffer.readNullable { buffer.readString() }
            val description = buffer.readNullable { buffer.readString() }
            // The concrete IconModel subtype is chosen by the serializer registry in ctx, then
            // cast to the base type.
            val icon = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, IconModel.Companion) as IconModel }
            val addToGroupRules = buffer.readList { AddToGroupRuleModel.read(ctx, buffer) }
            val keymapShortcutsList = buffer.readList { KeymapShortcutsModel.read(ctx, buffer) }
            val accessRequirements = ctx.serializers.readPolymorphic(ctx, buffer, AccessRequirementsModel.Companion) as AccessRequirementsModel
            val isDuplicated = buffer.readBool()
            // withImmediateResult comes last on the wire, even though it is the first constructor
            // argument.
            val withImmediateResult = buffer.readBool()
            return EditorActionModel(withImmediateResult, actionId, text, description, icon, addToGroupRules, keymapShortcutsList, accessRequirements, isDuplicated)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: EditorActionModel)  {
            buffer.writeString(value.actionId)
            buffer.writeNullable(value.text) { buffer.writeString(it) }
            buffer.writeNullable(value.description) { buffer.writeString(it) }
            // writePolymorphic records the value's runtime type, so readPolymorphic can rebuild
            // the same subclass.
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeList(value.addToGroupRules) { AddToGroupRuleModel.write(ctx, buffer, it) }
            buffer.writeList(value.keymapShortcutsList) { KeymapShortcutsModel.write(ctx, buffer, it) }
            ctx.serializers.writePolymorphic(ctx, buffer, value.accessRequirements)
            buffer.writeBool(value.isDuplicated)
            buffer.writeBool(value.withImmediateResult)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact classes means a plain ActionModel or another subclass with identical
        // fields never equals this one.
        if (other == null || other::class != this::class) return false
        
        other as EditorActionModel
        
        if (withImmediateResult != other.withImmediateResult) return false
        if (actionId != other.actionId) return false
        if (text != other.text) return false
        if (description != other.description) return false
        if (icon != other.icon) return false
        // List equality is element by element, so the same rules in a different order are unequal.
        if (addToGroupRules != other.addToGroupRules) return false
        if (keymapShortcutsList != other.keymapShortcutsList) return false
        if (accessRequirements != other.accessRequirements) return false
        if (isDuplicated != other.isDuplicated) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // This uses the usual 31-multiplier fold in field order; for withImmediateResult = true
        // the first step gives 0*31 + 1231 = 1231.
        __r = __r*31 + withImmediateResult.hashCode()
        __r = __r*31 + actionId.hashCode()
        // A null text contributes 0, so equal nulls on both sides hash the same.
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
        printer.println("EditorActionModel (") 
        printer.indent { 
            print("withImmediateResult = "); withImmediateResult.print(printer); println()
            print("actionId = "); actionId.print(printer); println()
            print("text = "); text.print(printer); println()
            print("description = "); description.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("addToGroupRules = "); addToGroupRules.print(printer); println()
            print("keymapShortcutsList = "); keymapShortcutsList.print(printer); println()
            print("accessRequirements = "); accessRequirements.print(printer); println()
            print("isDuplicated = "); isDuplicated.print(printer); println()
        }
        // The closing parenthesis is printed without a newline, which leaves the caller in control
        // of what follows.
        printer.print(")") 
    }
}
