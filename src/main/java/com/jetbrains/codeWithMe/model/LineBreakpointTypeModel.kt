/*
 * Describes a line-breakpoint type as an id, a title and a set of optional icons, and converts
 * that description to and from a binary buffer. The companion object is the marshaller for it.
 * write emits the rd id, the two strings, then each icon behind a presence flag. read consumes the
 * same sequence in the same order, rebuilds the object and reattaches the id. The class adds
 * temporaryIcon to the fields held by BreakpointTypeModelBase; it is the first constructor
 * parameter but the last icon on the wire.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * temporaryIcon is the only field declared here; the remaining nine parameters go unchanged, in
 * the same order, to BreakpointTypeModelBase.
 */
class LineBreakpointTypeModel (
    val temporaryIcon : IconModel?,
    id : String,
    title : String,
    enabledIcon : IconModel?,
    disabledIcon : IconModel?,
    suspendNoneIcon : IconModel?,
    mutedEnabledIcon : IconModel?,
    mutedDisabledIcon : IconModel?,
    pendingIcon : IconModel?,
    inactiveDependentIcon : IconModel?
) : BreakpointTypeModelBase (
    id,
    title,
    enabledIcon,
    disabledIcon,
    suspendNoneIcon,
    mutedEnabledIcon,
    mutedDisabledIcon,
    pendingIcon,
    inactiveDependentIcon
)
{//companion    
    /**
     * read and write must agree field by field, so a change to the order in one must be mirrored
     * in the other, or every later field is decoded from the wrong bytes.
     */
    companion object : IMarshaller<LineBreakpointTypeModel> {
        override val _type : KClass<LineBreakpointTypeModel> = LineBreakpointTypeModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LineBreakpointTypeModel {
            // The rd id comes first because write emits value.rdid before anything else.
            val _id = RdId.read(buffer)
            val id = buffer.readString()
            val title = buffer.readString()
            // Each icon is preceded by a boolean: false means null and nothing more is read for
            // it, while true means a polymorphic IconModel follows, whose concrete type
            // ctx.serializers resolves.
            val enabledIcon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel.Companion) else null
            val disabledIcon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel.Companion) else null
            val suspendNoneIcon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel.Companion) else null
            val mutedEnabledIcon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel.Companion) else null
            val mutedDisabledIcon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel.Companion) else null
            val pendingIcon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel.Companion) else null
            val inactiveDependentIcon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel.Companion) else null
            // temporaryIcon is read last to match write, even though the constructor takes it
            // first.
            val temporaryIcon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel.Companion) else null
            // Arguments are reordered here to fit the constructor signature rather than the wire
            // order.
            val res = LineBreakpointTypeModel(
                temporaryIcon,
                id,
                title,
                enabledIcon,
                disabledIcon,
                suspendNoneIcon,
                mutedEnabledIcon,
                mutedDisabledIcon,
                pendingIcon,
                inactiveDependentIcon
)
            // Reattaches the id read at the start, so the rebuilt object carries the same rd id as
            // the one that was written.
            res.withId(_id)
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LineBreakpointTypeModel)  {
            value.rdid.write(buffer)
            buffer.writeString(value.id)
            buffer.writeString(value.title)
            // For example, with only enabledIcon and temporaryIcon set, the icon section is true
            // plus enabledIcon, then six false flags, then true plus temporaryIcon.
            if (value.enabledIcon == null) {
                buffer.writeBoolean(false)
            } else {
                buffer.writeBoolean(true)
                ctx.serializers.writePolymorphic(ctx, buffer, value.enabledIcon)
            }
            if (value.disabledIcon == null) {
                buffer.writeBoolean(false)
            } else {
                buffer.writeBoolean(true)
                ctx.serializers.writePolymorphic(ctx, buffer, value.disabledIcon)
            }
            if (value.suspendNoneIcon == null) {
                buffer.writeBoolean(false)
            } else {
                buffer.writeBoolean(true)
                ctx.serializers.writePolymorphic(ctx, buffer, value.suspendNoneIcon)
            }
            if (value.mutedEnabledIcon == null) {
                buffer.writeBoolean(false)
            } else {
                buffer.writeBoolean(true)
                ctx.serializers.writePolymorphic(ctx, buffer, value.mutedEnabledIcon)
            }
            if (value.mutedDisabledIcon == null) {
                buffer.writeBoolean(false)
            } else {
                buffer.writeBoolean(true)
                ctx.serializers.writePolymorphic(ctx, buffer, value.mutedDisabledIcon)
            }
            if (value.pendingIcon == null) {
                buffer.writeBoolean(false)
            } else {
                buffer.writeBoolean(true)
                ctx.serializers.writePolymorphic(ctx, buffer, value.pendingIcon)
            }
            if (value.inactiveDependentIcon == null) {
                buffer.writeBoolean(false)
            } else {
                buffer.writeBoolean(true)
                ctx.serializers.writePolymorphic(ctx, buffer, value.inactiveDependentIcon)
            }
            // Written last, after the seven base-class icons, to match the order read expects.
            if (value.temporaryIcon == null) {
                buffer.writeBoolean(false)
            } else {
                buffer.writeBoolean(true)
                ctx.serializers.writePolymorphic(ctx, buffer, value.temporaryIcon)
            }
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("LineBreakpointTypeModel (")
        // Fields print in constructor order with temporaryIcon first, which differs from the wire
        // order; the print extension is called directly on the nullable icon values.
        printer.indent {
            print("temporaryIcon = "); temporaryIcon.print(printer); println()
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
    override fun deepClone(): LineBreakpointTypeModel   {
        // Builds a new instance from the current field values, passing in the same icon references
        // this object holds; the result is not given an id through withId.
        return LineBreakpointTypeModel(
            temporaryIcon,
            id,
            title,
            enabledIcon,
            disabledIcon,
            suspendNoneIcon,
            mutedEnabledIcon,
            mutedDisabledIcon,
            pendingIcon,
            inactiveDependentIcon
        )
    }
}
