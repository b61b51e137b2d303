/*
 * Carries one piece of run-panel content over the rd protocol: a control, its action, a display
 * name, an icon and data for placing it in the grid. The companion marshaller writes the object's
 * RdId first and then each field in a fixed order, and read consumes them in exactly that order,
 * so any change to one side must be mirrored on the other. Each nullable field travels behind a
 * boolean presence flag. The init block registers component and actions as bindable children, so
 * they bind and unbind along with this model.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.ide.model.uiautomation.BeBackendIdeAction
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RunnerContentModel (
        val component: BeControl?,
        val actions: BeBackendIdeAction?,
        val displayName: String,
        val icon: IconModel?,
        val closable: Boolean,
        val id: String,
        val tabIndex: Int,
        val placeInGrid: String,
        val defaultIsMinimized: Boolean
        ) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<RunnerContentModel> {
        override val _type: KClass<RunnerContentModel> = RunnerContentModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RunnerContentModel  {
            // The RdId is read before any field because write emits it first, and withId attaches
            // it to the rebuilt instance at the end.
            val _id = RdId.read(buffer)
            // A boolean flag comes before each nullable field. Component and icon are resolved
            // polymorphically through the context's serializers, so the stream decides their
            // concrete subtype rather than the declared type.
            val component = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, BeControl.Companion) as BeControl else null
            // Actions goes through BeBackendIdeAction's own marshaller rather than the polymorphic
            // registry.
            val actions = if (buffer.readBoolean()) BeBackendIdeAction.read(ctx, buffer) else null
            val displayName = buffer.readString()
            val icon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel.Companion) as IconModel else null
            val closable = buffer.readBool()
            val id = buffer.readString()
            val tabIndex = buffer.readInt()
            val placeInGrid = buffer.readString()
            val defaultIsMinimized = buffer.readBool()
            return RunnerContentModel(component, actions, displayName, icon, closable, id, tabIndex, placeInGrid, defaultIsMinimized).withId(_id) as RunnerContentModel
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RunnerContentModel)  {
            // The order of these writes is the wire format: id, component, actions, displayName,
            // icon, closable, the id string, tabIndex, placeInGrid and defaultIsMinimized.
            value.rdid.write(buffer)
            buffer.writeNullable(value.component) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeNullable(value.actions) { BeBackendIdeAction.write(ctx, buffer, it) }
            buffer.writeString(value.displayName)
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeBool(value.closable)
            buffer.writeString(value.id)
            buffer.writeInt(value.tabIndex)
            buffer.writeString(value.placeInGrid)
            buffer.writeBool(value.defaultIsMinimized)
        }
        
        
    }
    //initializer
    init {
        // Only component and actions are registered as bindable children. The icon, strings, flags
        // and index are held as plain values.
        bindableChildren.add("component" to component)
        bindableChildren.add("actions" to actions)
    }
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RunnerContentModel (")
        printer.indent {
            print("component = "); component.print(printer); println()
            print("actions = "); actions.print(printer); println()
            print("displayName = "); displayName.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("closable = "); closable.print(printer); println()
            print("id = "); id.print(printer); println()
            print("tabIndex = "); tabIndex.print(printer); println()
            print("placeInGrid = "); placeInGrid.print(printer); println()
            print("defaultIsMinimized = "); defaultIsMinimized.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RunnerContentModel   {
        // The new instance gets deep clones of component and actions. It reuses the same icon
        // reference and the immutable strings and primitives as they are.
        return RunnerContentModel(
            component.deepClonePolymorphic(),
            actions.deepClonePolymorphic(),
            displayName,
            icon,
            closable,
            id,
            tabIndex,
            placeInGrid,
            defaultIsMinimized
        )
    }
}
