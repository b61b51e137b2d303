/*
 * Describes a tree or list view's configuration as an rd protocol object: twelve fixed settings
 * set once at construction, plus five reactive optional properties that can change after the
 * object is bound. The public constructor creates fresh, empty properties. The private constructor
 * accepts existing ones, so deserialization and cloning can hand in their own instances. The
 * companion marshaller writes the id, then the fixed settings, then the properties, and reads them
 * back in exactly that order. The init blocks run for every construction path and prepare each
 * property before registering it as a bindable child.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The private constructor is called by `read` and `deepClone`, which supply property instances
 * they have already built. Other code goes through the secondary constructor, which creates new
 * properties with the matching marshallers.
 */
class BeTreeConfiguration private constructor(
    val columnDefinitions: kotlin.collections.List<BeColumnDefinition>,
    val selection: BeTreeSelection,
    val hasHeader: Boolean,
    val childOffsetSize: ChildOffsetSize,
    val showAsList: Boolean,
    val autoScrollToEnd: Boolean,
    val showBorders: BeShowBorders = BeShowBorders.All,
    val autoStartEditing: Boolean = false,
    val backendContextMenu: BeBackendContextMenu? = null,
    val speedSearchEnabled: Boolean = true,
    val doubleClickBehavior: DoubleClickBehavior = DoubleClickBehavior.DEFAULT_IDE,
    val visibleRowsCount: Int = -1,
    private val _infiniteCycleScroll: com.jetbrains.rd.framework.impl.RdOptionalProperty<Boolean>,
    private val _autoScroll: com.jetbrains.rd.framework.impl.RdOptionalProperty<BeScrollSettings>,
    private val _selectOnMouseOver: com.jetbrains.rd.framework.impl.RdOptionalProperty<Boolean>,
    private val _speedSearch: com.jetbrains.rd.framework.impl.RdOptionalProperty<BeSpeedSearch>,
    private val _shown: com.jetbrains.rd.framework.impl.RdOptionalProperty<Boolean>
) : com.jetbrains.rd.framework.base.RdBindableBase() {
    //fields
    val infiniteCycleScroll: com.jetbrains.rd.util.reactive.IOptProperty<Boolean> get() = _infiniteCycleScroll
    /**
     * Each getter returns the same private property instance, typed as the `IOptProperty`
     * interface instead of the concrete `RdOptionalProperty` class.
     */
    val autoScroll: com.jetbrains.rd.util.reactive.IOptProperty<BeScrollSettings> get() = _autoScroll
    val selectOnMouseOver: com.jetbrains.rd.util.reactive.IOptProperty<Boolean> get() = _selectOnMouseOver
    val speedSearch: com.jetbrains.rd.util.reactive.IOptProperty<BeSpeedSearch> get() = _speedSearch
    val shown: com.jetbrains.rd.util.reactive.IOptProperty<Boolean> get() = _shown
    //initializer
    init {
        // Init blocks run in declaration order, so this flag is set on every property before the
        // next block registers it. This also holds for instances built by `read` and `deepClone`.
        _infiniteCycleScroll.optimizeNested = true
        _autoScroll.optimizeNested = true
        _selectOnMouseOver.optimizeNested = true
        _speedSearch.optimizeNested = true
        _shown.optimizeNested = true
    }
    
    init {
        // Only these five properties are registered, under these names, so only they take part in
        // binding with the parent. The twelve constructor values are `val`s that travel only when
        // the whole object is serialized.
        bindableChildren.add("infiniteCycleScroll" to _infiniteCycleScroll)
        bindableChildren.add("autoScroll" to _autoScroll)
        bindableChildren.add("selectOnMouseOver" to _selectOnMouseOver)
        bindableChildren.add("speedSearch" to _speedSearch)
        bindableChildren.add("shown" to _shown)
    }
    
    //secondary constructor
    constructor(
        columnDefinitions: kotlin.collections.List<BeColumnDefinition>,
        selection: BeTreeSelection,
        hasHeader: Boolean,
        childOffsetSize: ChildOffsetSize,
        showAsList: Boolean,
        autoScrollToEnd: Boolean,
        showBorders: BeShowBorders = BeShowBorders.All,
        autoStartEditing: Boolean = false,
        backendContextMenu: BeBackendContextMenu? = null,
        speedSearchEnabled: Boolean = true,
        doubleClickBehavior: DoubleClickBehavior = DoubleClickBehavior.DEFAULT_IDE,
        visibleRowsCount: Int = -1
    ) : this(
        columnDefinitions,
        selection,
        hasHeader,
        childOffsetSize,
        showAsList,
        autoScrollToEnd,
        showBorders,
        autoStartEditing,
        backendContextMenu,
        speedSearchEnabled,
        doubleClickBehavior,
        visibleRowsCount,
        com.jetbrains.rd.framework.impl.RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        com.jetbrains.rd.framework.impl.RdOptionalProperty<BeScrollSettings>(BeScrollSettings),
        com.jetbrains.rd.framework.impl.RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        com.jetbrains.rd.framework.impl.RdOptionalProperty<BeSpeedSearch>(BeSpeedSearch.marshaller),
        com.jetbrains.rd.framework.impl.RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool)
        )
    
    //pretty print
    override fun print(printer: com.jetbrains.rd.util.string.PrettyPrinter)  {
        // Prints every field in constructor order, with the five properties printed through their
        // private fields.
        printer.println("BeTreeConfiguration (")
        printer.indent {
            print("columnDefinitions = "); columnDefinitions.print(printer); println()
            print("selection = "); selection.print(printer); println()
            print("hasHeader = "); hasHeader.print(printer); println()
            print("childOffsetSize = "); childOffsetSize.print(printer); println()
            print("showAsList = "); showAsList.print(printer); println()
            print("autoScrollToEnd = "); autoScrollToEnd.print(printer); println()
            print("showBorders = "); showBorders.print(printer); println()
            print("autoStartEditing = "); autoStartEditing.print(printer); println()
            print("backendContextMenu = "); backendContextMenu.print(printer); println()
            print("speedSearchEnabled = "); speedSearchEnabled.print(printer); println()
            print("doubleClickBehavior = "); doubleClickBehavior.print(printer); println()
            print("visibleRowsCount = "); visibleRowsCount.print(printer); println()
            print("infiniteCycleScroll = "); _infiniteCycleScroll.print(printer); println()
            print("autoScroll = "); _autoScroll.print(printer); println()
            print("selectOnMouseOver = "); _selectOnMouseOver.print(printer); println()
            print("speedSearch = "); _speedSearch.print(printer); println()
            print("shown = "); _shown.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeTreeConfiguration   {
        // The plain values are passed on by reference, including the `columnDefinitions` list.
        // Each property is deep-cloned so the copy does not share reactive state with this object.
        // No id is attached to the copy here.
        return BeTreeConfiguration(
            columnDefinitions,
            selection,
            hasHeader,
            childOffsetSize,
            showAsList,
            autoScrollToEnd,
            showBorders,
            autoStartEditing,
            backendContextMenu,
            speedSearchEnabled,
            doubleClickBehavior,
            visibleRowsCount,
            _infiniteCycleScroll.deepClonePolymorphic(),
            _autoScroll.deepClonePolymorphic(),
            _selectOnMouseOver.deepClonePolymorphic(),
            _speedSearch.deepClonePolymorphic(),
            _shown.deepClonePolymorphic()
        )
    }
    
    /**
     * The companion object acts as this type's marshaller, so `BeTreeConfiguration` can be passed
     * wherever an `IMarshaller` is expected.
     */
    companion object : com.jetbrains.rd.framework.IMarshaller<BeTreeConfiguration> {
        /**
         * Reports the class this marshaller handles.
         */
        override val _type: KClass<BeTreeConfiguration> = BeTreeConfiguration::class
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: com.jetbrains.rd.framework.AbstractBuffer): BeTreeConfiguration  {
            // The id comes first because `write` emits `rdid` first. It is attached to the rebuilt
            // object at the end of `read`.
            val _id = RdId.read(buffer)
            // Every field below must be read in the same order and with the same encoding that
            // `write` uses. If one step is added, dropped or moved on only one side, every later
            // value is read from the wrong bytes.
            val columnDefinitions = buffer.readList { BeColumnDefinition.read(ctx, buffer) }
            val selection = buffer.readEnum<BeTreeSelection>()
            val hasHeader = buffer.readBool()
            val childOffsetSize = buffer.readEnum<ChildOffsetSize>()
            val showAsList = buffer.readBool()
            val autoScrollToEnd = buffer.readBool()
            val showBorders = buffer.readEnum<BeShowBorders>()
            val autoStartEditing = buffer.readBool()
            // Reads back what `writeNullable` produced: a null case, or a menu decoded by
            // `BeBackendContextMenu.read`.
            val backendContextMenu = buffer.readNullable { BeBackendContextMenu.read(ctx, buffer) }
            val speedSearchEnabled = buffer.readBool()
            val doubleClickBehavior = buffer.readEnum<DoubleClickBehavior>()
            // Read as a raw `Int`, so whatever the sender held arrives unchanged. For example, -1
            // stays -1; the constructor default applies only to callers that omit the argument.
            val visibleRowsCount = buffer.readInt()
            // Each property is rebuilt with the marshaller the secondary constructor gives it:
            // `Bool` for three of them, the `BeScrollSettings` companion for one and
            // `BeSpeedSearch.marshaller` for one. A different marshaller here would change how the
            // property's value is decoded.
            val _infiniteCycleScroll = com.jetbrains.rd.framework.impl.RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _autoScroll = com.jetbrains.rd.framework.impl.RdOptionalProperty.read(ctx, buffer, BeScrollSettings)
            val _selectOnMouseOver = com.jetbrains.rd.framework.impl.RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _speedSearch = com.jetbrains.rd.framework.impl.RdOptionalProperty.read(ctx, buffer, BeSpeedSearch.marshaller)
            val _shown = com.jetbrains.rd.framework.impl.RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // The private constructor keeps the property instances read above instead of creating
            // empty ones. `withId` then restores the id read at the start.
            return BeTreeConfiguration(columnDefinitions, selection, hasHeader, childOffsetSize, showAsList, autoScrollToEnd, showBorders, autoStartEditing, backendContextMenu, speedSearchEnabled, doubleClickBehavior, visibleRowsCount, _infiniteCycleScroll, _autoScroll, _selectOnMouseOver, _speedSearch, _shown).withId(_id)
        }
        
        /**
         * The mirror of `read`: the id, then the twelve fixed values, then the five properties,
         * each written with the same helper its counterpart uses to read.
         */
        override fun write(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: com.jetbrains.rd.framework.AbstractBuffer, value: BeTreeConfiguration)  {
            // The object's current `rdid` is written as is, so `read` can restore the same id on
            // the receiving side.
            value.rdid.write(buffer)
            buffer.writeList(value.columnDefinitions) { v -> BeColumnDefinition.write(ctx, buffer, v) }
            buffer.writeEnum(value.selection)
            buffer.writeBool(value.hasHeader)
            buffer.writeEnum(value.childOffsetSize)
            buffer.writeBool(value.showAsList)
            buffer.writeBool(value.autoScrollToEnd)
            buffer.writeEnum(value.showBorders)
            buffer.writeBool(value.autoStartEditing)
            // Writes either the null case or the menu through `BeBackendContextMenu.write`, which
            // matches `readNullable` in `read`.
            buffer.writeNullable(value.backendContextMenu) { v -> BeBackendContextMenu.write(ctx, buffer, v) }
            buffer.writeBool(value.speedSearchEnabled)
            buffer.writeEnum(value.doubleClickBehavior)
            // Written as a plain `Int` to match `readInt` in `read`.
            buffer.writeInt(value.visibleRowsCount)
            // The properties go last, in the order infiniteCycleScroll, autoScroll,
            // selectOnMouseOver, speedSearch, shown, which is the order `read` expects.
            com.jetbrains.rd.framework.impl.RdOptionalProperty.write(ctx, buffer, value._infiniteCycleScroll)
            com.jetbrains.rd.framework.impl.RdOptionalProperty.write(ctx, buffer, value._autoScroll)
            com.jetbrains.rd.framework.impl.RdOptionalProperty.write(ctx, buffer, value._selectOnMouseOver)
            com.jetbrains.rd.framework.impl.RdOptionalProperty.write(ctx, buffer, value._speedSearch)
            com.jetbrains.rd.framework.impl.RdOptionalProperty.write(ctx, buffer, value._shown)
        }
        
        
    }
}
