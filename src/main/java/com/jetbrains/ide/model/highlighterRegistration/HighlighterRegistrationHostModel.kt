/*
 * Defines an rd protocol extension carrying two optional reactive properties: a Boolean
 * backend-ready flag and the current registry model. The companion registers marshallers for every
 * type these properties can carry, and create identifies the extension under a fixed name before
 * binding it to the protocol with a lifetime. Both properties are added as bindable children at
 * construction, so they are bound together with the extension. Printing and deepClone cover both
 * properties.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

class HighlighterRegistrationHostModel private constructor(
    private val _backendReady: RdOptionalProperty<Boolean>,
    private val _registry: RdOptionalProperty<AbstractRegistryModel>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Enum types register their marshaller property while the other types register their
         * companion objects; the two _Unknown entries cover the abstract base types of polymorphic
         * values.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(IdeaEffectType.marshaller)
            serializers.register(SettingsPageDisplayPriority.marshaller)
            serializers.register(IdeaTextAttributes)
            serializers.register(LightTextAttributesKey)
            serializers.register(IdeaTextAttributesKey)
            serializers.register(IdeaHighlightInfoType)
            serializers.register(HighlighterProperties)
            serializers.register(ColorsSchemeEntry)
            serializers.register(ColorsSchemeColorEntry)
            serializers.register(ColorsSchemeModel)
            serializers.register(HighlighterData)
            serializers.register(ColorDescriptorModel)
            serializers.register(ColorSettingsPageModel)
            serializers.register(HighlightSeverityModel)
            serializers.register(DefaultRegistryModel)
            serializers.register(DemoTextTagAndTextAttributesKey)
            serializers.register(CachedRegistryModel)
            serializers.register(Kind.marshaller)
            serializers.register(TextAttributesKeyModel_Unknown)
            serializers.register(AbstractRegistryModel_Unknown)
        }
        
        
        
        
        const val serializationHash = -8365013053556366808L
        
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        @JvmStatic
        @JvmName("internalCreateModel")
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): HighlighterRegistrationHostModel  {
            // Forwards to create, so both entry points perform the same registration,
            // identification and binding.
            return HighlighterRegistrationHostModel.create(lifetime, protocol)
        }
        
        @Deprecated("Use protocol.highlighterRegistrationHostModel or revise the extension scope instead", ReplaceWith("protocol.highlighterRegistrationHostModel"))
        @JvmStatic
        fun create(lifetime: Lifetime, protocol: IProtocol): HighlighterRegistrationHostModel  {
            // Registers the IdeRoot serializers on the protocol before the extension is built and
            // bound.
            IdeRoot.register(protocol.serializers)
            
            return HighlighterRegistrationHostModel()
            .apply {
                // The id comes from mixing the fixed name into RdId.Null, so any side using the
                // same name computes the same id; identify runs before bind, which attaches the
                // extension under that same name.
                identify(protocol.identity, RdId.Null.mix("HighlighterRegistrationHostModel"))
                bind(lifetime, protocol, "HighlighterRegistrationHostModel")
            }
        }
        
        
        
        
        
        
    }
    /**
     * Points at the companion, so the base class reaches registerSerializersCore and the constant
     * serializationHash through this instance.
     */
    override val serializersOwner: ISerializersOwner get() = HighlighterRegistrationHostModel
    override val serializationHash: Long get() = HighlighterRegistrationHostModel.serializationHash
    
    //fields
    val backendReady: IOptProperty<Boolean> get() = _backendReady
    /**
     * The no-argument constructor gives this property an AbstractPolymorphic serializer, so it can
     * hold any registered subtype of AbstractRegistryModel.
     */
    val registry: IOptProperty<AbstractRegistryModel> get() = _registry
    //initializer
    init {
        _backendReady.optimizeNested = true
    }
    
    init {
        // The names given here label the children when bound and match the labels used in print.
        bindableChildren.add("backendReady" to _backendReady)
        bindableChildren.add("registry" to _registry)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdOptionalProperty(FrameworkMarshallers.Bool),
        RdOptionalProperty(AbstractPolymorphic(AbstractRegistryModel))
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("HighlighterRegistrationHostModel (")
        printer.indent {
            // Each property prints itself, so an unset optional value appears however
            // RdOptionalProperty renders it.
            print("backendReady = "); _backendReady.print(printer); println()
            print("registry = "); _registry.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): HighlighterRegistrationHostModel   {
        // Each property is cloned with deepClonePolymorphic and handed to the primary constructor,
        // so the copy owns new property objects rather than sharing this instance's.
        return HighlighterRegistrationHostModel(
            _backendReady.deepClonePolymorphic(),
            _registry.deepClonePolymorphic()
        )
    }
}
