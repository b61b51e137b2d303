/*
 * Defines an rd protocol extension that carries a single signal of TooltipDescriptor values.
 * create registers the IdeRoot serializers and builds the model with a fresh signal. It then gives
 * the model an id mixed from its fixed name and binds it to the given lifetime and protocol, in
 * that order. The signal is registered as the bindable child "message", so binding the model also
 * reaches the signal. The companion registers the TooltipType and TooltipDescriptor serializers
 * and holds the serialization hash the model reports.
 */
package com.jetbrains.ide.model.tooltips

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter

class TooltipsModel private constructor(
    private val _message: RdSignal<TooltipDescriptor>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        /**
         * Both marshallers must be registered so that signal payloads of these types can be
         * written and read.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(TooltipType.marshaller)
            serializers.register(TooltipDescriptor)
        }
        
        
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        @JvmName("internalCreateModel")
        @JvmStatic
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): TooltipsModel  {
            @Suppress("DEPRECATION")
            return create(lifetime, protocol)
            }
        
        @Deprecated("Use protocol.tooltipsModel or revise the extension scope instead", ReplaceWith("protocol.tooltipsModel"))
        @JvmStatic
        fun create(lifetime: Lifetime, protocol: IProtocol): TooltipsModel  {
            IdeRoot.register(protocol.serializers)
            
            return TooltipsModel().apply {
                // The id comes only from RdId.Null and the constant name, so every create call on
                // a protocol with the same identity scheme yields the same id.
                identify(protocol.identity, RdId.Null.mix("TooltipsModel"))
                bind(lifetime, protocol, "TooltipsModel")
            }
        }
        
        
        const val serializationHash = 1996738373844745671L
        
    }
    override val serializersOwner: ISerializersOwner get() = TooltipsModel
    override val serializationHash: Long get() = TooltipsModel.serializationHash
    
    //fields
    val message: ISignal<TooltipDescriptor> get() = _message
    //initializer
    init {
        // Adding the signal as a named child lets identify and bind on the model cascade to it.
        bindableChildren.add("message" to _message)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdSignal<TooltipDescriptor>(TooltipDescriptor)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("TooltipsModel (")
        printer.indent {
            print("message = "); _message.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): TooltipsModel   {
        // The clone gets its own polymorphic deep copy of the signal instead of sharing this
        // model's signal.
        return TooltipsModel(
            _message.deepClonePolymorphic()
        )
    }
}
