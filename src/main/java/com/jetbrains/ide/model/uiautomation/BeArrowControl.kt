/*
 * Describes a UI control with an optional arrow orientation, two colors, two text labels and a
 * click signal, on top of the enabled, id, tooltip, focus and visibility state it inherits from
 * BeControl. The companion marshaller writes the control's id, then the inherited reactive
 * members, then this class's own fields, and reads them back in the same fixed order. The order
 * must match on both sides because the buffer carries no field names. The public constructor
 * builds fresh properties with defaults, and the init blocks register the orientation property and
 * click signal as bindable children. deepClone copies the reactive members but reuses the colors
 * and strings.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.AbstractColor
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.Unit
import kotlin.reflect.KClass

class BeArrowControl private constructor(
  private val _arrowOrientation: RdOptionalProperty<ArrowOrientation>,
  val leftColor: AbstractColor,
  val rightColor: AbstractColor,
  val leftContent: String = "",
  val rightContent: String = "",
  private val _click: RdSignal<Unit>,
  _enabled: RdProperty<Boolean>,
  _controlId: RdProperty<String>,
  _tooltip: RdProperty<String?>,
  _focus: RdSignal<Unit>,
  _visible: RdOptionalProperty<ControlVisibility>
) : BeControl(
  _enabled,
  _controlId,
  _tooltip,
  _focus,
  _visible
) {
  //companion
  
  companion object : IMarshaller<BeArrowControl> {
    override val _type: KClass<BeArrowControl> = BeArrowControl::class
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeArrowControl  {
      // The id is read first and attached with withId at the end, so the returned control keeps
      // the identity it had on the writing side.
      val _id = RdId.read(buffer)
      // Inherited members are read before this class's own ones, matching the order in write
      // exactly; any reordering on one side only would misread every later field.
      val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
      val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
      val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
      val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
      val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
      val _arrowOrientation = RdOptionalProperty.read(ctx, buffer, ArrowOrientation.marshaller)
      // Colors go through the polymorphic serializers registry so the concrete AbstractColor
      // subtype is restored; the cast assumes the registry returns one.
      val leftColor = ctx.serializers.readPolymorphic(ctx, buffer, AbstractColor) as AbstractColor
      val rightColor = ctx.serializers.readPolymorphic(ctx, buffer, AbstractColor) as AbstractColor
      val leftContent = buffer.readString()
      val rightContent = buffer.readString()
      val _click = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
      // Arguments are passed positionally in the private constructor's order, which differs from
      // the read order above.
      return BeArrowControl(_arrowOrientation, leftColor, rightColor, leftContent, rightContent, _click, _enabled, _controlId, _tooltip, _focus, _visible).withId(_id)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeArrowControl) {
      // Order here is id, enabled, controlId, tooltip, focus, visible, arrowOrientation,
      // leftColor, rightColor, leftContent, rightContent, click, which read consumes one for one.
      value.rdid.write(buffer)
      RdProperty.write(ctx, buffer, value._enabled)
      RdProperty.write(ctx, buffer, value._controlId)
      RdProperty.write(ctx, buffer, value._tooltip)
      RdSignal.write(ctx, buffer, value._focus)
      RdOptionalProperty.write(ctx, buffer, value._visible)
      RdOptionalProperty.write(ctx, buffer, value._arrowOrientation)
      ctx.serializers.writePolymorphic(ctx, buffer, value.leftColor)
      ctx.serializers.writePolymorphic(ctx, buffer, value.rightColor)
      buffer.writeString(value.leftContent)
      buffer.writeString(value.rightContent)
      RdSignal.write(ctx, buffer, value._click)
    }
    
    /**
     * Shared by read and the public constructor so the tooltip property can hold a null string.
     */
    private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
    
  }
  //fields
  val arrowOrientation: IOptProperty<ArrowOrientation> get() = _arrowOrientation
  val click: ISignal<Unit> get() = _click
  //initializer
  init {
    _arrowOrientation.optimizeNested = true
  }
  
  init {
    // Registering the orientation property and click signal by name makes them bind and unbind
    // together with the control.
    bindableChildren.add("arrowOrientation" to _arrowOrientation)
    bindableChildren.add("click" to _click)
  }
  
  //secondary constructor
  constructor(
    leftColor: AbstractColor,
    rightColor: AbstractColor,
    leftContent: String  = "",
    rightContent: String  = ""
  ) : this(
    RdOptionalProperty(ArrowOrientation.marshaller),
    leftColor,
    rightColor,
    leftContent,
    rightContent,
    RdSignal(FrameworkMarshallers.Void),
    RdProperty(true, FrameworkMarshallers.Bool),
    RdProperty("", FrameworkMarshallers.String),
    RdProperty(null, __StringNullableSerializer),
    RdSignal(FrameworkMarshallers.Void),
    RdOptionalProperty(ControlVisibility.marshaller)
  )
  
  //pretty print
  override fun print(printer: PrettyPrinter) {
    // This class's own members are printed first, then the inherited ones, each on an indented
    // line; the closing parenthesis is printed without a trailing newline.
    printer.println("BeArrowControl (")
    printer.indent {
      print("arrowOrientation = "); _arrowOrientation.print(printer); println()
      print("leftColor = "); leftColor.print(printer); println()
      print("rightColor = "); rightColor.print(printer); println()
      print("leftContent = "); leftContent.print(printer); println()
      print("rightContent = "); rightContent.print(printer); println()
      print("click = "); _click.print(printer); println()
      print("enabled = "); _enabled.print(printer); println()
      print("controlId = "); _controlId.print(printer); println()
      print("tooltip = "); _tooltip.print(printer); println()
      print("focus = "); _focus.print(printer); println()
      print("visible = "); _visible.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): BeArrowControl   {
    // Each reactive member is deep-copied, so the clone owns its own properties and signals.
    // leftColor, rightColor and the two strings are passed as the same references. Unlike read, no
    // id is attached here.
    return BeArrowControl(
      _arrowOrientation.deepClonePolymorphic(),
      leftColor,
      rightColor,
      leftContent,
      rightContent,
      _click.deepClonePolymorphic(),
      _enabled.deepClonePolymorphic(),
      _controlId.deepClonePolymorphic(),
      _tooltip.deepClonePolymorphic(),
      _focus.deepClonePolymorphic(),
      _visible.deepClonePolymorphic()
    )
  }
}
