/*
 * Defines the solution-level protocol extension that both ends of an rd connection share: a
 * reactive map of Solution entries keyed by Int and an optional Boolean flag. The companion object
 * is the entry point. It registers serializers for every type the model's values can contain, then
 * builds an instance, gives it a fixed identity and binds it to a protocol under a lifetime. Once
 * bound, the two children are registered as bindable children and take part in synchronization.
 * Changes to solutions or hasBackedSolution then travel over the protocol until the lifetime ends.
 * Pretty printing and deep cloning walk the same two children.
 */
package com.jetbrains.rd.ide.model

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
 * The primary constructor takes the two reactive children ready-made so that deepClone can pass in
 * cloned copies. Fresh instances go through the no-argument constructor, which builds an empty
 * Int-keyed map with the Solution serializer and an unset Boolean property.
 */
class SolutionModel private constructor(
    private val _solutions: RdMap<Int, Solution>,
    private val _hasBackedSolution: RdOptionalProperty<Boolean>
) : RdExtBase() {
    //constructors
    private constructor() : this(
        RdMap<Int, Solution>(FrameworkMarshallers.Int, Solution),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool)
    )

    //companion
    
    companion object : ISerializersOwner {
        
        // Fills the given serializer registry with one entry per model type, so that polymorphic
        // values can be written and read by type. Types must be registered here before any value
        // of that type crosses the wire. A value whose serializer is missing cannot be read back.
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(RdAbstractDocumentId)
            serializers.register(RdFileDocumentIdImpl)
            serializers.register(RdDocumentIdWithFileId)
            serializers.register(RdFileIdOld)
            serializers.register(RdFileIdNew)
            serializers.register(RdFileIdInMem)
            serializers.register(DocOffsetAndVirtualModel)
            serializers.register(SelectionVersion)
            serializers.register(SelectionRangeWithVersion)
            serializers.register(SelectionRange)
            serializers.register(VisibleRange)
            serializers.register(RdTextChunk)
            serializers.register(RdTextRange)
            serializers.register(RdSimpleTextAttributes)
            serializers.register(RdColoredFragment)
            // Enums register their generated marshaller object, while classes register their
            // companion directly.
            serializers.register(ScrollKind.marshaller)
            serializers.register(ScrollingInfo)
            serializers.register(OriginKind.marshaller)
            serializers.register(TextControlLocation.marshaller)
            serializers.register(CrumbActionEvent)
            serializers.register(CrumbAction)
            serializers.register(CrumbModel)
            serializers.register(CrumbSession)
            serializers.register(NotificationPanelModel)
            serializers.register(NotificationPanelOpenSettingsHyperlinkModel)
            serializers.register(NotificationPanelCallbackHyperlinkModel)
            serializers.register(TextControlModel)
            serializers.register(ToolWindowComponentId)
            serializers.register(EditorComponentId)
            serializers.register(TextControlId)
            serializers.register(TextControlSnapshot)
            serializers.register(FrontendTextControl)
            serializers.register(BackendDaemonStateEnum.marshaller)
            serializers.register(BackendHighlightingProgressStateEnum.marshaller)
            serializers.register(HighlightingSettingsState.marshaller)
            serializers.register(HighlightingSettingsModel)
            serializers.register(HeavyProcessTypeModel.marshaller)
            serializers.register(RdDaemonModel)
            serializers.register(DocumentVersion)
            serializers.register(FileAnnotationHighlighterModel)
            serializers.register(NotCalculatedTooltipModel)
            serializers.register(StringTooltipModel)
            serializers.register(HtmlStringTooltipModel)
            serializers.register(RichTooltipModel)
            serializers.register(TooltipProviderModel)
            serializers.register(DefaultHighlighterModel)
            serializers.register(OccurrenceHighlighterModel)
            serializers.register(HyperlinkHighlighterModel)
            serializers.register(HyperlinkNavigateModel)
            serializers.register(LiveTemplateHighlighterModel)
            serializers.register(HighlightInfoModel)
            serializers.register(HighlightInfoTypeModel)
            serializers.register(RdGutterExecutionRequest)
            serializers.register(GutterMarkActionModel)
            serializers.register(GutterMarkHighlighterModel)
            serializers.register(IndentGuideHighlighterModel)
            serializers.register(InvisibleBraceHintProviderModel)
            serializers.register(InvisibleBraceHintModel)
            serializers.register(TodoHighlighterModel)
            serializers.register(CustomStyleHighlighterModel)
            serializers.register(FoldingHighlighterModel)
            serializers.register(LineMarkerPosition.marshaller)
            serializers.register(MouseButtonKind.marshaller)
            serializers.register(MatchedBraceLineMarkerModel)
            serializers.register(LineMarkerHighlighterModel)
            serializers.register(LineMarkerActionEvent)
            serializers.register(LineMarkerActionModel)
            serializers.register(InjectionMarkHighlighterModel)
            serializers.register(HintInlayHighlighterModel)
            serializers.register(MethodSeparatorPlacement.marshaller)
            serializers.register(MethodSeparatorHighlighterModel)
            serializers.register(HighlighterList)
            serializers.register(HighlighterIdList)
            serializers.register(MarkupDumpInfo)
            serializers.register(RdEmptyMarkupModel)
            serializers.register(RdMarkupModel)
            serializers.register(MarkupDiagnostics)
            serializers.register(RdDocumentModel)
            serializers.register(RdCommandProcessor)
            serializers.register(TypedKey)
            serializers.register(TypedAction)
            serializers.register(TypingSessionState)
            serializers.register(DocumentsOperationModel)
            serializers.register(RdPatch)
            serializers.register(RdAsyncDocumentModel)
            serializers.register(RdDocumentVersion)
            serializers.register(RdEditorVersion)
            serializers.register(RdSuccessResponse)
            serializers.register(RdRetryResponse)
            serializers.register(RdFailureResponse)
            serializers.register(RdPatchResponse)
            serializers.register(RdApplyPathRequest)
            serializers.register(RdTypeKeyRequest)
            serializers.register(RdCallEditorActionRequest)
            serializers.register(RdCompleteItemRequest)
            serializers.register(RdSaveAllRequest)
            serializers.register(RdRefreshRequest)
            serializers.register(RdSaveSettingsRequest)
            serializers.register(RdUndoGroup)
            serializers.register(RdTextModificationKind.marshaller)
            serializers.register(RdDocumentChange)
            serializers.register(RdResetDocumentChange)
            serializers.register(RdAddHistoryItemToTop)
            serializers.register(RdRemoveHistoryItem)
            serializers.register(RdMoveHistoryItemToTop)
            serializers.register(RdCollectClipboardHistory)
            serializers.register(RdSelection)
            serializers.register(RdCaretId)
            serializers.register(RdCaret)
            serializers.register(RdCaretState)
            serializers.register(RdCaretStateChange)
            serializers.register(RdCaretStateSnapshot)
            serializers.register(RdScrollingRequest)
            serializers.register(RdLookupCreateStep)
            serializers.register(RdActionGroupStep)
            serializers.register(RdExecuteLocalActionStep)
            serializers.register(RdActionPromotionStep)
            serializers.register(RdLiveTemplateExpansion)
            serializers.register(PopupActionModel)
            serializers.register(ActionPopupSession)
            serializers.register(RdFileToOpen)
            serializers.register(RdPostProcessParameters)
            serializers.register(RdExistingSolution)
            serializers.register(RdVirtualSolution)
            serializers.register(RdTemporarySolution)
            serializers.register(RdCodeWithMeProject)
            serializers.register(RdCLionSolution)
            serializers.register(RdOpenSolution)
            serializers.register(RdOpenSolutionAndPostprocess)
            serializers.register(RdOpenSolutionAndCollectProjectModelChanges)
            serializers.register(RdConfigurationAndPlatform)
            serializers.register(RdSolutionProperties)
            serializers.register(NavigationByPath)
            serializers.register(NavigationByFileId)
            serializers.register(RdStartupResult)
            serializers.register(SolutionLifecycle)
            serializers.register(RdCustomData)
            serializers.register(WriteLockInfo)
            serializers.register(WriteLockHolderToIndex)
            serializers.register(ReadonlyModeReasons.marshaller)
            serializers.register(Solution)
            serializers.register(FileAnnotationType.marshaller)
            serializers.register(CommandDescriptor)
            serializers.register(LastDocumentVersion)
            serializers.register(DaemonModel)
            // The _Unknown entries stand in for the abstract base types. A polymorphic value whose
            // concrete subtype is not registered on this side can still be read as an instance of
            // the matching _Unknown class instead of failing.
            serializers.register(RdDocumentId_Unknown)
            serializers.register(RdFileDocumentId_Unknown)
            serializers.register(RdFileId_Unknown)
            serializers.register(RdAbstractEditorVersion_Unknown)
            serializers.register(SelectionRangeWithVersionIntermediate_Unknown)
            serializers.register(TreeNodeDescriptor_Unknown)
            serializers.register(NotificationPanelHyperlinkModel_Unknown)
            serializers.register(ComponentId_Unknown)
            serializers.register(AbstractDocumentVersion_Unknown)
            serializers.register(LightweightHighlighter_Unknown)
            serializers.register(HighlighterModel_Unknown)
            serializers.register(MarkupModelExtension_Unknown)
            serializers.register(TooltipModel_Unknown)
            serializers.register(RdMarkupModelBase_Unknown)
            serializers.register(AbstractSandboxInfo_Unknown)
            serializers.register(DocumentExtension_Unknown)
            serializers.register(Operation_Unknown)
            serializers.register(RdRequest_Unknown)
            serializers.register(RdResponse_Unknown)
            serializers.register(RdPatchStep_Unknown)
            serializers.register(RdDocumentChangeBase_Unknown)
            serializers.register(RdClipboardChange_Unknown)
            serializers.register(RdEditorChange_Unknown)
            serializers.register(RdSelectionChangeBase_Unknown)
            serializers.register(RdTransparentEditorChange_Unknown)
            serializers.register(RdUIChange_Unknown)
            serializers.register(RdEditorFeatureStep_Unknown)
            serializers.register(RdUIFeatureStep_Unknown)
            serializers.register(RdSolutionDescription_Unknown)
            serializers.register(RdSolutionOpenStrategy_Unknown)
            serializers.register(Navigation_Unknown)
        }
        
        
        // This deprecated alias is kept under its JVM name for existing callers and simply
        // forwards to create.
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): SolutionModel  {
            return create(lifetime, protocol)
        }
        
        // Builds a fresh model and attaches it to the protocol. Each call returns a new instance,
        // so callers that need a single shared model per protocol should go through the
        // solutionModel extension property instead.
        @JvmStatic
        @Deprecated("Use protocol.solutionModel or revise the extension scope instead", ReplaceWith("protocol.solutionModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): SolutionModel  {
            // IdeRoot's serializers are registered into the protocol's registry before binding.
            // This lets values that arrive as soon as the model is bound be deserialized.
            IdeRoot.register(protocol.serializers)
            
            return SolutionModel().apply {
                // The id is derived from the fixed name mixed into RdId.Null rather than generated
                // at random. Both peers therefore compute the same id and their instances pair up.
                // identify has to run before bind, because binding relies on the assigned id.
                identify(protocol.identity, RdId.Null.mix("SolutionModel"))
                // Binding ties the model and its children to the lifetime: when the lifetime
                // terminates, the model is unbound and stops synchronizing.
                bind(lifetime, protocol, "SolutionModel")
            }
        }
        
        
        // A constant fingerprint of the generated model shape, exposed through the
        // serializationHash override below. Peers built from different model definitions carry
        // different values, so this must not be edited by hand.
        const val serializationHash = -829493970179902574L
        
    }
    /**
     * Points the framework back at the companion, so the extension machinery can register this
     * model's serializers through registerSerializersCore.
     */
    override val serializersOwner: ISerializersOwner get() = SolutionModel
    override val serializationHash: Long get() = SolutionModel.serializationHash
    
    //fields
    val solutions: IMutableViewableMap<Int, Solution> get() = _solutions
    /**
     * The property stays empty until either side sets it. Readers must therefore handle the
     * no-value state rather than assume false.
     */
    val hasBackedSolution: IOptProperty<Boolean> get() = _hasBackedSolution
    //initializer
    init {
        // This init block runs on every construction, deepClone included, so each instance gets
        // the flag before it is ever bound.
        _hasBackedSolution.optimizeNested = true
    }
    
    init {
        // The string names become part of each child's identity when the model is bound. Renaming
        // them would stop the children from matching the other peer. Both children must be added
        // here to be bound and synchronized along with the model.
        bindableChildren.add("solutions" to _solutions)
        bindableChildren.add("hasBackedSolution" to _hasBackedSolution)
    }
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // The output has the form SolutionModel ( newline, then one indented "name = value" line
        // per child, then a closing parenthesis. The closing parenthesis has no trailing newline,
        // so nested printing can continue on the same line.
        printer.println("SolutionModel (")
        printer.indent {
            // Each child prints itself into the same printer, so nested Solution entries inherit
            // the current indentation.
            print("solutions = "); _solutions.print(printer); println()
            print("hasBackedSolution = "); _hasBackedSolution.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): SolutionModel   {
        // The copy is built through the primary constructor from polymorphic deep clones of both
        // children, and both init blocks run again on it. The clone is new and unbound, with no
        // identity, and must be identified and bound before it synchronizes.
        return SolutionModel(
            _solutions.deepClonePolymorphic(),
            _hasBackedSolution.deepClonePolymorphic()
        )
    }
}
