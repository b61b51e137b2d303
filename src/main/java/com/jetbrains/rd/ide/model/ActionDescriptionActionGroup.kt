/*
 * Describes a named group of actions, with an id, name, description, optional icon, visibility
 * flag and ordered child items, and turns it to and from an rd buffer through its companion
 * marshaller. The marshaller's read and write must handle the fields in the same order. The icon
 * and each child are handled polymorphically, so a child can itself be another group. Value
 * equality, hashing and pretty printing all cover the same six fields, which keeps the three
 * consistent with each other.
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
 * The default for isVisible applies only when the class is built in Kotlin code; read always
 * passes the value it decodes.
 */
class ActionDescriptionActionGroup (
    val actionId: String, 
    val name: String, 
    val description: String, 
    val icon: IconModel?, 
    val subItems: List<ActionDescriptionBaseModel>, 
    val isVisible: Boolean = true
) : ActionDescriptionBaseModel()
{
    //companion
    
    companion object : IMarshaller<ActionDescriptionActionGroup> {
        override val _type: KClass<ActionDescriptionActionGroup> = ActionDescriptionActionGroup::class
        
        /**
         * Fields are decoded in the same order write encodes them: three strings, a nullable icon,
         * the child list, then the flag. Changing the order on one side only makes every later
         * field decode wrongly.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ActionDescriptionActionGroup  {
            val actionId = buffer.readString()
            val name = buffer.readString()
            val description = buffer.readString()
            // A null icon occupies only the nullability marker; otherwise the marker is followed
            // by the icon's polymorphic encoding.
            val icon = buffer.readNullable { ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel) }
            // Each element is read by its runtime type, so a nested group is decoded by calling
            // back into this same read.
            val subItems = buffer.readList { ctx.serializers.readPolymorphic<ActionDescriptionBaseModel>(ctx, buffer, ActionDescriptionBaseModel) }
            val isVisible = buffer.readBool()
            return ActionDescriptionActionGroup(actionId, name, description, icon, subItems, isVisible)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ActionDescriptionActionGroup)  {
            buffer.writeString(value.actionId)
            buffer.writeString(value.name)
            buffer.writeString(value.description)
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            // List order is kept on the wire, so the reading side gets the children in the same
            // order.
            buffer.writeList(value.subItems) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
            buffer.writeBool(value.isVisible)
        }
        
        
    }
    //equals trivial
    override fun equals(other: Any?): Boolean{
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as ActionDescriptionActionGroup
        
        if (actionId != other.actionId) return false
        if (name != other.name) return false
        if (description != other.description) return false
        if (icon != other.icon) return false
        // List equality compares elements pairwise in order, so the same children in a different
        // order make the groups unequal.
        if (subItems != other.subItems) return false
        if (isVisible != other.isVisible) return false
        
        return true
    }
    //hash code trivial
    override fun hashCode(): Int{
        var __r = 0
        // Each step multiplies the running value by 31, so actionId's hash ends up scaled by 31^5
        // and isVisible's is not scaled; Int overflow simply wraps.
        __r = __r*31 + actionId.hashCode()
        __r = __r*31 + name.hashCode()
        __r = __r*31 + description.hashCode()
        // A null icon contributes 0, which matches equals treating two null icons as equal.
        __r = __r*31 + (icon?.hashCode() ?:0)
        __r = __r*31 + subItems.hashCode()
        __r = __r*31 + isVisible.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ActionDescriptionActionGroup (")
        printer.indent {
            print("actionId = "); actionId.print(printer); println()
            print("name = "); name.print(printer); println()
            print("description = "); description.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("subItems = "); subItems.print(printer); println()
            print("isVisible = "); isVisible.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Reuses print with a single-line printer, so toString shows the same fields on one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
