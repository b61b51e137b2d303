/*
 * Declares an rd extension model that holds one signal carrying tooltip link navigation requests.
 * The companion registers the request serializer. The init block lists the signal among the
 * bindable children under its name, and outside code sees the signal only through a read-only
 * ISignal view. The internal constructor builds a fresh signal with the request companion as its
 * value serializer, and deepClone copies that signal into a new model.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter

class NavigationModel private constructor(
    private val _tooltipLinkClicked: RdSignal<TooltipLinkNavigationRequest>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        override fun registerSerializersCore(serializers: ISerializers)  {
            // Registering the request marshaller lets values sent on the signal be serialized by
            // the context's serializers.
            serializers.register(TooltipLinkNavigationRequest.Companion)
        }
        
        
        
        const val serializationHash = -5653295559423834393L
        
    }
    override val serializersOwner: ISerializersOwner get() = NavigationModel
    override val serializationHash: Long get() = NavigationModel.serializationHash
    
    //fields
    val tooltipLinkClicked: ISignal<TooltipLinkNavigationRequest> get() = _tooltipLinkClicked
    //initializer
    init {
        // The pair's string is the name under which the signal is listed among the model's
        // bindable children.
        bindableChildren.add("tooltipLinkClicked" to _tooltipLinkClicked)
    }
    
    //secondary constructor
    internal constructor(
    ) : this(
        RdSignal<TooltipLinkNavigationRequest>(TooltipLinkNavigationRequest)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("NavigationModel (")
        printer.indent {
            print("tooltipLinkClicked = "); _tooltipLinkClicked.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): NavigationModel   {
        // The clone gets its own signal copy from deepClonePolymorphic instead of sharing the
        // original signal.
        return NavigationModel(
            _tooltipLinkClicked.deepClonePolymorphic()
        )
    }
}
