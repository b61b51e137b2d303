/*
 * Defines a protocol extension that holds one optional property, showMessage, whose values are
 * HtmlMessage instances. create registers the IdeRoot serializers, builds the model, gives it an
 * id and binds it to a protocol under the fixed name. registerSerializersCore teaches the
 * serializers the two types the property carries. The init block makes the property a bindable
 * child, so binding the model also binds showMessage.
 */
package com.jetbrains.codeWithMe.model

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

class HtmlMessageModel private constructor(
    private val _showMessage: RdOptionalProperty<HtmlMessage>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers the place marshaller and the HtmlMessage marshaller, so values sent through
         * showMessage can be encoded and decoded.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(HtmlMessagePlace.marshaller)
            serializers.register(HtmlMessage)
        }
        
        
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): HtmlMessageModel  {
            @Suppress("DEPRECATION")
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.htmlMessageModel or revise the extension scope instead", ReplaceWith("protocol.htmlMessageModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): HtmlMessageModel  {
            // Registers the IdeRoot serializers on this protocol before the model is identified
            // and bound.
            IdeRoot.register(protocol.serializers)
            
            return HtmlMessageModel().apply {
                // The id comes from mixing the constant name into RdId.Null under the protocol's
                // identity, so both peers that use the same name get matching ids; this must
                // happen before bind.
                identify(protocol.identity, RdId.Null.mix("HtmlMessageModel"))
                bind(lifetime, protocol, "HtmlMessageModel")
            }
        }
        
        
        const val serializationHash = 6473042197461246286L
        
    }
    /**
     * Both overrides point back to the companion, so this model's serializers and hash are defined
     * in a single place.
     */
    override val serializersOwner: ISerializersOwner get() = HtmlMessageModel
    override val serializationHash: Long get() = HtmlMessageModel.serializationHash
    //fields
    val showMessage: IOptProperty<HtmlMessage> get() = _showMessage
    //initializer
    init {
        // Without this entry, bind would skip the property and showMessage would never connect to
        // the protocol.
        bindableChildren.add("showMessage" to _showMessage)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdOptionalProperty<HtmlMessage>(HtmlMessage)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("HtmlMessageModel (")
        printer.indent {
            print("showMessage = "); _showMessage.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): HtmlMessageModel   {
        // Clones the property with deepClonePolymorphic instead of sharing the same instance
        // between two models.
        return HtmlMessageModel(
            _showMessage.deepClonePolymorphic()
        )
    }
}
