/*
 * Defines a protocol extension that groups six reactive entities for IDE actions: a nullable
 * execute property, an async update call that returns a nullable presentation, two optional
 * Boolean properties, a clipboard signal, and a string-keyed map of polymorphic action
 * descriptions. The companion registers the serializers for the types this model sends. create
 * registers IdeRoot's serializers, gives a new instance an id derived from the name "ActionsModel"
 * and binds it to a lifetime and protocol. The init blocks set entity flags and add each entity as
 * a named bindable child. print and deepClone walk the same six entities in declaration order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

/**
 * The primary constructor is private and takes already built entities, so deepClone can pass in
 * clones; the private no-argument constructor below builds fresh entities with their serializers.
 */
class ActionsModel private constructor(
    private val _execute: RdProperty<ActionExecuteRequest?>,
    private val _update: RdCall<ActionUpdateRequest, PresentationModel?>,
    private val _escapeAvailability: RdOptionalProperty<Boolean>,
    private val _copyOrCutHandler: RdSignal<ClipboardHandlerRequest>,
    private val _dotMemoryUnitAvailability: RdOptionalProperty<Boolean>,
    private val _transferredActionGroups: RdMap<String, ActionDescriptionBaseModel>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers a serializer for each concrete type this model uses, plus the two _Unknown
         * types next to RdDataConstant and ActionDescriptionBaseModel, which are the polymorphic
         * bases of some of them.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(TextControlConstant)
            serializers.register(ClipboardTextConstant)
            serializers.register(SelectedItemsConstant)
            serializers.register(RdFileStructureConstant)
            serializers.register(FilePathsConstant)
            serializers.register(ActionExecuteSyncHandshake)
            serializers.register(ActionExecuteRequest)
            serializers.register(IconUpdate)
            serializers.register(PresentationModel)
            serializers.register(ActionUpdateRequest)
            serializers.register(ActionSeparatorModel)
            serializers.register(ActionDescriptionModel)
            serializers.register(ActionDescriptionActionGroup)
            serializers.register(ClipboardHandlerRequest)
            serializers.register(RdDataConstant_Unknown)
            serializers.register(ActionDescriptionBaseModel_Unknown)
        }
        
        
        /**
         * Kept as a Java-facing alias only; it forwards to create and suppresses create's own
         * deprecation warning.
         */
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): ActionsModel  {
            @Suppress("DEPRECATION")
            return create(lifetime, protocol)
        }
        
        /**
         * IdeRoot's serializers are registered on the protocol before the model is built. identify
         * is called before bind so that the model and its children have ids when they are bound.
         */
        @JvmStatic
        @Deprecated("Use protocol.actionsModel or revise the extension scope instead", ReplaceWith("protocol.actionsModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): ActionsModel  {
            IdeRoot.register(protocol.serializers)
            
            return ActionsModel().apply {
                // Mixing the fixed name "ActionsModel" into RdId.Null gives the same id every
                // time, independent of any per-instance state.
                identify(protocol.identity, RdId.Null.mix("ActionsModel"))
                bind(lifetime, protocol, "ActionsModel")
            }
        }
        
        /**
         * These nullable wrappers are built once and shared by every instance that the no-argument
         * constructor creates.
         */
        private val __ActionExecuteRequestNullableSerializer = ActionExecuteRequest.nullable()
        private val __PresentationModelNullableSerializer = PresentationModel.nullable()
        
        const val serializationHash = 1587249338826580804L
        
    }
    /**
     * Both overrides delegate to the companion, so every instance reports the same serializer
     * owner and hash.
     */
    override val serializersOwner: ISerializersOwner get() = ActionsModel
    override val serializationHash: Long get() = ActionsModel.serializationHash
    
    //fields
    val execute: IProperty<ActionExecuteRequest?> get() = _execute
    /**
     * Unlike the other members, update is exposed as the concrete RdCall type rather than a
     * reactive interface, so callers reach the call's own API directly.
     */
    val update: RdCall<ActionUpdateRequest, PresentationModel?> get() = _update
    val escapeAvailability: IOptProperty<Boolean> get() = _escapeAvailability
    val copyOrCutHandler: ISignal<ClipboardHandlerRequest> get() = _copyOrCutHandler
    val dotMemoryUnitAvailability: IOptProperty<Boolean> get() = _dotMemoryUnitAvailability
    val transferredActionGroups: IMutableViewableMap<String, ActionDescriptionBaseModel> get() = _transferredActionGroups
    //initializer
    init {
        // The flags are set in init, so they are in place on every instance before create or any
        // other caller can bind it.
        _escapeAvailability.optimizeNested = true
        _dotMemoryUnitAvailability.optimizeNested = true
        _transferredActionGroups.optimizeNested = true
        _update.async = true
    }
    
    /**
     * Each entity is added under the same name that print uses. Binding the model binds these
     * children, so an entity missing from this list would not be connected to the protocol.
     */
    init {
        bindableChildren.add("execute" to _execute)
        bindableChildren.add("update" to _update)
        bindableChildren.add("escapeAvailability" to _escapeAvailability)
        bindableChildren.add("copyOrCutHandler" to _copyOrCutHandler)
        bindableChildren.add("dotMemoryUnitAvailability" to _dotMemoryUnitAvailability)
        bindableChildren.add("transferredActionGroups" to _transferredActionGroups)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdProperty(null, __ActionExecuteRequestNullableSerializer),
        RdCall(ActionUpdateRequest, __PresentationModelNullableSerializer),
        RdOptionalProperty(FrameworkMarshallers.Bool),
        RdSignal(ClipboardHandlerRequest),
        RdOptionalProperty(FrameworkMarshallers.Bool),
        RdMap(FrameworkMarshallers.String, AbstractPolymorphic(ActionDescriptionBaseModel))
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ActionsModel (")
        printer.indent {
            print("execute = "); _execute.print(printer); println()
            print("update = "); _update.print(printer); println()
            print("escapeAvailability = "); _escapeAvailability.print(printer); println()
            print("copyOrCutHandler = "); _copyOrCutHandler.print(printer); println()
            print("dotMemoryUnitAvailability = "); _dotMemoryUnitAvailability.print(printer); println()
            print("transferredActionGroups = "); _transferredActionGroups.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ActionsModel   {
        // The copy goes through the private primary constructor with cloned entities. Its init
        // blocks therefore run again, re-applying the flags and child registration on the clone.
        return ActionsModel(
            _execute.deepClonePolymorphic(),
            _update.deepClonePolymorphic(),
            _escapeAvailability.deepClonePolymorphic(),
            _copyOrCutHandler.deepClonePolymorphic(),
            _dotMemoryUnitAvailability.deepClonePolymorphic(),
            _transferredActionGroups.deepClonePolymorphic()
        )
    }
    
    
}
