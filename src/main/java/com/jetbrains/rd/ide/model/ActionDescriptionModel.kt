/*
 * Holds an immutable description of an action (id, name, description, optional icon, default
 * shortcut text) and serializes it as a plain value with no identity of its own. The companion
 * writes and reads the five fields in one fixed order, so read must mirror write exactly. equals,
 * hashCode and print all walk the same fields in that order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ActionDescriptionModel (
    val actionId: String,
    val name: String,
    val description: String,
    val icon: IconModel?,
    val defaultShortcutText: String,
) : ActionDescriptionBaseModel() {
    //companion

    companion object : IMarshaller<ActionDescriptionModel> {
        /**
         * Class token that ties this marshaller to ActionDescriptionModel values in the serializer
         * registry.
         */
        override val _type: KClass<ActionDescriptionModel> = ActionDescriptionModel::class

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ActionDescriptionModel  {
            val actionId = buffer.readString()
            val name = buffer.readString()
            val description = buffer.readString()
            // The icon goes through the polymorphic serializers, so any concrete IconModel subtype
            // can come back; readNullable first checks the presence marker written by
            // writeNullable and yields null when it is absent.
            val icon = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as com.jetbrains.rd.ide.model.IconModel }
            val defaultShortcutText = buffer.readString()
            return ActionDescriptionModel(actionId, name, description, icon, defaultShortcutText)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ActionDescriptionModel)  {
            buffer.writeString(value.actionId)
            buffer.writeString(value.name)
            buffer.writeString(value.description)
            // A null icon writes only the absent marker; otherwise writePolymorphic records the
            // runtime type so read can rebuild the same subtype.
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeString(value.defaultShortcutText)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Requires the exact same runtime class, so an instance of another
        // ActionDescriptionBaseModel subclass is never equal, even with identical field values.
        if (other == null || other::class != this::class) return false

        other as ActionDescriptionModel

        if (actionId != other.actionId) return false
        if (name != other.name) return false
        if (description != other.description) return false
        if (icon != other.icon) return false
        if (defaultShortcutText != other.defaultShortcutText) return false

        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + actionId.hashCode()
        __r = __r*31 + name.hashCode()
        __r = __r*31 + description.hashCode()
        // A null icon adds 0, but the running value is still multiplied by 31, so
        // defaultShortcutText keeps the same weight either way.
        __r = __r*31 + if (icon != null) icon.hashCode() else 0
        __r = __r*31 + defaultShortcutText.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ActionDescriptionModel (")
        printer.indent {
            print("actionId = "); actionId.print(printer); println()
            print("name = "); name.print(printer); println()
            print("description = "); description.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("defaultShortcutText = "); defaultShortcutText.print(printer); println()
        }
        printer.print(")")
    }

    /**
     * Uses a single-line printer, so the indented layout of print collapses into one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
