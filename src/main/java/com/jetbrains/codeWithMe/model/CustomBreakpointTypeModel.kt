/*
 * Describes a breakpoint type with an id, a title and seven optional icons, and marshals it over
 * an rd protocol buffer. The companion's write emits the rd identity, the two strings, then each
 * icon as a presence flag followed by a polymorphic payload. Its read consumes exactly that
 * sequence in the same order and reattaches the identity with withId. print renders the same
 * fields for debugging, and deepClone builds a new instance from the current values.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * All nine values go to BreakpointTypeModelBase, and the members here read them back through its
 * id, title and icon properties.
 */
class CustomBreakpointTypeModel(
    id: String,
    title: String,
    enabledIcon: IconModel?,
    disabledIcon: IconModel?,
    suspendNoneIcon: IconModel?,
    mutedEnabledIcon: IconModel?,
    mutedDisabledIcon: IconModel?,
    pendingIcon: IconModel?,
    inactiveDependentIcon: IconModel?
) : BreakpointTypeModelBase(id, title, enabledIcon, disabledIcon, suspendNoneIcon, mutedEnabledIcon, mutedDisabledIcon, pendingIcon, inactiveDependentIcon) {
    /**
     * The companion object is this type's marshaller. read and write must stay exact mirror
     * images, because the buffer carries no field names and only position tells one value from the
     * next.
     */
    companion object : IMarshaller<CustomBreakpointTypeModel> {
        override val _type: KClass<CustomBreakpointTypeModel> = CustomBreakpointTypeModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CustomBreakpointTypeModel  {
            // The identity comes first because write puts rdid first, so reading any field out of
            // order would misalign every later value.
            val _id = RdId.read(buffer)
            val id = buffer.readString()
            val title = buffer.readString()
            // Each icon is a boolean, followed by a polymorphic payload only when that boolean is
            // true. For example, a null enabledIcon costs one false flag, and the next read goes
            // straight to disabledIcon's flag.
            val enabledIcon = if (buffer.readBoolean()) (ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel) else null
            val disabledIcon = if (buffer.readBoolean()) (ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel) else null
            val suspendNoneIcon = if (buffer.readBoolean()) (ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel) else null
            val mutedEnabledIcon = if (buffer.readBoolean()) (ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel) else null
            val mutedDisabledIcon = if (buffer.readBoolean()) (ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel) else null
            val pendingIcon = if (buffer.readBoolean()) (ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel) else null
            val inactiveDependentIcon = if (buffer.readBoolean()) (ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel) else null
            val res = CustomBreakpointTypeModel(id, title, enabledIcon, disabledIcon, suspendNoneIcon, mutedEnabledIcon, mutedDisabledIcon, pendingIcon, inactiveDependentIcon)
            // Restores the identity read from the buffer on the new instance before it is
            // returned.
            res.withId(_id)
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CustomBreakpointTypeModel)  {
            value.rdid.write(buffer)
            buffer.writeString(value.id)
            buffer.writeString(value.title)
            // writeNullable writes the flag that read checks, and the lambda runs only for a
            // non-null icon.
            buffer.writeNullable(value.enabledIcon) {ctx.serializers.writePolymorphic(ctx, buffer, it)}
            buffer.writeNullable(value.disabledIcon) {ctx.serializers.writePolymorphic(ctx, buffer, it)}
            buffer.writeNullable(value.suspendNoneIcon) {ctx.serializers.writePolymorphic(ctx, buffer, it)}
            buffer.writeNullable(value.mutedEnabledIcon) {ctx.serializers.writePolymorphic(ctx, buffer, it)}
            buffer.writeNullable(value.mutedDisabledIcon) {ctx.serializers.writePolymorphic(ctx, buffer, it)}
            buffer.writeNullable(value.pendingIcon) {ctx.serializers.writePolymorphic(ctx, buffer, it)}
            buffer.writeNullable(value.inactiveDependentIcon) {ctx.serializers.writePolymorphic(ctx, buffer, it)}
        }
    }
    /**
     * Each field gets its own labelled line, in the same order the fields appear on the wire.
     */
    override fun print(printer: PrettyPrinter) {
        printer.println("CustomBreakpointTypeModel (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("title = "); title.print(printer); println()
            print("enabledIcon = "); enabledIcon.print(printer); println()
            print("disabledIcon = "); disabledIcon.print(printer); println()
            print("suspendNoneIcon = "); suspendNoneIcon.print(printer); println()
            print("mutedEnabledIcon = "); mutedEnabledIcon.print(printer); println()
            print("mutedDisabledIcon = "); mutedDisabledIcon.print(printer); println()
            print("pendingIcon = "); pendingIcon.print(printer); println()
            print("inactiveDependentIcon = "); inactiveDependentIcon.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CustomBreakpointTypeModel   {
        // The icon objects are passed on as the same references, not cloned, and unlike read this
        // method does not call withId.
        return CustomBreakpointTypeModel(id, title, enabledIcon, disabledIcon, suspendNoneIcon, mutedEnabledIcon, mutedDisabledIcon, pendingIcon, inactiveDependentIcon)
    }
}
