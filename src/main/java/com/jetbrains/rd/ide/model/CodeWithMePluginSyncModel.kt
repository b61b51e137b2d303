/*
 * Defines a protocol extension with four asynchronous calls and two asynchronous signals. Each
 * takes a LangPackInstall, and each call answers with a Boolean. create registers the IdeRoot
 * serializers on the protocol, builds the model through the private no-argument constructor, gives
 * it an identity derived from a fixed name, and binds it for the given lifetime. Before that, the
 * init block has already marked every child async and added it to bindableChildren, so binding
 * reaches all six children. print and deepClone visit the same six children in declaration order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.string.PrettyPrinter

class CodeWithMePluginSyncModel private constructor(
    private val _install: RdCall<LangPackInstall, Boolean>,
    private val _uninstall: RdCall<LangPackInstall, Boolean>,
    private val _pluginInstalled: RdCall<LangPackInstall, Boolean>,
    private val _pluginClientInstalled: RdCall<LangPackInstall, Boolean>,
    private val _backendInstall: RdSignal<LangPackInstall>,
    private val _backendUninstall: RdSignal<LangPackInstall>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Only LangPackInstall is registered here; the Boolean results use
         * FrameworkMarshallers.Bool, which needs no registration.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(LangPackInstall)
        }
        
        
        /**
         * This internal JVM alias forwards its arguments unchanged to create.
         */
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        internal fun createModel(lifetime: Lifetime, protocol: IProtocol): CodeWithMePluginSyncModel  {
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.codeWithMePluginSyncModel or revise the extension scope instead", ReplaceWith("protocol.codeWithMePluginSyncModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): CodeWithMePluginSyncModel  {
            // Registration runs before the model is constructed and bound, so the serializers are
            // in place once the children bind.
            IdeRoot.register(protocol.serializers)
            
            return CodeWithMePluginSyncModel().apply {
                // The id is mixed from RdId.Null and the literal model name, so it does not depend
                // on the lifetime. identify runs before bind.
                identify(protocol.identity, RdId.Null.mix("CodeWithMePluginSyncModel"))
                bind(lifetime, protocol, "CodeWithMePluginSyncModel")
            }
        }
        
        
        /**
         * The serializationHash override below returns this same literal.
         */
        const val serializationHash = -1163030826923063638L
        
    }
    //fields
    val install: RdCall<LangPackInstall, Boolean>
        get() = _install
    val uninstall: RdCall<LangPackInstall, Boolean>
        get() = _uninstall
    val pluginInstalled: RdCall<LangPackInstall, Boolean>
        get() = _pluginInstalled
    val pluginClientInstalled: RdCall<LangPackInstall, Boolean>
        get() = _pluginClientInstalled
    /**
     * Callers see only the IAsyncSignal interface, not the concrete RdSignal behind it.
     */
    val backendInstall: IAsyncSignal<LangPackInstall>
        get() = _backendInstall
    val backendUninstall: IAsyncSignal<LangPackInstall>
        get() = _backendUninstall
    //initializer
    init {
        // With async set, each call and signal may be fired from threads other than the protocol's
        // scheduler.
        _install.async = true
        _uninstall.async = true
        _pluginInstalled.async = true
        _pluginClientInstalled.async = true
        _backendInstall.async = true
        _backendUninstall.async = true
        
        // These names label each child when the model is bound; the order matches the constructor,
        // print and deepClone.
        bindableChildren.add("install" to _install)
        bindableChildren.add("uninstall" to _uninstall)
        bindableChildren.add("pluginInstalled" to _pluginInstalled)
        bindableChildren.add("pluginClientInstalled" to _pluginClientInstalled)
        bindableChildren.add("backendInstall" to _backendInstall)
        bindableChildren.add("backendUninstall" to _backendUninstall)
    }
    
    //secondary constructor
    private constructor() : this(
        RdCall<LangPackInstall, Boolean>(LangPackInstall, FrameworkMarshallers.Bool),
        RdCall<LangPackInstall, Boolean>(LangPackInstall, FrameworkMarshallers.Bool),
        RdCall<LangPackInstall, Boolean>(LangPackInstall, FrameworkMarshallers.Bool),
        RdCall<LangPackInstall, Boolean>(LangPackInstall, FrameworkMarshallers.Bool),
        RdSignal<LangPackInstall>(LangPackInstall),
        RdSignal<LangPackInstall>(LangPackInstall)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("CodeWithMePluginSyncModel (")
        printer.indent {
            print("install = "); _install.print(printer); println()
            print("uninstall = "); _uninstall.print(printer); println()
            print("pluginInstalled = "); _pluginInstalled.print(printer); println()
            print("pluginClientInstalled = "); _pluginClientInstalled.print(printer); println()
            print("backendInstall = "); _backendInstall.print(printer); println()
            print("backendUninstall = "); _backendUninstall.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CodeWithMePluginSyncModel   {
        // Each child is cloned polymorphically and passed to the primary constructor. For the
        // copy, the init block runs again, marking the clones async and registering them as its
        // children.
        return CodeWithMePluginSyncModel(
            _install.deepClonePolymorphic(),
            _uninstall.deepClonePolymorphic(),
            _pluginInstalled.deepClonePolymorphic(),
            _pluginClientInstalled.deepClonePolymorphic(),
            _backendInstall.deepClonePolymorphic(),
            _backendUninstall.deepClonePolymorphic()
        )
    }
    /**
     * Points at the companion, so its registerSerializersCore supplies this model's serializers.
     */
    override val serializersOwner: ISerializersOwner get() = CodeWithMePluginSyncModel
    override val serializationHash: Long get() = -1163030826923063638L
    
}
