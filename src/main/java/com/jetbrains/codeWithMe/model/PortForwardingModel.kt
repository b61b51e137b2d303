/*
 * Defines a protocol extension holding a reactive enabled flag, a list of RdPort entries and a
 * signal carrying an int for opening localhost in a browser. create registers serializers, assigns
 * an identity and binds the model to a lifetime and protocol. The companion also registers
 * marshallers for the nested port types. The three reactive members are listed as bindable
 * children so they bind together with the model, and each is exposed through its interface type.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.IRdDynamic
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

class PortForwardingModel private constructor(
    private val _enabled: RdProperty<Boolean>,
    private val _ports: RdList<RdPort>,
    private val _openLocalhostInBrowser: RdSignal<Int>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        /**
         * Registers marshallers for the types used by the members and their nested values;
         * RdPortType is registered through its marshaller property rather than its companion.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(CustomPortForwardingBackendAction)
            serializers.register(PortForwardingSuggestion)
            serializers.register(RdPortType.marshaller)
            serializers.register(RdConnection)
            serializers.register(RdPortAction)
            serializers.register(RdPort)
        }
        
        
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        internal fun createModel(lifetime: Lifetime, protocol: IProtocol): PortForwardingModel  {
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.portForwardingModel or revise the extension scope instead", ReplaceWith("protocol.portForwardingModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): PortForwardingModel  {
            // Registers the IdeRoot serializers on the protocol before the model is created and
            // bound.
            IdeRoot.register(protocol.serializers)
            
            return PortForwardingModel().apply {
                // The id is derived by mixing the fixed name into RdId.Null, so repeated calls
                // give the same id, and identify has to run before bind.
                identify(protocol.identity, RdId.Null.mix("PortForwardingModel"))
                bind(lifetime, protocol as IRdDynamic, "PortForwardingModel")
            }
        }
        
        
        const val serializationHash = -8650126296811838112L
        
    }
    override val serializersOwner: ISerializersOwner get() = PortForwardingModel
    override val serializationHash: Long get() = Companion.serializationHash
    
    //fields
    val enabled: IProperty<Boolean> get() = _enabled
    val ports: IMutableViewableList<RdPort> get() = _ports
    val openLocalhostInBrowser: ISignal<Int> get() = _openLocalhostInBrowser
    //initializer
    init {
        // optimizeNested is switched on for the enabled property only, not for the list or the
        // signal.
        _enabled.optimizeNested = true
    }
    
    init {
        // Each member must be added here to be bound along with the model, and the string is the
        // name it is bound under.
        bindableChildren.add("enabled" to _enabled)
        bindableChildren.add("ports" to _ports)
        bindableChildren.add("openLocalhostInBrowser" to _openLocalhostInBrowser)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdProperty(false, FrameworkMarshallers.Bool),
        RdList(RdPort),
        RdSignal(FrameworkMarshallers.Int)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("PortForwardingModel (")
        printer.indent {
            print("enabled = "); _enabled.print(printer); println()
            print("ports = "); _ports.print(printer); println()
            print("openLocalhostInBrowser = "); _openLocalhostInBrowser.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): PortForwardingModel  {
        // Clones each reactive member and passes the copies to the primary constructor, so the
        // clone gets its own property, list and signal.
        return PortForwardingModel(
            _enabled.deepClonePolymorphic(),
            _ports.deepClonePolymorphic(),
            _openLocalhostInBrowser.deepClonePolymorphic()
        )
    }
}
