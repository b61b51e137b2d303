/*
 * Holds five optional integer properties, one for each UI context kind, and attaches them to an rd
 * protocol as an extension. create registers serializers, identifies the model and binds it
 * together with its properties as named children; the init blocks prepare those children in every
 * constructed instance. Callers read and change values through the public IOptProperty views,
 * while print and deepClone walk the same five properties in the same order.
 */
package com.jetbrains.ide.model.uicontext

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.Deprecated
import kotlin.ReplaceWith
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

/**
 * Private, so instances come only from the no-argument constructor below or from deepClone, which
 * pass in the five properties.
 */
class UiContextModel private constructor(
    private val _caret: RdOptionalProperty<Int>,
    private val _selection: RdOptionalProperty<Int>,
    private val _focus: RdOptionalProperty<Int>,
    private val _textControl: RdOptionalProperty<Int>,
    private val _document: RdOptionalProperty<Int>
) : RdExtBase() {
    
    companion object : ISerializersOwner {
        
        /**
         * ContextPair is registered through its companion object, which is its IMarshaller;
         * ContextKey is registered through the marshaller held in its companion.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(com.jetbrains.ide.model.uicontext.ContextKey.marshaller)
            serializers.register(com.jetbrains.ide.model.uicontext.ContextPair)
        }
        
        
        
        
        
        const val serializationHash = -8227276819003039081L
        
        /**
         * A deprecated alias that only forwards to create.
         */
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        @JvmStatic
        @JvmName("internalCreateModel")
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): UiContextModel  {
            return create(lifetime, protocol)
        }
        
        @Deprecated("Use protocol.uiContextModel or revise the extension scope instead", ReplaceWith("protocol.uiContextModel"))
        @JvmStatic
        fun create(lifetime: Lifetime, protocol: IProtocol): UiContextModel  {
            // Serializers are registered before the model is identified and bound; the id mixes
            // the name UiContextModel into RdId.Null, and bind uses that same name.
            com.jetbrains.rd.ide.model.IdeRoot.register(protocol.serializers)
            
            return UiContextModel().apply {
                identify(protocol.identity, RdId.Null.mix("UiContextModel"))
                bind(lifetime, protocol, "UiContextModel")
            }
        }
        
        
        
    }
    override val serializersOwner: ISerializersOwner get() = UiContextModel
    override val serializationHash: Long get() = UiContextModel.serializationHash
    
    /**
     * These views expose the private properties as IOptProperty, which may hold no value until one
     * is set.
     */
    val caret: IOptProperty<Int> get() = _caret
    val selection: IOptProperty<Int> get() = _selection
    val focus: IOptProperty<Int> get() = _focus
    val textControl: IOptProperty<Int> get() = _textControl
    val document: IOptProperty<Int> get() = _document
    init {
        _caret.optimizeNested = true
        _selection.optimizeNested = true
        _focus.optimizeNested = true
        _textControl.optimizeNested = true
        _document.optimizeNested = true
    }
    
    init {
        // Each property is added under its own name so that binding the model also binds it; a new
        // property must be listed here too.
        bindableChildren.add("caret" to _caret)
        bindableChildren.add("selection" to _selection)
        bindableChildren.add("focus" to _focus)
        bindableChildren.add("textControl" to _textControl)
        bindableChildren.add("document" to _document)
    }
    /**
     * Builds each property with the Int marshaller and no initial value.
     */
    private constructor(): this(
        RdOptionalProperty(FrameworkMarshallers.Int),
        RdOptionalProperty(FrameworkMarshallers.Int),
        RdOptionalProperty(FrameworkMarshallers.Int),
        RdOptionalProperty(FrameworkMarshallers.Int),
        RdOptionalProperty(FrameworkMarshallers.Int)
    )
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("UiContextModel (")
        printer.indent {
            print("caret = "); _caret.print(printer); println()
            print("selection = "); _selection.print(printer); println()
            print("focus = "); _focus.print(printer); println()
            print("textControl = "); _textControl.print(printer); println()
            print("document = "); _document.print(printer); println()
        }
        printer.print(")")
    }
    override fun deepClone(): UiContextModel   {
        // The copy goes through the primary constructor, so both init blocks run again and the
        // clone's properties are flagged and registered as children.
        return UiContextModel(
            _caret.deepClonePolymorphic(),
            _selection.deepClonePolymorphic(),
            _focus.deepClonePolymorphic(),
            _textControl.deepClonePolymorphic(),
            _document.deepClonePolymorphic()
        )
    }
}
