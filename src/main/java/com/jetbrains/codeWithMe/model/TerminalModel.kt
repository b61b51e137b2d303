/*
 * Publishes terminal sessions keyed by string, plus an optional share-request flag, as a reactive
 * extension bound to an rd protocol. The companion registers marshallers for the terminal title,
 * size, session and session origin. It then creates, identifies and binds the model. Both children
 * are registered in init blocks, so they bind along with the model. Printing and deep cloning
 * visit them in the same order, sessions first.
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
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

class TerminalModel private constructor(
    private val _sessions: RdMap<String, RdTerminalSession>,
    private val _shareRequested: RdOptionalProperty<Boolean>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * RdTerminalSessionOrigin is the only one registered through its marshaller property; the
         * other three are passed directly.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(RdTerminalTitle)
            serializers.register(RdTerminalSize)
            serializers.register(RdTerminalSession)
            serializers.register(RdTerminalSessionOrigin.marshaller)
        }
        
        
        const val serializationHash = 793886600034768842L
        
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        internal fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): TerminalModel  {
            @Suppress("DEPRECATION")
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.terminalModel or revise the extension scope instead", ReplaceWith("protocol.terminalModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): TerminalModel  {
            // Registers IdeRoot's serializers into the protocol before identify and bind run.
            IdeRoot.register(protocol.serializers)
            
            return TerminalModel().apply {
                // The id is derived only from the constant name, so repeated creation yields the
                // same id. Identify must come before bind.
                identify(protocol.identity, RdId.Null.mix("TerminalModel"))
                bind(lifetime, protocol, "TerminalModel")
            }
        }
        
        
    }
    override val serializersOwner: ISerializersOwner get() = TerminalModel
    override val serializationHash: Long get() = TerminalModel.serializationHash
    
    //fields
    val sessions: IMutableViewableMap<String, RdTerminalSession> get() = _sessions
    /**
     * Because the property is optional, it holds no value until one is set, and readers must
     * handle that unset case.
     */
    val shareRequested: IOptProperty<Boolean> get() = _shareRequested
    //initializer
    init {
        // Only the share flag is marked this way; the sessions map is left unchanged.
        _shareRequested.optimizeNested = true
    }
    
    init {
        // Children are added in this order, sessions first. Each child is paired with the name
        // used for it when the model binds them.
        bindableChildren.add("sessions" to _sessions)
        bindableChildren.add("shareRequested" to _shareRequested)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdMap(FrameworkMarshallers.String, RdTerminalSession),
        RdOptionalProperty(FrameworkMarshallers.Bool)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("TerminalModel (")
        printer.indent {
            print("sessions = "); _sessions.print(printer); println()
            print("shareRequested = "); _shareRequested.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): TerminalModel   {
        // Each child is cloned separately and passed to the primary constructor, so the init
        // blocks register the clones again. This method does not bind the result.
        return TerminalModel(
            _sessions.deepClonePolymorphic(),
            _shareRequested.deepClonePolymorphic()
        )
    }
}
