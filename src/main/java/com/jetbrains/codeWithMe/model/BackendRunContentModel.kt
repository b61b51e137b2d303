/*
 * Defines a protocol extension that holds a map of run-process models keyed by Long and a signal
 * carrying a RunDebugToolwindowId. The companion registers serializers for the model types these
 * members carry. create registers the IdeRoot serializers, then builds, identifies and binds the
 * model under the given lifetime. The initializer lists both members as bindable children, so
 * binding the model binds them too, under their listed names. Printing and deep cloning walk the
 * same two children.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * Takes ready-made children so that deepClone can pass cloned ones in, while the no-argument
 * constructor builds fresh ones.
 */
class BackendRunContentModel private constructor(
    private val _runProcesses: RdMap<Long, BackendRunProcessModel>,
    private val _showRunDebugToolwindow: RdSignal<RunDebugToolwindowId>
) : RdExtBase() {
    companion object : ISerializersOwner {
        
        /**
         * Registers the marshallers for the process model, the signal payload and the other model
         * types listed here.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(BackendRunProcessModel)
            serializers.register(ExecutionConsoleKind.marshaller)
            serializers.register(SessionPortForwarding)
            serializers.register(ExternalSystemInfo)
            serializers.register(RunnerLayoutUiModel)
            serializers.register(RunnerDefaultTab)
            serializers.register(RunnerContentModel)
            serializers.register(RunDebugToolwindowId.marshaller)
        }
        
        
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): BackendRunContentModel  {
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.backendRunContentModel or revise the extension scope instead", ReplaceWith("protocol.backendRunContentModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): BackendRunContentModel  {
            // The IdeRoot serializers are registered on the protocol before the model is built and
            // bound.
            IdeRoot.register(protocol.serializers)
            
            val res = BackendRunContentModel()
            // The id comes from mixing the fixed model name into RdId.Null, and it is assigned
            // before bind.
            res.identify(protocol.identity, RdId.Null.mix("BackendRunContentModel"))
            res.bind(lifetime, protocol, "BackendRunContentModel")
            return res
        }
        
        
        /**
         * Exposed through the instance-level serializationHash override below.
         */
        const val serializationHash = -944773347927652147L
        
    }
    override val serializersOwner: ISerializersOwner get() = BackendRunContentModel
    override val serializationHash: Long get() = BackendRunContentModel.serializationHash
    
    //fields
    val runProcesses: IMutableViewableMap<Long, BackendRunProcessModel> get() = _runProcesses
    val showRunDebugToolwindow: ISignal<RunDebugToolwindowId> get() = _showRunDebugToolwindow
    //initializer
    init {
        // Set in the initializer, which runs before create binds the model.
        _runProcesses.async = true
        // Children added here are bound along with the model, under these names.
        bindableChildren.add("runProcesses" to _runProcesses)
        bindableChildren.add("showRunDebugToolwindow" to _showRunDebugToolwindow)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdMap<Long, BackendRunProcessModel>(FrameworkMarshallers.Long, BackendRunProcessModel),
        RdSignal<RunDebugToolwindowId>(RunDebugToolwindowId.marshaller)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BackendRunContentModel (")
        printer.indent {
            print("runProcesses = "); _runProcesses.print(printer); println()
            print("showRunDebugToolwindow = "); _showRunDebugToolwindow.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BackendRunContentModel   {
        // Builds the clone from clones of both children through the primary constructor, and the
        // clone is neither identified nor bound.
        return BackendRunContentModel(
            _runProcesses.deepClonePolymorphic(),
            _showRunDebugToolwindow.deepClonePolymorphic()
        )
    }
}
