/*
 * Defines a protocol extension that carries external-system task events between two peers as nine
 * signals: start, output, two status-change variants, success, failure, cancel, end, and stopTask,
 * which carries a Long. Callers obtain it through create. create registers the IdeRoot
 * serializers, gives the model an id derived from its name and binds it under the protocol. The
 * companion registers the payload types the signals carry. The init blocks mark every signal async
 * and list each one as a bindable child. print and deepClone walk the same nine signals in
 * declaration order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.IRdDynamic
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.string.PrettyPrinter

class CWMExternalSystemModel private constructor(
    private val _onStart: RdSignal<OnStartArgs>,
    private val _onTaskOutput: RdSignal<OnTaskOutputArgs>,
    private val _onStatusChange: RdSignal<OnStatusChangeArgs>,
    private val _onStatusChangeBuild: RdSignal<OnStatusChangeArgs2>,
    private val _onSuccess: RdSignal<OnSuccessArgs>,
    private val _onFailure: RdSignal<OnFailureArgs>,
    private val _onCancel: RdSignal<OnCancelArgs>,
    private val _onEnd: RdSignal<OnEndArgs>,
    private val _stopTask: RdSignal<Long>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers every payload type the signals can carry, plus the event and id models those
         * payloads refer to, so values can be read and written once bound; the enum types go in
         * through their marshallers.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(ExternalSystemTaskTypeModel.marshaller)
            serializers.register(ExternalSystemTaskIdModel)
            serializers.register(OperationDescriptorModel)
            serializers.register(ExternalSystemStartEventModel)
            serializers.register(ExternalSystemFinishEventModel)
            serializers.register(ExternalSystemStatusEventModel)
            serializers.register(OnStartArgs)
            serializers.register(OnTaskOutputArgs)
            serializers.register(OnStatusChangeArgs)
            serializers.register(OnStatusChangeArgs2)
            serializers.register(OnSuccessArgs)
            serializers.register(OnFailureArgs)
            serializers.register(OnCancelArgs)
            serializers.register(OnEndArgs)
            serializers.register(OperationResultModel.marshaller)
            serializers.register(ExternalSystemTaskExecutionEventModel_Unknown)
            serializers.register(ExternalSystemIdHolder_Unknown)
        }
        
        
        /**
         * The instance-level serializationHash override below returns this constant, so every
         * instance reports the same value.
         */
        const val serializationHash = 3939290078117492543L
        
        @Suppress("UNCHECKED_CAST")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        @JvmStatic
        @JvmName("internalCreateModel")
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): CWMExternalSystemModel {
            // Delegates unchanged to create, so both entry points register serializers and bind in
            // the same way.
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.cWMExternalSystemModel or revise the extension scope instead", ReplaceWith("protocol.cWMExternalSystemModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): CWMExternalSystemModel  {
            // Runs before bind, so the serializers for the signal payloads are already on the
            // protocol when the model is attached.
            IdeRoot.register(protocol.serializers)
            
            return CWMExternalSystemModel().apply {
                // The id is mixed from RdId.Null and the fixed model name, so it does not depend
                // on the instance, and a peer computing it from the same name arrives at the same
                // id.
                identify(protocol.identity, RdId.Null.mix("CWMExternalSystemModel"))
                // The cast is needed because bind takes an IRdDynamic parent; the same name is
                // used as the binding name.
                bind(lifetime, protocol as IRdDynamic, "CWMExternalSystemModel")
            }
        }
        
    }
    /**
     * The companion object serves as both the serializer owner and the holder of the hash, so this
     * returns the companion itself.
     */
    override val serializersOwner: ISerializersOwner get() = CWMExternalSystemModel
    override val serializationHash: Long get() = CWMExternalSystemModel.serializationHash
    
    //fields
    val onStart: IAsyncSignal<OnStartArgs> get() = _onStart
    /**
     * Like onStart, each public property exposes its private RdSignal only as IAsyncSignal, which
     * keeps RdSignal-specific members out of callers' reach.
     */
    val onTaskOutput: IAsyncSignal<OnTaskOutputArgs> get() = _onTaskOutput
    val onStatusChange: IAsyncSignal<OnStatusChangeArgs> get() = _onStatusChange
    val onStatusChangeBuild: IAsyncSignal<OnStatusChangeArgs2> get() = _onStatusChangeBuild
    val onSuccess: IAsyncSignal<OnSuccessArgs> get() = _onSuccess
    val onFailure: IAsyncSignal<OnFailureArgs> get() = _onFailure
    val onCancel: IAsyncSignal<OnCancelArgs> get() = _onCancel
    val onEnd: IAsyncSignal<OnEndArgs> get() = _onEnd
    /**
     * Unlike the other signals, stopTask carries a plain Long, serialized with
     * FrameworkMarshallers.Long by the secondary constructor.
     */
    val stopTask: IAsyncSignal<Long> get() = _stopTask
    //initializer
    init {
        // Setting async to true lets each signal be fired from threads other than the protocol's
        // scheduler thread.
        _onStart.async = true
        _onTaskOutput.async = true
        _onStatusChange.async = true
        _onStatusChangeBuild.async = true
        _onSuccess.async = true
        _onFailure.async = true
        _onCancel.async = true
        _onEnd.async = true
        _stopTask.async = true
    }
    init {
        // Each name becomes the key under which the child signal is bound, and children are bound
        // in the order they are added here.
        bindableChildren.add("onStart" to _onStart)
        bindableChildren.add("onTaskOutput" to _onTaskOutput)
        bindableChildren.add("onStatusChange" to _onStatusChange)
        bindableChildren.add("onStatusChangeBuild" to _onStatusChangeBuild)
        bindableChildren.add("onSuccess" to _onSuccess)
        bindableChildren.add("onFailure" to _onFailure)
        bindableChildren.add("onCancel" to _onCancel)
        bindableChildren.add("onEnd" to _onEnd)
        bindableChildren.add("stopTask" to _stopTask)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdSignal(OnStartArgs),
        RdSignal(OnTaskOutputArgs),
        RdSignal(OnStatusChangeArgs),
        RdSignal(OnStatusChangeArgs2),
        RdSignal(OnSuccessArgs),
        RdSignal(OnFailureArgs),
        RdSignal(OnCancelArgs),
        RdSignal(OnEndArgs),
        RdSignal(FrameworkMarshallers.Long)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // Prints one line per signal inside parentheses, for example "onStart = " followed by that
        // signal's own printed form.
        printer.println("CWMExternalSystemModel (")
        printer.indent {
            print("onStart = "); _onStart.print(printer); println()
            print("onTaskOutput = "); _onTaskOutput.print(printer); println()
            print("onStatusChange = "); _onStatusChange.print(printer); println()
            print("onStatusChangeBuild = "); _onStatusChangeBuild.print(printer); println()
            print("onSuccess = "); _onSuccess.print(printer); println()
            print("onFailure = "); _onFailure.print(printer); println()
            print("onCancel = "); _onCancel.print(printer); println()
            print("onEnd = "); _onEnd.print(printer); println()
            print("stopTask = "); _stopTask.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CWMExternalSystemModel   {
        // Copies are passed by position, so their order must match the parameters of the primary
        // constructor.
        return CWMExternalSystemModel(
            _onStart.deepClonePolymorphic(),
            _onTaskOutput.deepClonePolymorphic(),
            _onStatusChange.deepClonePolymorphic(),
            _onStatusChangeBuild.deepClonePolymorphic(),
            _onSuccess.deepClonePolymorphic(),
            _onFailure.deepClonePolymorphic(),
            _onCancel.deepClonePolymorphic(),
            _onEnd.deepClonePolymorphic(),
            _stopTask.deepClonePolymorphic()
        )
    }
}
