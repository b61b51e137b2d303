/*
 * Defines the settings model, a protocol extension that holds one map of key-path entries and 28
 * optional properties, one per editor, build or designer setting. The create factory registers the
 * root serializers, gives the model a fixed id derived from "SettingsModel", and binds it to the
 * protocol for the given lifetime. Each child is handed to its private constructor parameter, then
 * set up by two init blocks. Those blocks set optimizeNested on every child and then register
 * every child under a string name in bindableChildren. The print and deepClone methods walk the
 * same 29 children in the same order as the constructor.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The primary constructor is private, so instances come only from the no-argument secondary
 * constructor (used by create) or from deepClone. Parameter order matters because both of those
 * pass their arguments by position. Most parameters share a type, so the compiler will not catch a
 * swap.
 */
class SettingsModel private constructor(
    private val _protocolStorage: RdMap<KeyPathComponents, PredefinedValue>,
    private val _rightMargin: RdOptionalProperty<Int>,
    private val _virtualSpace: RdOptionalProperty<Boolean>,
    private val _lineSeparator: RdOptionalProperty<LineSeparators>,
    private val _matchCase: RdOptionalProperty<MatchCase>,
    private val _isSelectAutopopupSuggestionsByChars: RdOptionalProperty<Boolean>,
    private val _insertPairBracket: RdOptionalProperty<Boolean>,
    private val _insertPairQuote: RdOptionalProperty<Boolean>,
    private val _surroundSelectionOnTyping: RdOptionalProperty<Boolean>,
    private val _reformatBlockOnClosingBrace: RdOptionalProperty<Boolean>,
    private val _useCamelHumps: RdOptionalProperty<Boolean>,
    private val _isMouseClickSelectionHonorsCamelWords: RdOptionalProperty<Boolean>,
    private val _isIndentGuidesShown: RdOptionalProperty<Boolean>,
    private val _customSoftWrapIndent: RdOptionalProperty<Int>,
    private val _insertPairBraceOnEnter: RdOptionalProperty<Boolean>,
    private val _reformatOnPaste: RdOptionalProperty<ReformatOnPasteKind>,
    private val _smartBackspace: RdOptionalProperty<SmartBackspaceKind>,
    private val _smartIndent: RdOptionalProperty<Boolean>,
    private val _noBomForNewFiles: RdOptionalProperty<Boolean>,
    private val _showBuildProgressOnStatusBar: RdOptionalProperty<Boolean>,
    private val _showBuildProgressOnTaskBar: RdOptionalProperty<Boolean>,
    private val _switchToTreeViewForEvents: RdOptionalProperty<Boolean>,
    private val _showResultAfterBuild: RdOptionalProperty<WhenShowBuildResultMode>,
    private val _showBuildProgressInToolWindow: RdOptionalProperty<Boolean>,
    private val _winFormsEnabled: RdOptionalProperty<Boolean>,
    private val _showDesignerExceptions: RdOptionalProperty<Boolean>,
    private val _inlayHintsEnabled: RdOptionalProperty<Boolean>,
    private val _paramHintsEnabled: RdOptionalProperty<Boolean>,
    private val _pushToHintEnabled: RdOptionalProperty<Boolean>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers marshallers for the enum-like setting types and for the key and value types
         * used by protocolStorage. Map values are written polymorphically, so a value's concrete
         * type must be registered here before it can be read. PredefinedValue_Unknown is
         * registered alongside the concrete value types.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(LineSeparators.marshaller)
            serializers.register(RdLanguage)
            serializers.register(ReformatOnPasteKind.marshaller)
            serializers.register(SmartBackspaceKind.marshaller)
            // KeyPathComponents is also the key serializer passed to the map in the secondary
            // constructor, so both uses must stay in step.
            serializers.register(KeyPathComponents)
            serializers.register(IntegerValue)
            serializers.register(BooleanValue)
            serializers.register(DoubleValue)
            serializers.register(StringValue)
            serializers.register(WhenShowBuildResultMode.marshaller)
            serializers.register(MatchCase.marshaller)
            serializers.register(PredefinedValue_Unknown)
        }
        
        
        /**
         * Exposed to Java under the name internalCreateModel and kept only as a forwarding shim to
         * create.
         */
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): SettingsModel  {
            // The suppression is needed because create is itself marked deprecated. Without it,
            // this forwarding call would raise a deprecation warning.
            @Suppress("DEPRECATION")
            return create(lifetime, protocol)
        }
        
        /**
         * Builds a fresh model and attaches it to the protocol. Any earlier model is not reused,
         * so each call yields a separate instance bound under the same id.
         */
        @JvmStatic
        @Deprecated("Use protocol.settingsModel or revise the extension scope instead", ReplaceWith("protocol.settingsModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): SettingsModel  {
            // Root serializers are registered before identify and bind run. This ensures the
            // protocol can already read the types this model's children carry by the time they are
            // bound.
            IdeRoot.register(protocol.serializers)
            
            // apply runs identify and then bind on the new instance and returns that same
            // instance. The order matters: the model must have its id before it is bound.
            return SettingsModel().apply {
                // The id is derived only from the constant name mixed into RdId.Null. Every call
                // therefore gives the model the same id, regardless of lifetime or instance.
                identify(protocol.identity, RdId.Null.mix("SettingsModel"))
                // The lifetime passed in scopes the binding, so the model stays attached to the
                // protocol only while that lifetime is alive.
                bind(lifetime, protocol, "SettingsModel")
            }
        }
        
        
        /**
         * Fixed hash for this model's shape, read back through the serializationHash override
         * below. It does not change on its own when fields are added or retyped.
         */
        const val serializationHash = -3090263216754144211L
        
    }
    // Points the base class at the companion, so registerSerializersCore above supplies this
    // model's serializers.
    override val serializersOwner: ISerializersOwner get() = SettingsModel
    override val serializationHash: Long get() = SettingsModel.serializationHash
    
    //fields
    val protocolStorage: IMutableViewableMap<KeyPathComponents, PredefinedValue> get() = _protocolStorage
    // Every public accessor returns the same private instance typed as the reactive interface
    // (IOptProperty, or IMutableViewableMap for protocolStorage). Callers can read, set and
    // observe a value without reaching the Rd-specific type.
    val rightMargin: IOptProperty<Int> get() = _rightMargin
    val virtualSpace: IOptProperty<Boolean> get() = _virtualSpace
    val lineSeparator: IOptProperty<LineSeparators> get() = _lineSeparator
    val matchCase: IOptProperty<MatchCase> get() = _matchCase
    val isSelectAutopopupSuggestionsByChars: IOptProperty<Boolean> get() = _isSelectAutopopupSuggestionsByChars
    val insertPairBracket: IOptProperty<Boolean> get() = _insertPairBracket
    val insertPairQuote: IOptProperty<Boolean> get() = _insertPairQuote
    val surroundSelectionOnTyping: IOptProperty<Boolean> get() = _surroundSelectionOnTyping
    val reformatBlockOnClosingBrace: IOptProperty<Boolean> get() = _reformatBlockOnClosingBrace
    val useCamelHumps: IOptProperty<Boolean> get() = _useCamelHumps
    val isMouseClickSelectionHonorsCamelWords: IOptProperty<Boolean> get() = _isMouseClickSelectionHonorsCamelWords
    val isIndentGuidesShown: IOptProperty<Boolean> get() = _isIndentGuidesShown
    // Holds an Int, like rightMargin. These are the only two integer settings; the constructor
    // pairs both with FrameworkMarshallers.Int.
    val customSoftWrapIndent: IOptProperty<Int> get() = _customSoftWrapIndent
    val insertPairBraceOnEnter: IOptProperty<Boolean> get() = _insertPairBraceOnEnter
    val reformatOnPaste: IOptProperty<ReformatOnPasteKind> get() = _reformatOnPaste
    val smartBackspace: IOptProperty<SmartBackspaceKind> get() = _smartBackspace
    val smartIndent: IOptProperty<Boolean> get() = _smartIndent
    val noBomForNewFiles: IOptProperty<Boolean> get() = _noBomForNewFiles
    val showBuildProgressOnStatusBar: IOptProperty<Boolean> get() = _showBuildProgressOnStatusBar
    val showBuildProgressOnTaskBar: IOptProperty<Boolean> get() = _showBuildProgressOnTaskBar
    val switchToTreeViewForEvents: IOptProperty<Boolean> get() = _switchToTreeViewForEvents
    // Unlike the Boolean build options around it, this setting carries the WhenShowBuildResultMode
    // type and uses that type's own marshaller.
    val showResultAfterBuild: IOptProperty<WhenShowBuildResultMode> get() = _showResultAfterBuild
    val showBuildProgressInToolWindow: IOptProperty<Boolean> get() = _showBuildProgressInToolWindow
    val winFormsEnabled: IOptProperty<Boolean> get() = _winFormsEnabled
    val showDesignerExceptions: IOptProperty<Boolean> get() = _showDesignerExceptions
    val inlayHintsEnabled: IOptProperty<Boolean> get() = _inlayHintsEnabled
    val paramHintsEnabled: IOptProperty<Boolean> get() = _paramHintsEnabled
    val pushToHintEnabled: IOptProperty<Boolean> get() = _pushToHintEnabled
    //initializer
    init{
        // Kotlin runs init blocks in declaration order, so every child gets optimizeNested before
        // it is added to bindableChildren below. This covers all 29 children, the map included; a
        // new child needs a line here as well as in every other per-child list.
        _protocolStorage.optimizeNested = true
        _rightMargin.optimizeNested = true
        _virtualSpace.optimizeNested = true
        _lineSeparator.optimizeNested = true
        _matchCase.optimizeNested = true
        _isSelectAutopopupSuggestionsByChars.optimizeNested = true
        _insertPairBracket.optimizeNested = true
        _insertPairQuote.optimizeNested = true
        _surroundSelectionOnTyping.optimizeNested = true
        _reformatBlockOnClosingBrace.optimizeNested = true
        _useCamelHumps.optimizeNested = true
        _isMouseClickSelectionHonorsCamelWords.optimizeNested = true
        _isIndentGuidesShown.optimizeNested = true
        _customSoftWrapIndent.optimizeNested = true
        _insertPairBraceOnEnter.optimizeNested = true
        _reformatOnPaste.optimizeNested = true
        _smartBackspace.optimizeNested = true
        _smartIndent.optimizeNested = true
        _noBomForNewFiles.optimizeNested = true
        _showBuildProgressOnStatusBar.optimizeNested = true
        _showBuildProgressOnTaskBar.optimizeNested = true
        _switchToTreeViewForEvents.optimizeNested = true
        _showResultAfterBuild.optimizeNested = true
        _showBuildProgressInToolWindow.optimizeNested = true
        _winFormsEnabled.optimizeNested = true
        _showDesignerExceptions.optimizeNested = true
        _inlayHintsEnabled.optimizeNested = true
        _paramHintsEnabled.optimizeNested = true
        _pushToHintEnabled.optimizeNested = true
    }
    
    init {
        // Each pair gives a child the string name it is registered under in bindableChildren. The
        // names match the public property names. A child that is left out of this list is not
        // registered alongside the others.
        bindableChildren.add("protocolStorage" to _protocolStorage)
        bindableChildren.add("rightMargin" to _rightMargin)
        bindableChildren.add("virtualSpace" to _virtualSpace)
        bindableChildren.add("lineSeparator" to _lineSeparator)
        bindableChildren.add("matchCase" to _matchCase)
        bindableChildren.add("isSelectAutopopupSuggestionsByChars" to _isSelectAutopopupSuggestionsByChars)
        bindableChildren.add("insertPairBracket" to _insertPairBracket)
        bindableChildren.add("insertPairQuote" to _insertPairQuote)
        bindableChildren.add("surroundSelectionOnTyping" to _surroundSelectionOnTyping)
        bindableChildren.add("reformatBlockOnClosingBrace" to _reformatBlockOnClosingBrace)
        bindableChildren.add("useCamelHumps" to _useCamelHumps)
        bindableChildren.add("isMouseClickSelectionHonorsCamelWords" to _isMouseClickSelectionHonorsCamelWords)
        bindableChildren.add("isIndentGuidesShown" to _isIndentGuidesShown)
        bindableChildren.add("customSoftWrapIndent" to _customSoftWrapIndent)
        bindableChildren.add("insertPairBraceOnEnter" to _insertPairBraceOnEnter)
        bindableChildren.add("reformatOnPaste" to _reformatOnPaste)
        bindableChildren.add("smartBackspace" to _smartBackspace)
        bindableChildren.add("smartIndent" to _smartIndent)
        bindableChildren.add("noBomForNewFiles" to _noBomForNewFiles)
        bindableChildren.add("showBuildProgressOnStatusBar" to _showBuildProgressOnStatusBar)
        bindableChildren.add("showBuildProgressOnTaskBar" to _showBuildProgressOnTaskBar)
        bindableChildren.add("switchToTreeViewForEvents" to _switchToTreeViewForEvents)
        bindableChildren.add("showResultAfterBuild" to _showResultAfterBuild)
        bindableChildren.add("showBuildProgressInToolWindow" to _showBuildProgressInToolWindow)
        bindableChildren.add("winFormsEnabled" to _winFormsEnabled)
        bindableChildren.add("showDesignerExceptions" to _showDesignerExceptions)
        bindableChildren.add("inlayHintsEnabled" to _inlayHintsEnabled)
        bindableChildren.add("paramHintsEnabled" to _paramHintsEnabled)
        bindableChildren.add("pushToHintEnabled" to _pushToHintEnabled)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdMap<KeyPathComponents, PredefinedValue>(KeyPathComponents, AbstractPolymorphic(PredefinedValue)),
        RdOptionalProperty<Int>(FrameworkMarshallers.Int),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<LineSeparators>(LineSeparators.marshaller),
        RdOptionalProperty<MatchCase>(MatchCase.marshaller),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Int>(FrameworkMarshallers.Int),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<ReformatOnPasteKind>(ReformatOnPasteKind.marshaller),
        RdOptionalProperty<SmartBackspaceKind>(SmartBackspaceKind.marshaller),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<WhenShowBuildResultMode>(WhenShowBuildResultMode.marshaller),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints a header line, then one indented "name = value" line per child, then a closing
        // parenthesis. The value part is produced by each child's own print method.
        printer.println("SettingsModel (")
        printer.indent {
            // Each line writes the child's name, asks the child to print its value through the
            // same printer, then ends the line. For example, if rightMargin holds 120, its line
            // reads "rightMargin = " followed by whatever that property's print writes for 120.
            print("protocolStorage = "); _protocolStorage.print(printer); println()
            print("rightMargin = "); _rightMargin.print(printer); println()
            print("virtualSpace = "); _virtualSpace.print(printer); println()
            print("lineSeparator = "); _lineSeparator.print(printer); println()
            print("matchCase = "); _matchCase.print(printer); println()
            print("isSelectAutopopupSuggestionsByChars = "); _isSelectAutopopupSuggestionsByChars.print(printer); println()
            print("insertPairBracket = "); _insertPairBracket.print(printer); println()
            print("insertPairQuote = "); _insertPairQuote.print(printer); println()
            print("surroundSelectionOnTyping = "); _surroundSelectionOnTyping.print(printer); println()
            print("reformatBlockOnClosingBrace = "); _reformatBlockOnClosingBrace.print(printer); println()
            print("useCamelHumps = "); _useCamelHumps.print(printer); println()
            print("isMouseClickSelectionHonorsCamelWords = "); _isMouseClickSelectionHonorsCamelWords.print(printer); println()
            print("isIndentGuidesShown = "); _isIndentGuidesShown.print(printer); println()
            print("customSoftWrapIndent = "); _customSoftWrapIndent.print(printer); println()
            print("insertPairBraceOnEnter = "); _insertPairBraceOnEnter.print(printer); println()
            print("reformatOnPaste = "); _reformatOnPaste.print(printer); println()
            print("smartBackspace = "); _smartBackspace.print(printer); println()
            print("smartIndent = "); _smartIndent.print(printer); println()
            print("noBomForNewFiles = "); _noBomForNewFiles.print(printer); println()
            print("showBuildProgressOnStatusBar = "); _showBuildProgressOnStatusBar.print(printer); println()
            print("showBuildProgressOnTaskBar = "); _showBuildProgressOnTaskBar.print(printer); println()
            print("switchToTreeViewForEvents = "); _switchToTreeViewForEvents.print(printer); println()
            print("showResultAfterBuild = "); _showResultAfterBuild.print(printer); println()
            print("showBuildProgressInToolWindow = "); _showBuildProgressInToolWindow.print(printer); println()
            print("winFormsEnabled = "); _winFormsEnabled.print(printer); println()
            print("showDesignerExceptions = "); _showDesignerExceptions.print(printer); println()
            print("inlayHintsEnabled = "); _inlayHintsEnabled.print(printer); println()
            print("paramHintsEnabled = "); _paramHintsEnabled.print(printer); println()
            print("pushToHintEnabled = "); _pushToHintEnabled.print(printer); println()
        }
        // The closing parenthesis is printed without a newline, leaving the caller to decide what
        // follows.
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): SettingsModel  {
        // Builds a new model from deep clones of all 29 children, passed in constructor order. The
        // new instance runs both init blocks again, so it gets its own optimizeNested flags and
        // bindableChildren entries. deepClone itself calls neither identify nor bind, so the copy
        // is not attached to any protocol.
        return SettingsModel(
            _protocolStorage.deepClonePolymorphic(),
            _rightMargin.deepClonePolymorphic(),
            _virtualSpace.deepClonePolymorphic(),
            _lineSeparator.deepClonePolymorphic(),
            _matchCase.deepClonePolymorphic(),
            _isSelectAutopopupSuggestionsByChars.deepClonePolymorphic(),
            _insertPairBracket.deepClonePolymorphic(),
            _insertPairQuote.deepClonePolymorphic(),
            _surroundSelectionOnTyping.deepClonePolymorphic(),
            _reformatBlockOnClosingBrace.deepClonePolymorphic(),
            _useCamelHumps.deepClonePolymorphic(),
            _isMouseClickSelectionHonorsCamelWords.deepClonePolymorphic(),
            _isIndentGuidesShown.deepClonePolymorphic(),
            _customSoftWrapIndent.deepClonePolymorphic(),
            _insertPairBraceOnEnter.deepClonePolymorphic(),
            _reformatOnPaste.deepClonePolymorphic(),
            _smartBackspace.deepClonePolymorphic(),
            _smartIndent.deepClonePolymorphic(),
            _noBomForNewFiles.deepClonePolymorphic(),
            _showBuildProgressOnStatusBar.deepClonePolymorphic(),
            _showBuildProgressOnTaskBar.deepClonePolymorphic(),
            _switchToTreeViewForEvents.deepClonePolymorphic(),
            _showResultAfterBuild.deepClonePolymorphic(),
            _showBuildProgressInToolWindow.deepClonePolymorphic(),
            _winFormsEnabled.deepClonePolymorphic(),
            _showDesignerExceptions.deepClonePolymorphic(),
            _inlayHintsEnabled.deepClonePolymorphic(),
            _paramHintsEnabled.deepClonePolymorphic(),
            _pushToHintEnabled.deepClonePolymorphic()
        )
    }
}
