/*
 * Defines the serializable model of one text control shared over an rd protocol connection. It
 * holds reactive children (optional properties, a signal, a map and a list) for editor state such
 * as selection, visible range, indentation and markup, plus four plain values fixed at
 * construction. The companion marshaller reads and writes every field in one fixed order, and that
 * order must match on both sides of the wire. The init blocks register the reactive children so
 * that they bind together with the model. Pretty printing and deep cloning walk the same fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The primary constructor is private and takes ready-made reactive children, so the companion
 * `read` and `deepClone` can supply existing children, while callers use the secondary
 * constructor, which builds each child empty with its marshaller.
 */
@Suppress("EXPERIMENTAL_API_USAGE","EXPERIMENTAL_UNSIGNED_LITERALS","PackageDirectoryMismatch","UnusedImport","unused","LocalVariableName","CanBeVal","PropertyName","EnumEntryName","ClassName","ObjectPropertyName")
class TextControlModel private constructor(
    private val _versionBeforeTypingSession: RdOptionalProperty<SelectionVersion>,
    private val _selection: RdOptionalProperty<SelectionRangeWithVersion>,
    private val _visibleRange: RdOptionalProperty<VisibleRange>,
    val content: RdDocumentId,
    private val _tabSize: RdOptionalProperty<Int>,
    private val _rightMargin: RdOptionalProperty<Int>,
    private val _useTab: RdOptionalProperty<Boolean>,
    private val _indentSize: RdOptionalProperty<Int>,
    private val _spaceWidth: RdOptionalProperty<Int>,
    private val _scrolling: RdSignal<ScrollingInfo>,
    private val _isVisible: RdOptionalProperty<Boolean>,
    private val _isReadonly: RdOptionalProperty<Boolean>,
    private val _permanentHeaderComponent: RdProperty<BeControl?>,
    val origin: OriginKind,
    val focusOnCreation: Boolean?,
    val hasTemplateTraversalPolicy: Boolean = false,
    private val _notificationPanels: RdMap<Int, NotificationPanelModel>,
    private val _markup: RdOptionalProperty<RdMarkupModelBase>,
    private val _crumbs: RdList<CrumbModel>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<TextControlModel> {
        override val _type: KClass<TextControlModel> = TextControlModel::class
        /**
         * Shared by `read` and the secondary constructor, so the header component property uses
         * the same nullable polymorphic serializer whichever way the model is built.
         */
        private val beControlNullableSerializer = AbstractPolymorphic(BeControl).nullable()
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TextControlModel  {
            // The id comes first on the wire but is attached only at the end, through `withId`,
            // once the whole model has been built.
            val id = RdId.read(buffer)
            val _versionBeforeTypingSession = RdOptionalProperty.read(ctx, buffer, SelectionVersion)
            val _selection = RdOptionalProperty.read(ctx, buffer, SelectionRangeWithVersion)
            val _visibleRange = RdOptionalProperty.read(ctx, buffer, VisibleRange)
            // `content` is read polymorphically and kept as a plain value. The init blocks never
            // register it as a bindable child.
            val content = ctx.serializers.readPolymorphic<RdDocumentId>(ctx, buffer, RdDocumentId)
            val _tabSize = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _rightMargin = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _useTab = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _indentSize = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _spaceWidth = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _scrolling = RdSignal.read(ctx, buffer, ScrollingInfo)
            val _isVisible = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _isReadonly = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _permanentHeaderComponent = RdProperty.read(ctx, buffer, beControlNullableSerializer)
            // The enum travels as its ordinal. If `OriginKind` had three values, ordinals 0 to 2
            // would map to entries and 3 or -1 would throw `IllegalArgumentException` before any
            // later field is read.
            val origin = run{
                val ordinal = buffer.readInt()
                if (ordinal < 0 || ordinal >= OriginKind.values().size) {
                    throw kotlin.IllegalArgumentException("'${ordinal}' not in range of ${OriginKind::class.simpleName} values: [0..${OriginKind.values().lastIndex}]")
                }
                
                OriginKind.values()[ordinal]
            }
            // Three-state flag: `readNullable` restores null, true or false, mirroring
            // `writeNullable` in `write`.
            val focusOnCreation = buffer.readNullable { buffer.readBool() }
            val hasTemplateTraversalPolicy = buffer.readBool()
            val _notificationPanels = RdMap.read(ctx, buffer, FrameworkMarshallers.Int, NotificationPanelModel)
            // The markup property is read with a polymorphic marshaller over `RdMarkupModelBase`,
            // so a concrete subtype can be sent in its place.
            val _markup = RdOptionalProperty.read(ctx, buffer, AbstractPolymorphic(RdMarkupModelBase))
            val _crumbs = RdList.read(ctx, buffer, CrumbModel)
            // All nineteen pieces are passed positionally to the private constructor, so their
            // order here must match its parameter list.
            return TextControlModel(_versionBeforeTypingSession, _selection, _visibleRange, content, _tabSize, _rightMargin, _useTab, _indentSize, _spaceWidth, _scrolling, _isVisible, _isReadonly, _permanentHeaderComponent, origin, focusOnCreation, hasTemplateTraversalPolicy, _notificationPanels, _markup, _crumbs).withId(id)
        }
        
        
        /**
         * Mirrors `read` step for step. Each line here has a counterpart there in the same
         * position.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TextControlModel)  {
            // Writes the model's own id first, which `read` restores with `withId`.
            value.rdid.write(buffer)
            RdOptionalProperty.write(ctx, buffer, value._versionBeforeTypingSession)
            RdOptionalProperty.write(ctx, buffer, value._selection)
            RdOptionalProperty.write(ctx, buffer, value._visibleRange)
            ctx.serializers.writePolymorphic(ctx,buffer, value.content)
            RdOptionalProperty.write(ctx, buffer, value._tabSize)
            RdOptionalProperty.write(ctx, buffer, value._rightMargin)
            RdOptionalProperty.write(ctx, buffer, value._useTab)
            RdOptionalProperty.write(ctx, buffer, value._indentSize)
            RdOptionalProperty.write(ctx, buffer, value._spaceWidth)
            RdSignal.write(ctx, buffer, value._scrolling)
            RdOptionalProperty.write(ctx, buffer, value._isVisible)
            RdOptionalProperty.write(ctx, buffer, value._isReadonly)
            RdProperty.write(ctx, buffer, value._permanentHeaderComponent)
            // Only the ordinal is written, so reordering or inserting `OriginKind` entries changes
            // what existing ordinals mean to the other side.
            buffer.writeInt(value.origin.ordinal)
            // A null `focusOnCreation` is encoded as such by `writeNullable`. The lambda runs only
            // for a non-null value.
            buffer.writeNullable(value.focusOnCreation) { buffer.writeBool(it) }
            buffer.writeBool(value.hasTemplateTraversalPolicy)
            // The map is written with the key and value marshallers it was created with, as `read`
            // supplies them.
            RdMap.write(ctx, buffer, value._notificationPanels)
            RdOptionalProperty.write(ctx, buffer, value._markup)
            RdList.write(ctx, buffer, value._crumbs)
        }
        
        
    }
    //fields
    val versionBeforeTypingSession: IOptProperty<SelectionVersion>
        get() = _versionBeforeTypingSession
    /**
     * Each public accessor returns the same private child object typed as its interface, so
     * changes made through it are the changes that get synchronized.
     */
    val selection: IOptProperty<SelectionRangeWithVersion>
        get() = _selection
    val visibleRange: IOptProperty<VisibleRange>
        get() = _visibleRange
    val tabSize: IOptProperty<Int>
        get() = _tabSize
    val rightMargin: IOptProperty<Int>
        get() = _rightMargin
    val useTab: IOptProperty<Boolean>
        get() = _useTab
    val indentSize: IOptProperty<Int>
        get() = _indentSize
    val spaceWidth: IOptProperty<Int>
        get() = _spaceWidth
    val scrolling: ISignal<ScrollingInfo>
        get() = _scrolling
    val isVisible: IOptProperty<Boolean>
        get() = _isVisible
    val isReadonly: IOptProperty<Boolean>
        get() = _isReadonly
    val permanentHeaderComponent: IProperty<BeControl?>
        get() = _permanentHeaderComponent
    /**
     * Exposed as mutable viewable collections, so callers add and remove panels and crumbs
     * directly on the synchronized `RdMap` and `RdList`.
     */
    val notificationPanels: IMutableViewableMap<Int, NotificationPanelModel>
        get() = _notificationPanels
    val markup: IOptProperty<RdMarkupModelBase>
        get() = _markup
    val crumbs: IMutableViewableList<CrumbModel>
        get() = _crumbs
    
    //initializer
    init {
        // `optimizeNested` is turned on for these nine properties only. `_visibleRange`,
        // `_markup`, `_permanentHeaderComponent`, the signal, the map and the list keep their
        // defaults.
        _versionBeforeTypingSession.optimizeNested = true
        _selection.optimizeNested = true
        _tabSize.optimizeNested = true
        _rightMargin.optimizeNested = true
        _useTab.optimizeNested = true
        _indentSize.optimizeNested = true
        _spaceWidth.optimizeNested = true
        _isVisible.optimizeNested = true
        _isReadonly.optimizeNested = true
    }
    
    /**
     * Runs after the first init block, so each child already has its `optimizeNested` setting when
     * it is registered.
     */
    init {
        // Each pair gives a child a name and puts it in `bindableChildren`, so it binds and
        // unbinds along with this model. The plain values `content`, `origin`, `focusOnCreation`
        // and `hasTemplateTraversalPolicy` are not registered.
        bindableChildren.add("versionBeforeTypingSession" to _versionBeforeTypingSession)
        bindableChildren.add("selection" to _selection)
        bindableChildren.add("visibleRange" to _visibleRange)
        bindableChildren.add("tabSize" to _tabSize)
        bindableChildren.add("rightMargin" to _rightMargin)
        bindableChildren.add("useTab" to _useTab)
        bindableChildren.add("indentSize" to _indentSize)
        bindableChildren.add("spaceWidth" to _spaceWidth)
        bindableChildren.add("scrolling" to _scrolling)
        bindableChildren.add("isVisible" to _isVisible)
        bindableChildren.add("isReadonly" to _isReadonly)
        bindableChildren.add("permanentHeaderComponent" to _permanentHeaderComponent)
        bindableChildren.add("notificationPanels" to _notificationPanels)
        bindableChildren.add("markup" to _markup)
        bindableChildren.add("crumbs" to _crumbs)
    }
    
    //secondary constructor
    constructor(
        content: RdDocumentId,
        origin: OriginKind,
        focusOnCreation: Boolean?,
        hasTemplateTraversalPolicy: Boolean = false
    ) : this(
        RdOptionalProperty<SelectionVersion>(SelectionVersion),
        RdOptionalProperty<SelectionRangeWithVersion>(SelectionRangeWithVersion),
        RdOptionalProperty<VisibleRange>(VisibleRange),
        content,
        RdOptionalProperty<Int>(FrameworkMarshallers.Int),
        RdOptionalProperty<Int>(FrameworkMarshallers.Int),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Int>(FrameworkMarshallers.Int),
        RdOptionalProperty<Int>(FrameworkMarshallers.Int),
        RdSignal<ScrollingInfo>(ScrollingInfo),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdProperty<BeControl?>(null, beControlNullableSerializer),
        origin,
        focusOnCreation,
        hasTemplateTraversalPolicy,
        RdMap<Int, NotificationPanelModel>(FrameworkMarshallers.Int, NotificationPanelModel),
        RdOptionalProperty<RdMarkupModelBase>(AbstractPolymorphic(RdMarkupModelBase)),
        RdList<CrumbModel>(CrumbModel)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints every field, reactive children and plain values alike, one per indented line in
        // constructor order.
        printer.println("TextControlModel (")
        printer.indent {
            // Each entry prints a label, delegates to the child's own `print` for the value, then
            // ends the line.
            print("versionBeforeTypingSession = "); _versionBeforeTypingSession.print(printer); println()
            print("selection = "); _selection.print(printer); println()
            print("visibleRange = "); _visibleRange.print(printer); println()
            print("content = "); content.print(printer); println()
            print("tabSize = "); _tabSize.print(printer); println()
            print("rightMargin = "); _rightMargin.print(printer); println()
            print("useTab = "); _useTab.print(printer); println()
            print("indentSize = "); _indentSize.print(printer); println()
            print("spaceWidth = "); _spaceWidth.print(printer); println()
            print("scrolling = "); _scrolling.print(printer); println()
            print("isVisible = "); _isVisible.print(printer); println()
            print("isReadonly = "); _isReadonly.print(printer); println()
            print("permanentHeaderComponent = "); _permanentHeaderComponent.print(printer); println()
            // The four plain values are printed through the `print` extension rather than a child
            // object's method.
            print("origin = "); origin.print(printer); println()
            print("focusOnCreation = "); focusOnCreation.print(printer); println()
            print("hasTemplateTraversalPolicy = "); hasTemplateTraversalPolicy.print(printer); println()
            print("notificationPanels = "); _notificationPanels.print(printer); println()
            print("markup = "); _markup.print(printer); println()
            print("crumbs = "); _crumbs.print(printer); println()
        }
        // Closes the parenthesis opened on the first line, without a trailing newline, so the
        // caller decides what follows.
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): TextControlModel   {
        // Each reactive child is deep-cloned through `deepClonePolymorphic`, while `content`,
        // `origin`, `focusOnCreation` and `hasTemplateTraversalPolicy` are passed by reference.
        // The clone is built without `withId`, so it does not receive this model's id.
        return TextControlModel(
            _versionBeforeTypingSession.deepClonePolymorphic(),
            _selection.deepClonePolymorphic(),
            _visibleRange.deepClonePolymorphic(),
            content,
            _tabSize.deepClonePolymorphic(),
            _rightMargin.deepClonePolymorphic(),
            _useTab.deepClonePolymorphic(),
            _indentSize.deepClonePolymorphic(),
            _spaceWidth.deepClonePolymorphic(),
            _scrolling.deepClonePolymorphic(),
            _isVisible.deepClonePolymorphic(),
            _isReadonly.deepClonePolymorphic(),
            _permanentHeaderComponent.deepClonePolymorphic(),
            origin,
            focusOnCreation,
            hasTemplateTraversalPolicy,
            _notificationPanels.deepClonePolymorphic(),
            _markup.deepClonePolymorphic(),
            _crumbs.deepClonePolymorphic()
        )
    }
}
