/*
 * Models a project view pane whose content is an optional BeControl, built on the base pane's
 * fields and activate signal. The companion marshaller writes the entity id, then the base fields,
 * the activate signal and the control property. Read consumes them in that same order, builds the
 * pane and then reattaches the id. The control is registered as a bindable child at construction,
 * and the secondary constructor supplies fresh, empty control and signal instances.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/** Project view pane that's based on BeUI */
class RdProjectViewBePane private constructor(
  private val _control: RdOptionalProperty<BeControl>,
  id: String,
  name: String,
  weight: Int,
  icon: IconModel?,
  popupActionGroup: String,
  _activate: RdSignal<Unit>
) : RdProjectViewPaneBase(id, name, weight, icon, popupActionGroup, _activate) {
  
  /**
   * Exposes the control only through the read-only IOptProperty interface, while the
   * RdOptionalProperty itself stays private to this class and its marshaller.
   */
  val control: IOptProperty<BeControl> get() = _control
  init {
    // Adding the property under the key "control" makes it one of the pane's bindable children, so
    // it is bound together with the pane.
    bindableChildren.add("control" to _control)
  }

  override fun print(printer: PrettyPrinter) {
    printer.println("RdProjectViewBePane (")
    printer.indent {
      print("control = "); _control.print(printer); println()
      print("id = "); id.print(printer); println()
      print("name = "); name.print(printer); println()
      print("weight = "); weight.print(printer); println()
      print("icon = "); icon.print(printer); println()
      print("popupActionGroup = "); popupActionGroup.print(printer); println()
      print("activate = "); _activate.print(printer); println()
    }
    printer.print(")")
  }
  /**
   * Only the two reactive members are cloned deeply, while the strings, weight and icon reference
   * are passed through as they are.
   */
  override fun deepClone(): RdProjectViewBePane   {
    return RdProjectViewBePane(
      _control.deepClonePolymorphic(),
      id,
      name,
      weight,
      icon,
      popupActionGroup,
      _activate.deepClonePolymorphic()
    )
  }
  //companion
  
  companion object : IMarshaller<RdProjectViewBePane> {
    override val _type: KClass<RdProjectViewBePane> = RdProjectViewBePane::class
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdProjectViewBePane  {
      // The id is read first because write emits rdid before any field, and it is applied only
      // after construction, through withId.
      val _id = RdId.read(buffer)
      val id = buffer.readString()
      val name = buffer.readString()
      val weight = buffer.readInt()
      // A null marker yields a null icon, and otherwise the polymorphic reader picks the concrete
      // IconModel subtype and the result is cast.
      val icon = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel }
      val popupActionGroup = buffer.readString()
      val _activate = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void) 
      // The control is read after the signal to match write, even though the private constructor
      // takes it first.
      val control = RdOptionalProperty.read(ctx, buffer, AbstractPolymorphic(BeControl)) 
      val res = RdProjectViewBePane(control, id, name, weight, icon, popupActionGroup, _activate)
      res.withId(_id)
      return res
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdProjectViewBePane)  {
      value.rdid.write(buffer)
      buffer.writeString(value.id)
      buffer.writeString(value.name)
      buffer.writeInt(value.weight)
      // Writing polymorphically records the icon's concrete type so that read can rebuild it.
      buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
      buffer.writeString(value.popupActionGroup)
      RdSignal.write(ctx, buffer, value._activate) 
      RdOptionalProperty.write(ctx, buffer, value._control) 
    }
  }
  //secondary constructor
  constructor(
    id: String,
    name: String,
    weight: Int,
    icon: IconModel?,
    popupActionGroup: String
  ) : this(
    RdOptionalProperty(AbstractPolymorphic(BeControl)),
    id,
    name,
    weight,
    icon,
    popupActionGroup,
    RdSignal(FrameworkMarshallers.Void)
  )
}
