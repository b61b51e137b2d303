/*
 * Exposes one optional boolean, telephonyEnabled, as a reactive extension bound to an rd protocol.
 * The companion creates the model, gives it a fixed id and binds it under a fixed name. The init
 * blocks mark the property and register it as a bindable child, so binding the model also binds
 * the property. Printing and deep cloning walk the same single child.
 */
package com.jetbrains.codeWithMe.model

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

class TelephonyModel private constructor(
    private val _telephonyEnabled: RdOptionalProperty<Boolean>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Nothing is registered here because the only child uses the built-in Bool marshaller.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        const val serializationHash = 29744332807773039L
        
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        internal fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): TelephonyModel  {
            // Delegates to create, which is itself deprecated, so the warning is suppressed at
            // this call.
            @Suppress("DEPRECATION")
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.telephonyModel or revise the extension scope instead", ReplaceWith("protocol.telephonyModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): TelephonyModel  {
            // Registers IdeRoot's serializers into this protocol before the new model is
            // identified and bound.
            IdeRoot.register(protocol.serializers)
            
            return TelephonyModel().apply {
                // Identify must run before bind. The id depends only on the constant name, so
                // every call produces the same id.
                identify(protocol.identity, RdId.Null.mix("TelephonyModel"))
                bind(lifetime, protocol, "TelephonyModel")
            }
        }
        
        
    }
    override val serializersOwner: ISerializersOwner get() = TelephonyModel
    override val serializationHash: Long get() = TelephonyModel.serializationHash
    
    //fields
    val telephonyEnabled: IOptProperty<Boolean> get() = _telephonyEnabled
    //initializer
    init {
        // This runs inside the constructor, so the flag is already set when create later binds the
        // model.
        _telephonyEnabled.optimizeNested = true
    }
    
    init {
        // The model binds the children held in this list, and each child is paired with the name
        // used for it when binding.
        bindableChildren.add("telephonyEnabled" to _telephonyEnabled)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdOptionalProperty(FrameworkMarshallers.Bool)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("TelephonyModel (")
        printer.indent {
            print("telephonyEnabled = "); _telephonyEnabled.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): TelephonyModel   {
        // The clone is built through the primary constructor, so both init blocks run again on it.
        // This method does not identify or bind the result.
        return TelephonyModel(
            _telephonyEnabled.deepClonePolymorphic()
        )
    }
}
