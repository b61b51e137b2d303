/*
 * Defines a protocol extension model that holds one optional Boolean, isNotificationVisible, and
 * attaches it to a protocol under a fixed name. create registers the IdeRoot serializers, gives
 * the new instance an id derived from the protocol identity and the class name, and then binds it
 * to the given lifetime. The init blocks run inside every constructor call and register the
 * property as the model's only bindable child, so identify and bind reach it. print and deepClone
 * walk that same property.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter

class CodeWithMeExternalSystemNotificationModel private constructor(
    private val _isNotificationVisible: RdOptionalProperty<Boolean>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Nothing is registered here because the only field uses the built-in Bool marshaller.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        /**
         * Every instance returns this companion value through its serializationHash override
         * below.
         */
        const val serializationHash = 5191722104624023577L
        
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        @JvmStatic
        @JvmName("internalCreateModel")
        internal fun createModel(lifetime: Lifetime, protocol: IProtocol): CodeWithMeExternalSystemNotificationModel  {
            // The suppression is needed because create is itself marked deprecated.
            @Suppress("DEPRECATION")
            return create(lifetime, protocol)
        }
        
        @Deprecated("Use protocol.codeWithMeExternalSystemNotificationModel or revise the extension scope instead", ReplaceWith("protocol.codeWithMeExternalSystemNotificationModel"))
        @JvmStatic
        fun create(lifetime: Lifetime, protocol: IProtocol): CodeWithMeExternalSystemNotificationModel  {
            // The IdeRoot serializers are registered on the protocol before the model is
            // identified or bound.
            IdeRoot.register(protocol.serializers)
            
            return CodeWithMeExternalSystemNotificationModel().apply {
                // The id comes from RdId.Null mixed with a fixed name, so it depends only on the
                // protocol identity and not on the call.
                identify(protocol.identity, RdId.Null.mix("CodeWithMeExternalSystemNotificationModel"))
                // Binding ties the model and its registered child property to the lifetime.
                bind(lifetime, protocol, "CodeWithMeExternalSystemNotificationModel")
            }
        }
    }
    override val serializersOwner: ISerializersOwner get() = CodeWithMeExternalSystemNotificationModel
    override val serializationHash: Long get() = CodeWithMeExternalSystemNotificationModel.serializationHash
    
    //fields
    val isNotificationVisible: IOptProperty<Boolean> get() = _isNotificationVisible
    //initializer
    init {
        // This is set inside init, so it already holds before create identifies or binds the
        // instance.
        _isNotificationVisible.optimizeNested = true
    }
    
    init {
        // Without this entry, identify and bind on the model would not reach the property.
        bindableChildren.add("isNotificationVisible" to _isNotificationVisible)
    }
    
    //constructor
    private constructor() : this(RdOptionalProperty(FrameworkMarshallers.Bool))
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CodeWithMeExternalSystemNotificationModel (")
        printer.indent {
            // The property prints its own current state inside the indented block.
            print("isNotificationVisible = "); _isNotificationVisible.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CodeWithMeExternalSystemNotificationModel  {
        // The clone goes through the primary constructor, so both init blocks run again on the
        // cloned property.
        return CodeWithMeExternalSystemNotificationModel(
            _isNotificationVisible.deepClonePolymorphic()
        )
    }
}
