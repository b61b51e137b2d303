/*
 * Holds an rd protocol extension model that mirrors the UI elements currently shown: tool windows,
 * dialogs, popups, hints and balloons, plus one nullable current popup. The companion registers
 * marshallers for the UI types these containers carry. create registers the IdeRoot serializers,
 * builds an empty instance, gives it an identity derived from its name and binds it under a
 * lifetime. The init block registers the seven reactive containers as named bindable children, so
 * binding the model binds them too. print and deepClone walk the same seven children, in the order
 * the primary constructor takes them.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The primary constructor is private and takes seven containers that are already built. Only the
 * empty secondary constructor and deepClone call it, so every instance gets either fresh empty
 * containers or clones of another instance's containers.
 */
class UIAutomationInteractionModel private constructor(
    private val _activeToolWindows: RdList<BeToolWindow>,
    private val _activeDialogs: RdList<BeDialog>,
    private val _modalCWMDialogs: RdList<BeDialog>,
    private val _activePopups: RdMap<Int, BeAbstractPopup>,
    private val _hints: RdMap<Int, BeHint>,
    private val _beBalloons: RdMap<Int, BeBalloon>,
    private val _currentPopup: RdProperty<BePopup?>
) : RdExtBase() {
    
    /**
     * The companion object is the serializer owner for this model. The serializersOwner override
     * returns it, so all instances share one registration routine and one hash.
     */
    companion object : ISerializersOwner {
        
        /**
         * Every type that can appear inside the collections, directly or nested in another value,
         * needs an entry here. A polymorphic value whose concrete type has no registered
         * serializer cannot be written or read by the protocol.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            // Enum-like types are registered through their nested marshaller object. Other types
            // are registered by passing their companion object, which acts as the serializer
            // itself.
            serializers.register(ValidationStates.marshaller)
            serializers.register(ValidationStyle.marshaller)
            serializers.register(ValidationResult)
            serializers.register(ValidationTrigger.marshaller)
            serializers.register(BeFontSize.marshaller)
            serializers.register(BeFontStyle.marshaller)
            serializers.register(BeTextSettings)
            serializers.register(BeLabel)
            serializers.register(BeRichText)
            serializers.register(BeRichAttributedText)
            serializers.register(BeHeader)
            serializers.register(BeValidationLabel)
            serializers.register(BeEmptyText)
            serializers.register(BeNotificationClose.marshaller)
            serializers.register(BeNotificationType.marshaller)
            serializers.register(BeNotification)
            serializers.register(BeCompletionItem)
            serializers.register(BeTextBoxSettings)
            serializers.register(BeTextBox)
            serializers.register(BeExpandableTextBox)
            serializers.register(BePasswordTextBox)
            serializers.register(BeTextArea)
            serializers.register(BeTextControl)
            serializers.register(BeEditor)
            serializers.register(BeIdeaEditorSettings)
            serializers.register(BeTextControlWithLanguage)
            serializers.register(BeHtmlViewer)
            serializers.register(HyperlinkEventModel)
            serializers.register(BeSearchBox)
            serializers.register(BeDock.marshaller)
            serializers.register(BeIcon)
            serializers.register(BeAnimatedIcon)
            serializers.register(BeSpacer)
            serializers.register(BeSpinner)
            serializers.register(BeArrowControl)
            serializers.register(BeSeparator)
            serializers.register(BeComboBox)
            serializers.register(BeCommonBehavior.marshaller)
            serializers.register(BeButtonStyle.marshaller)
            serializers.register(BeUserAction)
            serializers.register(BePredefinedAction)
            serializers.register(BeEmptyAction)
            serializers.register(BeButton)
            serializers.register(BePredefinedBehaviorButton)
            serializers.register(BeLink)
            serializers.register(BeToggleButton)
            serializers.register(BeCheckbox)
            serializers.register(BeRadioButton)
            serializers.register(BeTreeSelection.marshaller)
            serializers.register(BeAlignment.marshaller)
            serializers.register(BeColumnDefinition)
            serializers.register(BeTreeGridLine)
            serializers.register(BeShowBorders.marshaller)
            serializers.register(BeScrollSettings.marshaller)
            serializers.register(BeSpeedSearch.marshaller)
            serializers.register(BeTreeConfiguration)
            serializers.register(OrderBy.marshaller)
            serializers.register(SortKey)
            serializers.register(BeTreeGrid)
            serializers.register(GridOrientation.marshaller)
            serializers.register(BeSizingType.marshaller)
            serializers.register(BeMarginType.marshaller)
            serializers.register(BeUnitSize)
            serializers.register(BeGridElement)
            serializers.register(BeGrid)
            serializers.register(BeMutableGrid)
            serializers.register(BeSpanColumnElement)
            serializers.register(BeSpanRowElement)
            serializers.register(BeSpanGrid)
            serializers.register(BeMutableSpanGrid)
            serializers.register(BeCollapsiblePanel)
            serializers.register(BeTab)
            serializers.register(BeTabbedControl)
            serializers.register(SplitterLayoutPersistenceMode.marshaller)
            serializers.register(BeSplitControl)
            serializers.register(BeControlSizeType.marshaller)
            serializers.register(BeSize)
            serializers.register(BeControlSizeCustom)
            serializers.register(BeControlSizeFixed)
            serializers.register(BeControlSizePredefined)
            serializers.register(BeControlSizeProportional)
            serializers.register(BeScrollbarPolicy.marshaller)
            serializers.register(BeScrollablePanel)
            serializers.register(BeGroupBox)
            serializers.register(BePosition.marshaller)
            serializers.register(BeToolWindowState.marshaller)
            serializers.register(BeToolWindow)
            serializers.register(BeBorder)
            serializers.register(BeDialogControlBox.marshaller)
            serializers.register(DialogResult.marshaller)
            serializers.register(DialogModality.marshaller)
            serializers.register(BeDialogStyle.marshaller)
            serializers.register(DialogLayoutPersistenceMode.marshaller)
            serializers.register(BeDialogState.marshaller)
            serializers.register(BeDialog)
            serializers.register(BeComponentPosition.marshaller)
            serializers.register(BeDialogHierarchyId)
            serializers.register(BeToolwindowHierarchyId)
            serializers.register(BeEditorHierarchyId)
            serializers.register(BeEditorNotificationHierarchyId)
            serializers.register(BePopupPoint)
            serializers.register(BeComponentPopupContext)
            serializers.register(BeFocusCenterPopupContext)
            serializers.register(BeWindowCenterPopupContext)
            serializers.register(BeMousePositionPopupContext)
            serializers.register(BeScreenPointPopupContext)
            serializers.register(BeAbstractPopup)
            serializers.register(BeHintType.marshaller)
            serializers.register(BeHintDisplayFlags.marshaller)
            serializers.register(BeHintEditorContext)
            serializers.register(BeHint)
            serializers.register(BeBalloon)
            serializers.register(BeBalloonSettings)
            serializers.register(BeHintLabel)
            serializers.register(BeTooltip)
            serializers.register(BeEditorNotificationPanel)
            serializers.register(BeMenuItem)
            serializers.register(BeMenu)
            serializers.register(BeListMenu)
            serializers.register(BeToolbar)
            serializers.register(BeResharperAction)
            serializers.register(BeBackendIdeAction)
            serializers.register(BeControlConstant)
            serializers.register(BeBackendContextMenu)
            serializers.register(IndefiniteProgress)
            serializers.register(DefiniteProgress)
            serializers.register(TaskProgress)
            serializers.register(CancelableProgress)
            serializers.register(BeProgress)
            serializers.register(BeProgressColor.marshaller)
            serializers.register(BeBackgroundColorModifier)
            serializers.register(BeOpacityModifier)
            serializers.register(BeBoundsType.marshaller)
            serializers.register(BeBoundsModifier)
            serializers.register(BeSizeModifier)
            serializers.register(BeMarginItem)
            serializers.register(BeMargin)
            serializers.register(BeMarginModifier)
            serializers.register(BeCursor.marshaller)
            serializers.register(BeCursorModifier)
            serializers.register(BeBorderModifier)
            serializers.register(BeStyleControl)
            serializers.register(BePredefinedShortcutListener)
            serializers.register(BeShortcutListener)
            serializers.register(BeActionIdListener)
            serializers.register(BeControlAction.marshaller)
            serializers.register(BeControlActionListener)
            serializers.register(BeMouseAction.marshaller)
            serializers.register(BeMouseListener)
            serializers.register(BeBehaviorControl)
            serializers.register(BeContextActionShortcut)
            serializers.register(BeContextAction)
            serializers.register(BeContextActionBehavior)
            serializers.register(BeContextIdBehavior)
            serializers.register(BeContextIdTimestampModel)
            serializers.register(BePopup)
            serializers.register(ControlVisibility.marshaller)
            serializers.register(HeaderStyle.marshaller)
            serializers.register(ToolbarStyle.marshaller)
            serializers.register(UpdateSourceTrigger.marshaller)
            serializers.register(Place.marshaller)
            serializers.register(PredefinedType.marshaller)
            serializers.register(ArrowOrientation.marshaller)
            serializers.register(ChildOffsetSize.marshaller)
            serializers.register(DoubleClickBehavior.marshaller)
            serializers.register(BeMenuStyle.marshaller)
            // The _Unknown variants are registered as a group after the concrete types they share
            // names with. Each one gets its own entry like any other serializer.
            serializers.register(BeControl_Unknown)
            serializers.register(BeControlWithValidation_Unknown)
            serializers.register(BeControlWithValidationOnProperty_Unknown)
            serializers.register(BeControlWithEditableText_Unknown)
            serializers.register(BeControlContainer_Unknown)
            serializers.register(BeAbstractText_Unknown)
            serializers.register(BeEditorSettings_Unknown)
            serializers.register(BeButtonAction_Unknown)
            serializers.register(BeAbstractButton_Unknown)
            serializers.register(BeButton_Unknown)
            serializers.register(BeControlSize_Unknown)
            serializers.register(BePopupContext_Unknown)
            serializers.register(BeHierarchyId_Unknown)
            serializers.register(BeHintContext_Unknown)
            serializers.register(BeHintComponentContext_Unknown)
            serializers.register(BeIdeAction_Unknown)
            serializers.register(AbstractProgress_Unknown)
            serializers.register(DefiniteProgress_Unknown)
            serializers.register(BeProgress_Unknown)
            serializers.register(BeStyleModifier_Unknown)
            serializers.register(BeActionListener_Unknown)
        }
        
        
        /**
         * This is a deprecated JVM-visible alias that forwards its arguments unchanged to create.
         * Its result is identical to calling create directly.
         */
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): UIAutomationInteractionModel  {
            // The call goes through create, so the IdeRoot serializer registration and the
            // identify-then-bind sequence happen here as well.
            return create(lifetime, protocol)
        }
        
        /**
         * create is also deprecated, but it is the routine that actually builds and binds the
         * model. It registers serializers, constructs an instance with empty containers,
         * identifies it and binds it, in that order.
         */
        @JvmStatic
        @Deprecated("Use protocol.uIAutomationInteractionModel or revise the extension scope instead", ReplaceWith("protocol.uIAutomationInteractionModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): UIAutomationInteractionModel  {
            // This registers the IdeRoot serializers into the protocol's serializer set before the
            // model is bound, so the types it refers to are available as soon as its children
            // start serializing values.
            IdeRoot.register(protocol.serializers)
            
            // apply runs identify and bind on the new instance and then returns that same
            // instance, already bound.
            return UIAutomationInteractionModel().apply {
                // identify must run before bind, because binding needs an id. Mixing the fixed
                // name into RdId.Null makes the id depend only on that string and the protocol's
                // identity, not on how many objects were created earlier.
                identify(protocol.identity, RdId.Null.mix("UIAutomationInteractionModel"))
                // The model is bound under the given lifetime with the name shown here. Its
                // bindable children are bound along with it, and all of them unbind when that
                // lifetime terminates.
                bind(lifetime, protocol, "UIAutomationInteractionModel")
            }
        }
        
        /**
         * The nullable BePopup serializer is built once in the companion and reused by every
         * instance's currentPopup property. It is initialized before any constructor can run,
         * because the secondary constructor reads it through the companion.
         */
        private val __BePopupNullableSerializer = BePopup.nullable()
        
        const val serializationHash = -3110387323771598366L
        
    }
    /**
     * Both overrides delegate to the companion rather than to per-instance state. A clone or a
     * second instance therefore reports the same owner and the same hash as the first.
     */
    override val serializersOwner: ISerializersOwner get() = UIAutomationInteractionModel
    override val serializationHash: Long get() = UIAutomationInteractionModel.serializationHash
    
    //fields
    val activeToolWindows: IMutableViewableList<BeToolWindow> get() = _activeToolWindows
    /**
     * These public views return the private rd containers themselves, typed as reactive
     * interfaces. Mutations made through a view change the bound container directly.
     */
    val activeDialogs: IMutableViewableList<BeDialog> get() = _activeDialogs
    /**
     * This list has the same element type as activeDialogs but is a separate container. A dialog
     * added to one list does not appear in the other unless it is added there too.
     */
    val modalCWMDialogs: IMutableViewableList<BeDialog> get() = _modalCWMDialogs
    /**
     * The three maps are keyed by Int. Putting a value under an existing key replaces the previous
     * entry, while a new key adds an entry.
     */
    val activePopups: IMutableViewableMap<Int, BeAbstractPopup> get() = _activePopups
    val hints: IMutableViewableMap<Int, BeHint> get() = _hints
    val beBalloons: IMutableViewableMap<Int, BeBalloon> get() = _beBalloons
    /**
     * currentPopup starts as null when the secondary constructor builds the model. It stays null
     * until a BePopup is assigned.
     */
    val currentPopup: IProperty<BePopup?> get() = _currentPopup
    //initializer
    init {
        // These entries pair each container with the name it is bound under. They are added during
        // construction, so they are present before bind can run, and the list order matches the
        // constructor and print order.
        bindableChildren.add("activeToolWindows" to _activeToolWindows)
        bindableChildren.add("activeDialogs" to _activeDialogs)
        bindableChildren.add("modalCWMDialogs" to _modalCWMDialogs)
        bindableChildren.add("activePopups" to _activePopups)
        bindableChildren.add("hints" to _hints)
        bindableChildren.add("beBalloons" to _beBalloons)
        bindableChildren.add("currentPopup" to _currentPopup)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdList<BeToolWindow>(BeToolWindow),
        RdList<BeDialog>(BeDialog),
        RdList<BeDialog>(BeDialog),
        RdMap<Int, BeAbstractPopup>(FrameworkMarshallers.Int, BeAbstractPopup),
        RdMap<Int, BeHint>(FrameworkMarshallers.Int, BeHint),
        RdMap<Int, BeBalloon>(FrameworkMarshallers.Int, BeBalloon),
        RdProperty<BePopup?>(null, __BePopupNullableSerializer)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // With all seven containers empty and currentPopup null, the output is this header line,
        // then seven indented lines of the form name = value, then a closing parenthesis.
        printer.println("UIAutomationInteractionModel (")
        // Inside indent, the bare print and println calls resolve to the printer as the lambda
        // receiver, so each child line picks up the extra indentation.
        printer.indent {
            print("activeToolWindows = "); _activeToolWindows.print(printer); println()
            print("activeDialogs = "); _activeDialogs.print(printer); println()
            print("modalCWMDialogs = "); _modalCWMDialogs.print(printer); println()
            print("activePopups = "); _activePopups.print(printer); println()
            print("hints = "); _hints.print(printer); println()
            print("beBalloons = "); _beBalloons.print(printer); println()
            print("currentPopup = "); _currentPopup.print(printer); println()
        }
        // The closing parenthesis is printed without a newline, so an enclosing printer can
        // continue on the same line after this model.
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): UIAutomationInteractionModel   {
        // The clone is a new instance built from deep copies of all seven children, passed through
        // the private primary constructor. It starts unbound and unidentified. Its init block
        // registers the cloned children again, so it can later be bound on its own without
        // touching the original.
        return UIAutomationInteractionModel(
            _activeToolWindows.deepClonePolymorphic(),
            _activeDialogs.deepClonePolymorphic(),
            _modalCWMDialogs.deepClonePolymorphic(),
            _activePopups.deepClonePolymorphic(),
            _hints.deepClonePolymorphic(),
            _beBalloons.deepClonePolymorphic(),
            _currentPopup.deepClonePolymorphic()
        )
    }
}
