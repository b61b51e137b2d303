/*
 * Describes a button for the rd protocol whose click handling lives in a separate BeButtonAction
 * child. Callers use the public constructor, which starts the button not hovered, enabled, with no
 * tooltip and no visibility value set. The companion marshaller rebuilds a button from the wire
 * field by field. read and write must keep the same field order. readUnknownInstance turns an
 * unrecognized subtype into BeButton_Unknown, keeping the bytes it could not parse. print and
 * deepClone visit the same fields: print for debug output, deepClone to build an unbound copy.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 *  RD model for button that sends click signals
 */
open class BeButton protected constructor(
  val action: BeButtonAction,
  content: BeAbstractText,
  style: BeButtonStyle = BeButtonStyle.DEFAULT,
  _isMouseOver: RdProperty<Boolean>,
  _enabled: RdProperty<Boolean>,
  _controlId: RdProperty<String>,
  _tooltip: RdProperty<String?>,
  _focus: RdSignal<Unit>,
  _visible: RdOptionalProperty<ControlVisibility>
) : BeAbstractButton(content, style, _isMouseOver, _enabled, _controlId, _tooltip, _focus, _visible) {

  /**
   * Public entry point that creates fresh reactive members with default values, so only the
   * action, text content and style need supplying.
   */
  constructor (action: BeButtonAction,
               content: BeAbstractText,
               style: BeButtonStyle = BeButtonStyle.DEFAULT) : this (
          action, content, style,
          RdProperty(false, FrameworkMarshallers.Bool),
          RdProperty(true, FrameworkMarshallers.Bool),
          RdProperty("", FrameworkMarshallers.String),
          RdProperty(null, __StringNullableSerializer),
          RdSignal(FrameworkMarshallers.Void),
          RdOptionalProperty(ControlVisibility.marshaller)
) {}

  /**
   * Registering the action as a bindable child named "action" lets it bind along with the button,
   * so its click signal reaches the protocol.
   */
  init {
    bindableChildren.add("action" to action)
  }

  companion object : IMarshaller<BeButton>, IAbstractDeclaration<BeButton> {
    /**
     * A single nullable-string marshaller, shared by the tooltip property in the constructor, read
     * and readUnknownInstance, so all three encode the tooltip the same way.
     */
    private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
    override val _type: KClass<BeButton> = BeButton::class

    /**
     * The suppression covers the casts on readPolymorphic results, which are checked only at run
     * time.
     */
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeButton  {
      // Fields are read in exactly the order write emits them: id, content, style, the six
      // reactive members, then action. Reordering either method alone misaligns every later field.
      val _id = RdId.read(buffer)
      val _content = ctx.serializers.readPolymorphic(ctx, buffer, BeAbstractText) as BeAbstractText
      val _style = buffer.readEnum<BeButtonStyle>()
      val _isMouseOver = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
      val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
      val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
      val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
      val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
      val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
      val _action = ctx.serializers.readPolymorphic(ctx, buffer, BeButtonAction) as BeButtonAction
      // withId gives the rebuilt button the id that was read, so it matches its peer on the other
      // side.
      return BeButton(_action, _content, _style, _isMouseOver, _enabled, _controlId, _tooltip, _focus, _visible).withId(_id)
    }

    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeButton)  {
      value.rdid.write(buffer)
      ctx.serializers.writePolymorphic(ctx, buffer, value.content)
      buffer.writeEnum(value.style)
      RdProperty.write(ctx, buffer, value._isMouseOver)
      RdProperty.write(ctx, buffer, value._enabled)
      RdProperty.write(ctx, buffer, value._controlId)
      RdProperty.write(ctx, buffer, value._tooltip)
      RdSignal.write(ctx, buffer, value._focus)
      RdOptionalProperty.write(ctx, buffer, value._visible)
      // The action goes last, so read must also take it last.
      ctx.serializers.writePolymorphic(ctx, buffer, value.action)
    }

    /**
     * Used when the type id is not recognized. size counts bytes from objectStartPosition, so
     * anything past the known fields is kept raw.
     */
    override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BeButton {
      val objectStartPosition = buffer.position
      val _id = RdId.read(buffer)
      val _action = ctx.serializers.readPolymorphic(ctx, buffer, BeButtonAction) as BeButtonAction
      val _content = ctx.serializers.readPolymorphic(ctx, buffer, BeAbstractText) as BeAbstractText
      val _style = buffer.readEnum<BeButtonStyle>()
      val _isMouseOver = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
      val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
      val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
      val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
      val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
      val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
      // For example, an object starting at position 100 with size 40 whose known fields end at 130
      // yields a 10-byte array, and the buffer is left at 140, ready for the next object.
      val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).also { buffer.readByteArrayRaw(it) }
      return BeButton_Unknown(_action, _content, _style, _isMouseOver, _enabled, _controlId, _tooltip, _focus, _visible, unknownId, unknownBytes).withId(_id)
    }
  }

  /**
   * Debug output only. The order here has no effect on the wire format.
   */
  override fun print(printer: PrettyPrinter) {
    printer.println("BeButton (")
    printer.indent {
      print("action = "); action.print(printer); println()
      print("content = "); content.print(printer); println()
      print("style = "); style.print(printer); println()
      print("isMouseOver = "); _isMouseOver.print(printer); println()
      print("enabled = "); _enabled.print(printer); println()
      print("controlId = "); _controlId.print(printer); println()
      print("tooltip = "); _tooltip.print(printer); println()
      print("focus = "); _focus.print(printer); println()
      print("visible = "); _visible.print(printer); println()
    }
    printer.print(")")
  }

  /**
   * Each reactive member and child is cloned polymorphically, so the copy shares no protocol state
   * with the source. The style enum is reused as is.
   */
  override fun deepClone(): BeButton   {
    return BeButton(
      action.deepClonePolymorphic(),
      content.deepClonePolymorphic(),
      style,
      _isMouseOver.deepClonePolymorphic(),
      _enabled.deepClonePolymorphic(),
      _controlId.deepClonePolymorphic(),
      _tooltip.deepClonePolymorphic(),
      _focus.deepClonePolymorphic(),
      _visible.deepClonePolymorphic()
    )
  }

}
