/*
 * A toolbar control for the rd protocol model, built on BeControl. It holds a content control, a
 * dock side, a style, three reactive item lists and a nullable place property, alongside the
 * enabled, id, tooltip, focus and visibility members that BeControl takes. The public constructor,
 * deepClone and the companion's read all build instances through the private primary constructor.
 * The companion marshaller writes and reads fields in one fixed order, so both methods must change
 * together.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Takes already-built reactive members, so callers must supply every part. Because toolbarStyle
 * has a default but is followed by required parameters, its default only applies when arguments
 * are passed by name.
 */
public class BeToolbar private constructor(
  public val content: BeControl,
  public val dock: BeDock,
  public val toolbarStyle: ToolbarStyle = ToolbarStyle.DEFAULT,
  private val _leftItems: RdList<BeControl>,
  private val _rightItems: RdList<BeControl>,
  private val _secondaryItems: RdList<BeButton>,
  private val _place: RdProperty<String?>,
  _enabled: RdProperty<Boolean>,
  _controlId: RdProperty<String>,
  _tooltip: RdProperty<String?>,
  _focus: RdSignal<Unit>,
  _visible: RdOptionalProperty<ControlVisibility>
) : BeControl(_enabled, _controlId, _tooltip, _focus, _visible) {

  init {
    // Runs for every way of creating a toolbar, since each path ends in this primary constructor.
    _place.optimizeNested = true
  }

  /**
   * Builds fresh reactive members with initial values: place null, enabled true, controlId "",
   * tooltip null and visibility unset. The BeControl lists use AbstractPolymorphic, so any
   * BeControl subclass can be stored and sent. Secondary items use the BeButton marshaller
   * directly.
   */
  public constructor(
    content: BeControl,
    dock: BeDock,
    toolbarStyle: ToolbarStyle = ToolbarStyle.DEFAULT
  ) : this(content,dock,toolbarStyle,RdList(AbstractPolymorphic(BeControl)),RdList(AbstractPolymorphic(BeControl)),RdList(BeButton),RdProperty<String?>(null, __StringNullableSerializer),RdProperty<Boolean>(true, FrameworkMarshallers.Bool),RdProperty<String>("", FrameworkMarshallers.String),RdProperty<String?>(null, __StringNullableSerializer),RdSignal<Unit>(FrameworkMarshallers.Void),RdOptionalProperty<ControlVisibility>(ControlVisibility.marshaller))

  init {
    // Only content and the four reactive members are registered by name here. Dock and
    // toolbarStyle are plain values that never change after construction.
    bindableChildren.add("content" to content)
    bindableChildren.add("leftItems" to _leftItems)
    bindableChildren.add("rightItems" to _rightItems)
    bindableChildren.add("secondaryItems" to _secondaryItems)
    bindableChildren.add("place" to _place)
  }

  /**
   * Exposed through the list interface, so callers can change items without reaching the RdList
   * itself.
   */
  public val leftItems: IMutableViewableList<BeControl>
    get() = _leftItems

  public val rightItems: IMutableViewableList<BeControl>
    get() = _rightItems

  public val secondaryItems: IMutableViewableList<BeButton>
    get() = _secondaryItems

  public val place: IProperty<String?>
    get() = _place

  /**
   * Prints own and inherited members in one indented block, each on its own line, followed by a
   * closing parenthesis.
   */
  public override fun print(printer: PrettyPrinter) {
    printer.println("BeToolbar (")
    printer.indent {
      print("content = "); content.print(printer); println()
      print("dock = "); dock.print(printer); println()
      print("toolbarStyle = "); toolbarStyle.print(printer); println()
      print("leftItems = "); _leftItems.print(printer); println()
      print("rightItems = "); _rightItems.print(printer); println()
      print("secondaryItems = "); _secondaryItems.print(printer); println()
      print("place = "); _place.print(printer); println()
      print("enabled = "); _enabled.print(printer); println()
      print("controlId = "); _controlId.print(printer); println()
      print("tooltip = "); _tooltip.print(printer); println()
      print("focus = "); _focus.print(printer); println()
      print("visible = "); _visible.print(printer); println()
    }
    printer.print(")")
  }

  /**
   * Dock and toolbarStyle are enum constants and are reused as they are. Every other member is
   * deep-cloned. Unlike read, this does not call withId, so the clone does not take on the
   * original's id.
   */
  public override fun deepClone(): BeToolbar   {
    return BeToolbar(
      content.deepClonePolymorphic(),
      dock,
      toolbarStyle,
      _leftItems.deepClonePolymorphic(),
      _rightItems.deepClonePolymorphic(),
      _secondaryItems.deepClonePolymorphic(),
      _place.deepClonePolymorphic(),
      _enabled.deepClonePolymorphic(),
      _controlId.deepClonePolymorphic(),
      _tooltip.deepClonePolymorphic(),
      _focus.deepClonePolymorphic(),
      _visible.deepClonePolymorphic()
    )
  }
  public companion object : IMarshaller<BeToolbar> {
    override val _type: KClass<BeToolbar> = BeToolbar::class

    /**
     * Shared by the tooltip and place properties, both of which may hold null.
     */
    private val __StringNullableSerializer: ISerializer<String?> = FrameworkMarshallers.String.nullable()

    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeToolbar  {
      // The read order mirrors write exactly: id, then the base-class members, then content, dock,
      // style, the three lists and place. A mismatch would misread every later field.
      val _id = RdId.read(buffer)
      val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
      val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
      val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
      val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
      val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
      // Read polymorphically so the concrete subclass written by writePolymorphic is restored,
      // then cast to the declared type.
      val content = ctx.serializers.readPolymorphic(ctx, buffer, BeControl) as BeControl
      val dock = run {
        // The enum travels as its ordinal. Reordering BeDock entries changes which side a given
        // number maps to.
        val ordinal = buffer.readInt()
        val values = BeDock.values()
        require(ordinal in 0..values.lastIndex) {
          "'$ordinal' not in range of ${BeDock::class.simpleName} values: [0..${values.lastIndex}]"
        }
        values[ordinal]
      }
      val toolbarStyle = run {
        val ordinal = buffer.readInt()
        val values = ToolbarStyle.values()
        require(ordinal in 0..values.lastIndex) {
          "'$ordinal' not in range of ${ToolbarStyle::class.simpleName} values: [0..${values.lastIndex}]"
        }
        values[ordinal]
      }
      val _leftItems = RdList.read(ctx, buffer, AbstractPolymorphic(BeControl))
      val _rightItems = RdList.read(ctx, buffer, AbstractPolymorphic(BeControl))
      val _secondaryItems = RdList.read(ctx, buffer, BeButton)
      val _place = RdProperty.read(ctx, buffer, __StringNullableSerializer)
      // Attaches the id read first to the newly built toolbar.
      return BeToolbar(content,dock,toolbarStyle,_leftItems,_rightItems,_secondaryItems,_place,_enabled,_controlId,_tooltip,_focus,_visible).withId(_id)
    }

    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeToolbar)  {
      value.rdid.write(buffer)
      RdProperty.write(ctx, buffer, value._enabled)
      RdProperty.write(ctx, buffer, value._controlId)
      RdProperty.write(ctx, buffer, value._tooltip)
      RdSignal.write(ctx, buffer, value._focus)
      RdOptionalProperty.write(ctx, buffer, value._visible)
      ctx.serializers.writePolymorphic(ctx, buffer, value.content)
      // Written as ordinals, matching the readInt and range check in read.
      buffer.writeInt(value.dock.ordinal)
      buffer.writeInt(value.toolbarStyle.ordinal)
      RdList.write(ctx, buffer, value._leftItems)
      RdList.write(ctx, buffer, value._rightItems)
      RdList.write(ctx, buffer, value._secondaryItems)
      RdProperty.write(ctx, buffer, value._place)
    }
  }
}
