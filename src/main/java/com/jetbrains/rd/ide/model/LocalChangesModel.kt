/*
 * Holds the shared state for local changes windows as a protocol extension: a synchronized list of
 * window models and an optional availability flag. The private no-argument constructor creates
 * both reactive children, and the init blocks register them as bindable children. create then
 * identifies the whole model and binds it to a protocol under a fixed name. The companion
 * registers marshallers for the nested types so their values can be decoded when they cross the
 * wire. The serialization hash lets both sides check that they agree on the schema.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.ReplaceWith
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

class LocalChangesModel private constructor(
    private val _windows: RdList<LocalChangesWindowModel>,
    private val _isAvailable: RdOptionalProperty<Boolean>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        /**
         * Each register call makes that type's marshaller known to the protocol's serializers, so
         * values of these types can be read and written by the children.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(RdLocalChangesItem)
            serializers.register(LocalChangesTreeModel)
            serializers.register(LocalChangesWindowModel)
            serializers.register(LocalChangesTimestampModel)
        }
        
        
        const val serializationHash = -1295345141877518081L
        
        @Suppress("DEPRECATION", "UNUSED")
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        internal fun createModel(lifetime: Lifetime, protocol: IProtocol): LocalChangesModel  {
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.localChangesModel or revise the extension scope instead", ReplaceWith("protocol.localChangesModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): LocalChangesModel  {
            // IdeRoot's registration runs before identify and bind, so the serializers are in
            // place before the model starts exchanging values.
            IdeRoot.register(protocol.serializers)
            
            return LocalChangesModel().apply {
                // The id comes from mixing the constant name into the null id, so both peers
                // derive the same id for this extension.
                identify(protocol.identity, RdId.Null.mix("LocalChangesModel"))
                bind(lifetime, protocol, "LocalChangesModel")
            }
        }
        
        
    }
    override val serializersOwner: ISerializersOwner get() = LocalChangesModel
    override val serializationHash: Long get() = LocalChangesModel.serializationHash
    
    //fields
    val windows: IMutableViewableList<LocalChangesWindowModel> get() = _windows
    val isAvailable: IOptProperty<Boolean> get() = _isAvailable
    //initializer
    init {
        _isAvailable.optimizeNested = true
    }
    
    init {
        // Children added here are bound along with this model, each under the given name, which is
        // also the label the pretty printer uses.
        bindableChildren.add("windows" to _windows)
        bindableChildren.add("isAvailable" to _isAvailable)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdList(LocalChangesWindowModel),
        RdOptionalProperty(FrameworkMarshallers.Bool)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("LocalChangesModel (")
        printer.indent {
            print("windows = "); _windows.print(printer); println()
            print("isAvailable = "); _isAvailable.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): LocalChangesModel   {
        // Copies both children through deepClonePolymorphic and wraps them in a new instance
        // through the primary constructor, so the init blocks register the copies as children
        // again.
        return LocalChangesModel(
            _windows.deepClonePolymorphic(),
            _isAvailable.deepClonePolymorphic()
        )
    }
}
