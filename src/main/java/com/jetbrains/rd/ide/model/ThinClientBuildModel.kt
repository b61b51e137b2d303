/*
 * Defines a protocol extension that carries three asynchronous signals: build events, sync events
 * and file navigation requests. create first registers the IdeRoot serializers. It then identifies
 * a fresh instance and binds it under a fixed name, after which the signals are live on the
 * protocol. The companion registers the build event types and enums that the polymorphic event
 * signals may carry. deepClone builds a separate copy from cloned signals.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.string.PrettyPrinter

class ThinClientBuildModel private constructor(
    private val _buildEvent: RdSignal<BuildEventModel>,
    private val _syncEvent: RdSignal<BuildEventModel>,
    private val _navigate: RdSignal<FileNavigation>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers each concrete model and enum marshaller the signals can carry; the polymorphic
         * event signals depend on these registrations to marshal their subtypes.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(ProgressBuildEventModel)
            serializers.register(OutputBuildEventModel)
            serializers.register(MessageEventModel)
            serializers.register(FilePositionModel)
            serializers.register(MessageEventKind.marshaller)
            serializers.register(FinishBuildEventModel)
            serializers.register(FinishEventModel)
            serializers.register(BuildResultKindModel.marshaller)
            serializers.register(StartBuildEventModel)
            serializers.register(StartEventModel)
            serializers.register(PlainBuildEventModel)
            serializers.register(BuildDescriptorModel)
            serializers.register(FileNavigation)
            serializers.register(BuildEventModel_Unknown)
        }
        
        
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        internal fun createModel(lifetime: Lifetime, protocol: IProtocol): ThinClientBuildModel  {
            // Only forwards to create, with the deprecation warning suppressed.
            @Suppress("DEPRECATION")
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.thinClientBuildModel or revise the extension scope instead", ReplaceWith("protocol.thinClientBuildModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): ThinClientBuildModel  {
            // Registration happens before identify and bind, so the payload types are known before
            // the signals are attached to the protocol.
            IdeRoot.register(protocol.serializers)
            
            return ThinClientBuildModel().apply {
                // The id comes from the null id mixed with the model name, so it depends only on
                // that name; identify runs before bind.
                identify(protocol.identity, RdId.Null.mix("ThinClientBuildModel"))
                bind(lifetime, protocol, "ThinClientBuildModel")
            }
        }
        
        
        const val serializationHash = -6733571539971710475L
        
    }
    /**
     * Points to the companion, so every instance shares its serializer registrations and its
     * serializationHash.
     */
    override val serializersOwner: ISerializersOwner get() = ThinClientBuildModel
    override val serializationHash: Long get() = ThinClientBuildModel.serializationHash
    
    //fields
    val buildEvent: IAsyncSignal<BuildEventModel> get() = _buildEvent
    val syncEvent: IAsyncSignal<BuildEventModel> get() = _syncEvent
    val navigate: IAsyncSignal<FileNavigation> get() = _navigate
    //initializer
    init {
        // All three signals are marked async, matching the IAsyncSignal type they are exposed as
        // above.
        _buildEvent.async = true
        _syncEvent.async = true
        _navigate.async = true
    }
    
    init {
        bindableChildren.add("buildEvent" to _buildEvent)
        bindableChildren.add("syncEvent" to _syncEvent)
        bindableChildren.add("navigate" to _navigate)
    }
    
    /**
     * Both event signals use AbstractPolymorphic over BuildEventModel, so any registered subtype
     * can be sent. navigate uses the FileNavigation marshaller directly.
     */
    private constructor() : this(
        RdSignal<BuildEventModel>(AbstractPolymorphic(BuildEventModel)),
        RdSignal<BuildEventModel>(AbstractPolymorphic(BuildEventModel)),
        RdSignal<FileNavigation>(FileNavigation)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ThinClientBuildModel (")
        printer.indent {
            print("buildEvent = "); _buildEvent.print(printer); println()
            print("syncEvent = "); _syncEvent.print(printer); println()
            print("navigate = "); _navigate.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ThinClientBuildModel   {
        // Copies the three signals into a new instance; the copy is neither identified nor bound
        // here.
        return ThinClientBuildModel(
            _buildEvent.deepClonePolymorphic(),
            _syncEvent.deepClonePolymorphic(),
            _navigate.deepClonePolymorphic()
        )
    }
}
