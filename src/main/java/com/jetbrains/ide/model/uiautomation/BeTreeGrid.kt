/*
 * Models a tree-grid control whose state is shared with a remote peer through the rd reactive
 * framework. It holds a root line, a configuration, reactive properties for progress, empty text,
 * sort keys and a view-to-model index map, and click and enter signals. Validation, enablement,
 * id, tooltip, focus and visibility come from BeControlWithValidation. The companion marshaller
 * reads and writes every member in one fixed order, so the two methods must change together. The
 * public two-argument constructor creates fresh defaults: enabled true, handledByParent false,
 * tooltip and the nullable properties null, and the optional properties unset.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.array
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The primary constructor is private and takes every reactive member ready-made, so the marshaller
 * can pass in deserialized members and deepClone can pass in cloned ones. The first eight
 * parameters become this class's members. The last nine go unchanged to the base class.
 */
class BeTreeGrid private constructor(
  val fakeRoot: BeTreeGridLine,
  val configuration: BeTreeConfiguration,
  private val _progress: RdProperty<AbstractProgress?>,
  private val _emptyText: RdProperty<BeEmptyText?>,
  private val _sortKeys: RdProperty<Array<SortKey>?>,
  private val _viewToModelMap: RdOptionalProperty<IntArray>,
  private val _mouseClicked: RdSignal<Unit>,
  private val _enter: RdSignal<Unit>,
  _validationResult: RdOptionalProperty<ValidationResult>,
  _validationStyle: RdOptionalProperty<ValidationStyle>,
  _handledByParent: RdProperty<Boolean>,
  _revalidate: RdSignal<ValidationTrigger>,
  _enabled: RdProperty<Boolean>,
  _controlId: RdProperty<String>,
  _tooltip: RdProperty<String?>,
  _focus: RdSignal<Unit>,
  _visible: RdOptionalProperty<ControlVisibility>
) : BeControlWithValidation(
  _validationResult,
  _validationStyle,
  _handledByParent,
  _revalidate,
  _enabled,
  _controlId,
  _tooltip,
  _focus,
  _visible
)  {
  //companion
  
  companion object : IMarshaller<BeTreeGrid> {
    /**
     * Reports the concrete class this marshaller handles, so the framework can route BeTreeGrid
     * values to it.
     */
    override val _type: KClass<BeTreeGrid> = BeTreeGrid::class
    
    /**
     * Progress goes through AbstractPolymorphic so that subclasses of AbstractProgress can be
     * sent. The nullable wrapper lets the property hold null.
     */
    private val abstractProgressNullableSerializer = AbstractPolymorphic(AbstractProgress).nullable()
    
    private val beEmptyTextNullableSerializer = BeEmptyText.nullable()
    
    /**
     * Wraps the SortKey serializer twice: first as an array, then as nullable. The property can
     * therefore carry a whole array or null.
     */
    private val sortKeyArrayNullableSerializer = SortKey.array().nullable()
    
    /**
     * Shared by the tooltip property in both the secondary constructor and read, so both sides
     * encode it the same way.
     */
    private val stringNullableSerializer = FrameworkMarshallers.String.nullable()
    
    // base control fields come first, then this class's own fields
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeTreeGrid  {
      // The id comes first because write emits rdid first. It is attached to the new instance by
      // withId only after construction.
      val _id = RdId.read(buffer)
      // After the id come 17 members: the nine base-class members here, then this class's eight.
      // Reordering any line here without matching write would decode the rest of the buffer into
      // the wrong members.
      val _validationResult = RdOptionalProperty.read(ctx, buffer, ValidationResult)
      val _validationStyle = RdOptionalProperty.read(ctx, buffer, ValidationStyle.marshaller)
      val _handledByParent = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
      val _revalidate = RdSignal.read(ctx, buffer, ValidationTrigger.marshaller)
      val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
      val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
      val _tooltip = RdProperty.read(ctx, buffer, stringNullableSerializer)
      val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
      val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
      // fakeRoot and configuration are read with their own marshallers, not wrapped in a property,
      // because they are plain members rather than reactive values.
      val fakeRoot = BeTreeGridLine.read(ctx, buffer)
      val configuration = BeTreeConfiguration.read(ctx, buffer)
      val _progress = RdProperty.read(ctx, buffer, abstractProgressNullableSerializer)
      val _emptyText = RdProperty.read(ctx, buffer, beEmptyTextNullableSerializer)
      val _sortKeys = RdProperty.read(ctx, buffer, sortKeyArrayNullableSerializer)
      val _viewToModelMap = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.IntArray)
      val _mouseClicked = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
      val _enter = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
      // The constructor takes this class's members first and the base members last, the reverse of
      // the wire order. Arguments are therefore matched by name here, not by read position.
      return BeTreeGrid(fakeRoot, configuration, _progress, _emptyText, _sortKeys, _viewToModelMap, _mouseClicked, _enter, _validationResult, _validationStyle, _handledByParent, _revalidate, _enabled, _controlId, _tooltip, _focus, _visible).withId(_id)
    }
    
    /**
     * Must emit exactly the sequence read consumes: id, the nine base members, then fakeRoot
     * through enter.
     */
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeTreeGrid)  {
      value.rdid.write(buffer)
      RdOptionalProperty.write(ctx, buffer, value._validationResult)
      RdOptionalProperty.write(ctx, buffer, value._validationStyle)
      RdProperty.write(ctx, buffer, value._handledByParent)
      RdSignal.write(ctx, buffer, value._revalidate)
      RdProperty.write(ctx, buffer, value._enabled)
      RdProperty.write(ctx, buffer, value._controlId)
      RdProperty.write(ctx, buffer, value._tooltip)
      RdSignal.write(ctx, buffer, value._focus)
      RdOptionalProperty.write(ctx, buffer, value._visible)
      BeTreeGridLine.write(ctx, buffer, value.fakeRoot)
      BeTreeConfiguration.write(ctx, buffer, value.configuration)
      RdProperty.write(ctx, buffer, value._progress)
      RdProperty.write(ctx, buffer, value._emptyText)
      RdProperty.write(ctx, buffer, value._sortKeys)
      RdOptionalProperty.write(ctx, buffer, value._viewToModelMap)
      RdSignal.write(ctx, buffer, value._mouseClicked)
      RdSignal.write(ctx, buffer, value._enter)
    }
    
    
  }
  //fields
  val progress: IProperty<AbstractProgress?> get() = _progress
  /**
   * Nullable property, so null is a valid value that the peer also sees.
   */
  val emptyText: IProperty<BeEmptyText?> get() = _emptyText
  val sortKeys: IProperty<Array<SortKey>?> get() = _sortKeys
  /**
   * Optional property: it has no value until one is set, unlike the nullable properties above,
   * which start at null.
   */
  val viewToModelMap: IOptProperty<IntArray> get() = _viewToModelMap
  /**
   * Unit signals carry no payload. Firing one only tells subscribers that the event happened.
   */
  val mouseClicked: ISignal<Unit> get() = _mouseClicked
  val enter: ISignal<Unit> get() = _enter
  //initializer
  init {
    // Set in the first init block, so both flags are already in place when the second block
    // registers these properties as children.
    _sortKeys.optimizeNested = true
    _viewToModelMap.optimizeNested = true
  }
  
  init {
    // Each pair names a child. Bindable children are bound together with this control, which is
    // how their values reach the peer. Only this class's eight members are listed here.
    bindableChildren.add("fakeRoot" to fakeRoot)
    bindableChildren.add("configuration" to configuration)
    bindableChildren.add("progress" to _progress)
    bindableChildren.add("emptyText" to _emptyText)
    bindableChildren.add("sortKeys" to _sortKeys)
    bindableChildren.add("viewToModelMap" to _viewToModelMap)
    bindableChildren.add("mouseClicked" to _mouseClicked)
    bindableChildren.add("enter" to _enter)
  }
  
  //secondary constructor
  constructor(
    fakeRoot: BeTreeGridLine,
    configuration: BeTreeConfiguration
  ) : this(
    fakeRoot,
    configuration,
    RdProperty(null, abstractProgressNullableSerializer),
    RdProperty(null, beEmptyTextNullableSerializer),
    RdProperty(null, sortKeyArrayNullableSerializer),
    RdOptionalProperty(FrameworkMarshallers.IntArray),
    RdSignal(FrameworkMarshallers.Void),
    RdSignal(FrameworkMarshallers.Void),
    RdOptionalProperty(ValidationResult),
    RdOptionalProperty(ValidationStyle.marshaller),
    RdProperty(false, FrameworkMarshallers.Bool),
    RdSignal(ValidationTrigger.marshaller),
    RdProperty(true, FrameworkMarshallers.Bool),
    RdProperty("", FrameworkMarshallers.String),
    RdProperty(null, stringNullableSerializer),
    RdSignal(FrameworkMarshallers.Void),
    RdOptionalProperty(ControlVisibility.marshaller)
    )
  
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    // Printing lists this class's members first and the base members after, which differs from the
    // wire order.
    printer.println("BeTreeGrid (")
    printer.indent {
      print("fakeRoot = "); fakeRoot.print(printer); println()
      print("configuration = "); configuration.print(printer); println()
      print("progress = "); _progress.print(printer); println()
      print("emptyText = "); _emptyText.print(printer); println()
      print("sortKeys = "); _sortKeys.print(printer); println()
      print("viewToModelMap = "); _viewToModelMap.print(printer); println()
      print("mouseClicked = "); _mouseClicked.print(printer); println()
      print("enter = "); _enter.print(printer); println()
      print("validationResult = "); _validationResult.print(printer); println()
      print("validationStyle = "); _validationStyle.print(printer); println()
      print("handledByParent = "); _handledByParent.print(printer); println()
      print("revalidate = "); _revalidate.print(printer); println()
      print("enabled = "); _enabled.print(printer); println()
      print("controlId = "); _controlId.print(printer); println()
      print("tooltip = "); _tooltip.print(printer); println()
      print("focus = "); _focus.print(printer); println()
      print("visible = "); _visible.print(printer); println()
    }
    // The closing parenthesis is printed after the indented block, so it lines up with the opening
    // line.
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): BeTreeGrid   {
    // Each member is cloned with deepClonePolymorphic and passed in primary-constructor order, so
    // the copy holds its own reactive objects rather than the original's. Unlike read, no withId
    // call follows.
    return BeTreeGrid(
      fakeRoot.deepClonePolymorphic(),
      configuration.deepClonePolymorphic(),
      _progress.deepClonePolymorphic(),
      _emptyText.deepClonePolymorphic(),
      _sortKeys.deepClonePolymorphic(),
      _viewToModelMap.deepClonePolymorphic(),
      _mouseClicked.deepClonePolymorphic(),
      _enter.deepClonePolymorphic(),
      _validationResult.deepClonePolymorphic(),
      _validationStyle.deepClonePolymorphic(),
      _handledByParent.deepClonePolymorphic(),
      _revalidate.deepClonePolymorphic(),
      _enabled.deepClonePolymorphic(),
      _controlId.deepClonePolymorphic(),
      _tooltip.deepClonePolymorphic(),
      _focus.deepClonePolymorphic(),
      _visible.deepClonePolymorphic()
    )
  }
}
