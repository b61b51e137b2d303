/*
 * Describes a link UI control carried over the rd protocol. It holds a prefix text, string content
 * and postfix text, plus an icon, text settings and a user action, on top of the enabled, id,
 * tooltip, focus and visibility members of BeControl. The companion marshaller reads and writes
 * every member in one fixed sequence, and read rebuilds the instance with its wire id attached.
 * The icon and the base-class properties and signal travel as rd entities, while content, wrapText
 * and isExternal travel as plain values. The secondary constructor gives defaults for everything
 * except the texts, action and flags.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.reflect.KClass

/**
 * The primary constructor is private, so instances come only from read, deepClone or the secondary
 * constructor; the five trailing base-class members are handed straight to BeControl.
 */
class BeLink private constructor(
  private val _icon: RdProperty<IconModel?>,
  val prefix: BeAbstractText,
  val content: String,
  val postfix: BeAbstractText,
  val settings: BeTextSettings,
  val action: BeUserAction,
  val wrapText: Boolean = false,
  val isExternal: Boolean = true,
  _enabled: RdProperty<Boolean>,
  _controlId: RdProperty<String>,
  _tooltip: RdProperty<String?>,
  _focus: RdSignal<Unit>,
  _visible: RdOptionalProperty<ControlVisibility>
) : BeControl(_enabled, _controlId, _tooltip, _focus, _visible)
{
  /**
   * Exposes the icon as IProperty so callers see a reactive property, while the field keeps its
   * RdProperty type for marshalling, cloning and printing.
   */
  val icon: IProperty<IconModel?>
    get() = _icon
  
  init {
    // The icon and the four child models are registered as bindable children so they are bound
    // along with this control; content, wrapText and isExternal are plain values and are not
    // registered.
    _icon.optimizeNested = true
    bindableChildren.add("icon" to _icon)
    bindableChildren.add("prefix" to prefix)
    bindableChildren.add("postfix" to postfix)
    bindableChildren.add("settings" to settings)
    bindableChildren.add("action" to action)
  }
  
  companion object : IMarshaller<BeLink> {
    override val _type: KClass<BeLink> = BeLink::class
    
    
    /**
     * Built once and shared by read and the secondary constructor, so a locally created link and a
     * received one use the same nullable encodings for icon and tooltip.
     */
    private val __IconModelNullableSerializer = nullable(AbstractPolymorphic(IconModel))
    private val __StringNullableSerializer = nullable(FrameworkMarshallers.String)
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeLink  {
      // Fields are read in exactly the order write emits them: id, the five base-class members,
      // icon, prefix, content, postfix, settings, action, then the two flags. Reordering either
      // side alone misreads every later field.
      val _id = RdId.read(buffer)
      val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
      val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
      val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
      val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
      val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
      val _icon = RdProperty.read(ctx, buffer, __IconModelNullableSerializer)
      // Prefix and postfix are polymorphic, so the concrete BeAbstractText subtype is resolved
      // through the serializer registry in ctx and then cast.
      val prefix = ctx.serializers.readPolymorphic(ctx, buffer, BeAbstractText) as BeAbstractText
      val content = buffer.readString()
      val postfix = ctx.serializers.readPolymorphic(ctx, buffer, BeAbstractText) as BeAbstractText
      val settings = BeTextSettings.read(ctx, buffer)
      val action = BeUserAction.read(ctx, buffer)
      val wrapText = buffer.readBool()
      val isExternal = buffer.readBool()
      // withId attaches the id read first, tying the new instance to its counterpart on the other
      // side.
      return BeLink(_icon, prefix, content, postfix, settings, action, wrapText, isExternal, _enabled, _controlId, _tooltip, _focus, _visible).withId(_id)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeLink)  {
      // The id is written first so read can recover it before constructing the object.
      value.rdid.write(buffer)
      RdProperty.write(ctx, buffer, value._enabled)
      RdProperty.write(ctx, buffer, value._controlId)
      RdProperty.write(ctx, buffer, value._tooltip)
      RdSignal.write(ctx, buffer, value._focus)
      RdOptionalProperty.write(ctx, buffer, value._visible)
      RdProperty.write(ctx, buffer, value._icon)
      ctx.serializers.writePolymorphic(ctx, buffer, value.prefix)
      buffer.writeString(value.content)
      ctx.serializers.writePolymorphic(ctx, buffer, value.postfix)
      BeTextSettings.write(ctx, buffer, value.settings)
      BeUserAction.write(ctx, buffer, value.action)
      buffer.writeBool(value.wrapText)
      buffer.writeBool(value.isExternal)
    }
    
    
  }
  /**
   * Each reactive member and child is deep-cloned into a fresh object, while content and the two
   * flags are copied as values. Unlike read, this method does not apply withId.
   */
  override fun deepClone(): BeLink  {
    return BeLink(
      _icon.deepClonePolymorphic(),
      prefix.deepClonePolymorphic(),
      content,
      postfix.deepClonePolymorphic(),
      settings.deepClonePolymorphic(),
      action.deepClonePolymorphic(),
      wrapText,
      isExternal,
      _enabled.deepClonePolymorphic(),
      _controlId.deepClonePolymorphic(),
      _tooltip.deepClonePolymorphic(),
      _focus.deepClonePolymorphic(),
      _visible.deepClonePolymorphic()
    )
  }
  
  //constructor
  constructor(
    prefix: BeAbstractText,
    content: String,
    postfix: BeAbstractText,
    action: BeUserAction,
    wrapText: Boolean = false,
    isExternal: Boolean = true
  ) : this(
    RdProperty<IconModel?>(null, __IconModelNullableSerializer),
    prefix,
    content,
    postfix,
    BeTextSettings(),
    action,
    wrapText,
    isExternal,
    RdProperty<Boolean>(true, FrameworkMarshallers.Bool),
    RdProperty<String>("", FrameworkMarshallers.String),
    RdProperty<String?>(null, __StringNullableSerializer),
    RdSignal<Unit>(FrameworkMarshallers.Void),
    RdOptionalProperty<ControlVisibility>(ControlVisibility.marshaller)
  )
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    // Members print in a different order from the wire format, with the base-class fields last;
    // this output is for display only and is not what read consumes.
    printer.println("BeLink (")
    printer.indent {
      print("icon = "); _icon.print(printer); println()
      print("prefix = "); prefix.print(printer); println()
      print("content = "); content.print(printer); println()
      print("postfix = "); postfix.print(printer); println()
      print("settings = "); settings.print(printer); println()
      print("action = "); action.print(printer); println()
      print("wrapText = "); wrapText.print(printer); println()
      print("isExternal = "); isExternal.print(printer); println()
      print("enabled = "); `_enabled`.print(printer); println()
      print("controlId = "); `_controlId`.print(printer); println()
      print("tooltip = "); `_tooltip`.print(printer); println()
      print("focus = "); `_focus`.print(printer); println()
      print("visible = "); `_visible`.print(printer); println()
    }
    printer.print(")")
  }
}
