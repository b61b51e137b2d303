/*
 * Defines a protocol extension that carries asynchronous action traffic between two peers:
 * request/response calls for presentations, children, components and group expansion; signals that
 * add or remove action registrations by list; and an optional property holding promoted actions.
 * The companion teaches the protocol's serializers every payload type these endpoints carry. It
 * also builds the model through create, which registers IdeRoot serializers, gives the model an id
 * and binds it under a lifetime. The init blocks set per-endpoint flags and enrol each endpoint as
 * a bindable child, so binding the model binds every endpoint together.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

class AsyncActionsModel private constructor(
    private val _update: RdCall<AsyncActionUpdateRequest, PresentationModel?>,
    private val _getChildren: RdCall<AsyncActionUpdateRequest, List<ActionRegistrationModel>?>,
    private val _getComponent: RdCall<ActionComponentRequest, BeControl?>,
    private val _expandGroup: RdCall<AsyncActionUpdateRequest, AsyncActionGroupExpandResponse?>,
    private val _registerActions: RdSignal<List<ActionRegistrationModel>>,
    private val _unregisterActions: RdSignal<List<String>>,
    private val _promotedActions: RdOptionalProperty<List<PromotedAction>>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers concrete payload types and the _Unknown fallbacks for polymorphic bases, so a
         * value of a subtype this side does not know can still be read instead of failing
         * deserialization.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(ActionTimestampSetModel)
            serializers.register(MouseEventModel)
            serializers.register(ScreenPointMouseEvent)
            serializers.register(KeymapShortcutsModel)
            serializers.register(KeyboardModifierGestureShortcutModel)
            serializers.register(KeyboardShortcutModel)
            serializers.register(MouseShortcutModel)
            serializers.register(PressureShortcutModel)
            serializers.register(KeyStrokeModel)
            // Enums are registered through their marshaller objects rather than through a
            // companion serializer, as with AnchorModel and GroupKind further down.
            serializers.register(KeyboardGestureActionModifierType.marshaller)
            serializers.register(RdCallActionRequest)
            serializers.register(RdPromoteActionRequest)
            serializers.register(AsyncActionUpdateRequest)
            serializers.register(AsyncActionGroupExpandResponse)
            serializers.register(ActionIdAndPresentationModel)
            serializers.register(GroupIdAndChildrenModel)
            serializers.register(ActionIdAndPlace)
            serializers.register(ActionComponentRequest)
            serializers.register(PromotedAction)
            serializers.register(ToolWindowActionContext)
            serializers.register(EditorActionContext)
            serializers.register(NavigatablesArrayTimestampModel)
            serializers.register(NavigatablePsiDirectoryTimestampModel)
            serializers.register(ProjectViewTimestampModel)
            serializers.register(EditorTimestampModel)
            serializers.register(FileEditorTimestampModel)
            serializers.register(VirtualFileTimestampModel)
            serializers.register(RunContentDescriptorTimestampModel)
            serializers.register(ExecutionEnvironmentTimestampModel)
            serializers.register(DebuggerTreeTimestampModel)
            serializers.register(ControlTimestampModel)
            serializers.register(DocumentTimestampModel)
            serializers.register(OffsetTimestampModel)
            serializers.register(RangeMarkerTimestampModel)
            serializers.register(CaretTimestampModel)
            serializers.register(DebuggerExecutionLineTimestampModel)
            serializers.register(NotificationTimestampModel)
            serializers.register(TransientTimestampModel)
            serializers.register(FragileTimestampModel)
            serializers.register(EnabledMaskTimestampModel)
            serializers.register(DelegatingMaskTimestampModel)
            serializers.register(SeparatorModel)
            serializers.register(FullAccessRequirementsModel)
            serializers.register(ListedAccessRequirementsModel)
            serializers.register(AccessLevelModel)
            serializers.register(ActionStubModel)
            serializers.register(ActionReferenceModel)
            serializers.register(ActionModel)
            serializers.register(CustomComponentActionModel)
            serializers.register(EditorActionModel)
            serializers.register(ToggleActionModel)
            serializers.register(GroupModel)
            serializers.register(AnchorModel.marshaller)
            serializers.register(GroupKind.marshaller)
            serializers.register(ActionConstraintModel)
            serializers.register(AddToGroupRuleModel)
            serializers.register(ComponentRect)
            serializers.register(ActionTimestampModel_Unknown)
            serializers.register(UpgradableActionTimestampModel_Unknown)
            serializers.register(InputEventModel_Unknown)
            serializers.register(MouseEventModel_Unknown)
            serializers.register(ShortcutModel_Unknown)
            serializers.register(ActionRegistrationModel_Unknown)
            serializers.register(PromotedActionContext_Unknown)
            serializers.register(NavigatableTimestampModel_Unknown)
            serializers.register(TransientTimestampModel_Unknown)
            serializers.register(FragileTimestampModel_Unknown)
            serializers.register(AccessRequirementsModel_Unknown)
            serializers.register(ActionModel_Unknown)
        }
        
        
        
        /**
         * Composite serializers are built once here and shared by every instance made through the
         * no-argument constructor. nullable() lets a call answer null. AbstractPolymorphic writes
         * a type id with each element so concrete ActionRegistrationModel and BeControl subtypes
         * can be read back, which works only for subtypes registered above.
         */
        private val __PresentationModelNullableSerializer = PresentationModel.nullable()
        private val __ActionRegistrationModelListNullableSerializer = AbstractPolymorphic(ActionRegistrationModel).list().nullable()
        private val __BeControlNullableSerializer = AbstractPolymorphic(BeControl).nullable()
        private val __AsyncActionGroupExpandResponseNullableSerializer = AsyncActionGroupExpandResponse.nullable()
        private val __ActionRegistrationModelListSerializer = AbstractPolymorphic(ActionRegistrationModel).list()
        private val __StringListSerializer = FrameworkMarshallers.String.list()
        private val __PromotedActionListSerializer = PromotedAction.list()
        
        /**
         * Kept for existing internal callers and simply delegates to create; JvmName exposes it to
         * Java as internalCreateModel.
         */
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        internal fun createModel(lifetime: Lifetime, protocol: IProtocol): AsyncActionsModel  {
            return create(lifetime, protocol)
        }
        
        /**
         * Prefer protocol.asyncActionsModel, which caches the instance per protocol; calling this
         * directly builds and binds a separate model each time.
         */
        @JvmStatic
        @Deprecated("Use protocol.asyncActionsModel or revise the extension scope instead", ReplaceWith("protocol.asyncActionsModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): AsyncActionsModel  {
            // Must run before bind, because the endpoints can start reading payloads whose types
            // have to be in protocol.serializers already.
            IdeRoot.register(protocol.serializers)
            
            return AsyncActionsModel().apply {
                // The id is mixed from RdId.Null and a fixed name, so it depends only on that
                // string and the protocol's identity, letting both peers derive the same id
                // without exchanging it.
                identify(protocol.identity, RdId.Null.mix("AsyncActionsModel"))
                bind(lifetime, protocol, "AsyncActionsModel")
            }
        }
        
        
        /**
         * Fixed schema fingerprint, handed to the framework through the serializationHash override
         * below.
         */
        const val serializationHash = 2560863296716530572L
        
    }
    /**
     * Points back at the companion so the framework can find registerSerializersCore for this
     * model.
     */
    override val serializersOwner: ISerializersOwner get() = AsyncActionsModel
    override val serializationHash: Long get() = AsyncActionsModel.serializationHash
    
    //fields
    val update: RdCall<AsyncActionUpdateRequest, PresentationModel?> get() = _update
    val getChildren: RdCall<AsyncActionUpdateRequest, List<ActionRegistrationModel>?> get() = _getChildren
    val getComponent: RdCall<ActionComponentRequest, BeControl?> get() = _getComponent
    val expandGroup: RdCall<AsyncActionUpdateRequest, AsyncActionGroupExpandResponse?> get() = _expandGroup
    /**
     * Signals and the property are exposed only through their reactive interfaces, while the calls
     * expose the full RdCall type so callers can both start requests and set handlers.
     */
    val registerActions: ISignal<List<ActionRegistrationModel>> get() = _registerActions
    val unregisterActions: ISignal<List<String>> get() = _unregisterActions
    val promotedActions: IOptProperty<List<PromotedAction>> get() = _promotedActions
    //constructor
    init {
        // Set in the constructor so the flag is already in effect when create later binds the
        // property.
        _promotedActions.optimizeNested = true
    }
    
    init {
        // Only update and getChildren are switched to async; getComponent and expandGroup keep the
        // default behaviour.
        _update.async = true
        _getChildren.async = true
    }
    
    init {
        // Each string is the key the child is identified and bound under, so it must match the
        // peer's key; renaming one silently breaks that endpoint's link. Leaving a child out of
        // this list would leave it unbound when the model binds.
        bindableChildren.add("update" to _update)
        bindableChildren.add("getChildren" to _getChildren)
        bindableChildren.add("getComponent" to _getComponent)
        bindableChildren.add("expandGroup" to _expandGroup)
        bindableChildren.add("registerActions" to _registerActions)
        bindableChildren.add("unregisterActions" to _unregisterActions)
        bindableChildren.add("promotedActions" to _promotedActions)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdCall<AsyncActionUpdateRequest, PresentationModel?>(AsyncActionUpdateRequest, __PresentationModelNullableSerializer),
        RdCall<AsyncActionUpdateRequest, List<ActionRegistrationModel>?>(AsyncActionUpdateRequest, __ActionRegistrationModelListNullableSerializer),
        RdCall<ActionComponentRequest, BeControl?>(ActionComponentRequest, __BeControlNullableSerializer),
        RdCall<AsyncActionUpdateRequest, AsyncActionGroupExpandResponse?>(AsyncActionUpdateRequest, __AsyncActionGroupExpandResponseNullableSerializer),
        RdSignal<List<ActionRegistrationModel>>(__ActionRegistrationModelListSerializer),
        RdSignal<List<String>>(__StringListSerializer),
        RdOptionalProperty<List<PromotedAction>>(__PromotedActionListSerializer)
    )
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // The output is a parenthesised block with one indented line per endpoint, for example
        // "update = " followed by that call's own printout. Closing ")" comes after the indent
        // ends, so nested models stay aligned.
        printer.println("AsyncActionsModel (")
        printer.indent {
            print("update = "); _update.print(printer); println()
            print("getChildren = "); _getChildren.print(printer); println()
            print("getComponent = "); _getComponent.print(printer); println()
            print("expandGroup = "); _expandGroup.print(printer); println()
            print("registerActions = "); _registerActions.print(printer); println()
            print("unregisterActions = "); _unregisterActions.print(printer); println()
            print("promotedActions = "); _promotedActions.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): AsyncActionsModel  {
        // Each child is cloned and passed to the primary constructor, so all three init blocks run
        // again on the copy, reapplying optimizeNested, both async flags and the child
        // registrations. The copy gets fresh endpoints, not shared references to the originals.
        return AsyncActionsModel(
            _update.deepClonePolymorphic(),
            _getChildren.deepClonePolymorphic(),
            _getComponent.deepClonePolymorphic(),
            _expandGroup.deepClonePolymorphic(),
            _registerActions.deepClonePolymorphic(),
            _unregisterActions.deepClonePolymorphic(),
            _promotedActions.deepClonePolymorphic()
        )
    }
}
