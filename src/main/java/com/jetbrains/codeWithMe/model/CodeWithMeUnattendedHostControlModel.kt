/*
 * Defines an rd extension model for an unattended host. It carries two Int signals asking the
 * backend to shut down or restart, an optional licensing JSON string, and a nullable session
 * property. create registers the IdeRoot serializers, identifies the model with an id derived from
 * its fixed name, and then binds it to the protocol for the given lifetime. Identification comes
 * before binding. The init blocks add the four fields as named bindable children, so binding the
 * model reaches each of them. The serializersOwner and serializationHash overrides hand the
 * framework this companion's registrations and the fixed hash.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.ReplaceWith
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

class CodeWithMeUnattendedHostControlModel private constructor(
    private val _backendShouldShutdown: RdSignal<Int>,
    private val _backendShouldRestart: RdSignal<Int>,
    private val _licensingFacadeJson: RdOptionalProperty<String>,
    private val _session: RdProperty<RemoteControlSession?>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers the 14 serializers this model's types need on the given registry, so
         * polymorphic reads of these types can resolve them.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(RemoteControlFsEntry)
            serializers.register(RemoteControlUiTheme)
            serializers.register(RemoteControlLafTheme)
            serializers.register(RemoteControlEditorColorScheme)
            serializers.register(TextAttributesPair)
            serializers.register(RemoteControlKeymap)
            serializers.register(BuiltInServerPortChange)
            serializers.register(BuiltInServerPortChangeFailure)
            serializers.register(RemoteControlSession)
            serializers.register(RemoteControlProjectInfo)
            serializers.register(ProjectorTransportModel)
            serializers.register(OpenUrlParameters)
            serializers.register(RemoteControlGuestJoinRequest)
            serializers.register(RemoteControlThemeInfo_Unknown)
        }
        
        
        /**
         * This is exposed to Java as internalCreateModel and only forwards to create, with the
         * deprecation warning suppressed.
         */
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        internal fun createModel(lifetime: Lifetime, protocol: IProtocol): CodeWithMeUnattendedHostControlModel  {
            @Suppress("DEPRECATION")
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.codeWithMeUnattendedHostControlModel or revise the extension scope instead", ReplaceWith("protocol.codeWithMeUnattendedHostControlModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): CodeWithMeUnattendedHostControlModel  {
            // IdeRoot's serializers are registered on the protocol first, before the model is
            // constructed or bound.
            IdeRoot.register(protocol.serializers)
            
            return CodeWithMeUnattendedHostControlModel().apply {
                // The id comes from mixing the fixed name into RdId.Null, so every peer computes
                // the same id without exchanging it. The same name is then used for bind.
                identify(protocol.identity, RdId.Null.mix("CodeWithMeUnattendedHostControlModel"))
                bind(lifetime, protocol, "CodeWithMeUnattendedHostControlModel")
            }
        }
        
        /**
         * The session property can hold null only because it uses this nullable wrapper around
         * RemoteControlSession's serializer.
         */
        private val __RemoteControlSessionNullableSerializer = RemoteControlSession.nullable()
        
        /**
         * This fixed value is what the serializationHash override below returns.
         */
        const val serializationHash = 7497520589710389301L
        
    }
    override val serializersOwner: ISerializersOwner get() = CodeWithMeUnattendedHostControlModel
    override val serializationHash: Long get() = CodeWithMeUnattendedHostControlModel.serializationHash
    
    //fields
    val backendShouldShutdown: ISignal<Int> get() = _backendShouldShutdown
    /**
     * Like backendShouldShutdown above, these public accessors expose the private rd objects only
     * through the ISignal, IOptProperty and IProperty interfaces.
     */
    val backendShouldRestart: ISignal<Int> get() = _backendShouldRestart
    val licensingFacadeJson: IOptProperty<String> get() = _licensingFacadeJson
    val session: IProperty<RemoteControlSession?> get() = _session
    //initializer
    init {
        _licensingFacadeJson.optimizeNested = true
    }
    
    init {
        // Each child is registered under a name matching its print label. A field left out of this
        // list would not be bound along with the model.
        bindableChildren.add("backendShouldShutdown" to _backendShouldShutdown)
        bindableChildren.add("backendShouldRestart" to _backendShouldRestart)
        bindableChildren.add("licensingFacadeJson" to _licensingFacadeJson)
        bindableChildren.add("session" to _session)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdSignal<Int>(FrameworkMarshallers.Int),
        RdSignal<Int>(FrameworkMarshallers.Int),
        RdOptionalProperty<String>(FrameworkMarshallers.String),
        RdProperty<RemoteControlSession?>(null, __RemoteControlSessionNullableSerializer)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints the four fields in the same order as the constructor, each on its own indented
        // line.
        printer.println("CodeWithMeUnattendedHostControlModel (")
        printer.indent {
            print("backendShouldShutdown = "); _backendShouldShutdown.print(printer); println()
            print("backendShouldRestart = "); _backendShouldRestart.print(printer); println()
            print("licensingFacadeJson = "); _licensingFacadeJson.print(printer); println()
            print("session = "); _session.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CodeWithMeUnattendedHostControlModel   {
        // The copy goes through the primary constructor, so both init blocks run again. This
        // re-registers the cloned children and sets optimizeNested on the cloned licensing
        // property.
        return CodeWithMeUnattendedHostControlModel(
            _backendShouldShutdown.deepClonePolymorphic(),
            _backendShouldRestart.deepClonePolymorphic(),
            _licensingFacadeJson.deepClonePolymorphic(),
            _session.deepClonePolymorphic()
        )
    }
}
