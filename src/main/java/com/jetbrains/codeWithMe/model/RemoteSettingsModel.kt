/*
 * Defines a protocol extension that holds one nullable reactive property for the current remote
 * settings session. The companion registers the serializers for the related model types and
 * supplies a constant hash that the model reports. It also builds instances: create registers the
 * IdeRoot serializers, then identifies the new model with an id mixed from its name, then binds it
 * to the lifetime and protocol under that same name. The init block lists the property as a
 * bindable child, so binding the model also reaches the property. deepClone copies that property
 * into a fresh model.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter

class RemoteSettingsModel private constructor(
    private val _remoteSettingsSession: RdProperty<RemoteSettingsSession?>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers a marshaller for each of the eleven listed types so that values of those types
         * can be read and written through this model.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(TopComponentControllerModel)
            serializers.register(TopComponentModel)
            serializers.register(ConfigurableChild)
            serializers.register(ConfigurableInfo)
            serializers.register(ConfigurableComponent)
            serializers.register(ProjectedConfigurableComponentContent)
            serializers.register(EmptyConfigurableComponentContent)
            serializers.register(ConfigurableModel)
            serializers.register(RemoteSettingsSession)
            serializers.register(ConfigurableInfoBase_Unknown)
            serializers.register(ConfigurableComponentContent_Unknown)
        }
        
        
        /**
         * Wraps the session marshaller so that null can be sent; the secondary constructor uses it
         * as the property's serializer.
         */
        private val __RemoteSettingsSessionNullableSerializer = RemoteSettingsSession.nullable()
        
        const val serializationHash = -7226592220830758314L
        
        @Deprecated("Use protocol.remoteSettingsModel or revise the extension scope instead", ReplaceWith("protocol.remoteSettingsModel"))
        
        @JvmStatic
        fun create(lifetime: Lifetime, protocol: IProtocol): RemoteSettingsModel {
            // The IdeRoot serializers are registered before the model is identified and bound.
            IdeRoot.register(protocol.serializers)
            
            return RemoteSettingsModel()
        .apply {
                // Identify runs before bind, and the id is RdId.Null mixed with the model name.
                identify(protocol.identity, RdId.Null.mix("RemoteSettingsModel"))
                bind(lifetime, protocol, "RemoteSettingsModel")
            }
        }
        
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        @JvmStatic
        @JvmName("internalCreateModel")
        internal fun createModel(lifetime: Lifetime, protocol: IProtocol): RemoteSettingsModel  {
            // Only forwards to create, so both paths build and bind the model the same way.
            return create(lifetime, protocol)
        }
        
    }
    /**
     * Both overrides return values from the companion, so every instance shares one serializer
     * owner and one hash.
     */
    override val serializersOwner: ISerializersOwner get() = RemoteSettingsModel
    override val serializationHash: Long get() = RemoteSettingsModel.serializationHash
    
    //fields
    val remoteSettingsSession: IProperty<RemoteSettingsSession?> get() = _remoteSettingsSession
    //initializer
    init {
        // Without this entry, identify and bind on the model would not reach the session property.
        bindableChildren.add("remoteSettingsSession" to _remoteSettingsSession)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdProperty<RemoteSettingsSession?>(null, RemoteSettingsModel.__RemoteSettingsSessionNullableSerializer)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RemoteSettingsModel (")
        printer.indent {
            print("remoteSettingsSession = "); _remoteSettingsSession.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RemoteSettingsModel   {
        // The clone gets a deep copy of the property, so it keeps the current session value.
        return RemoteSettingsModel(
            _remoteSettingsSession.deepClonePolymorphic()
        )
    }
}
