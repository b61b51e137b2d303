/*
 * Defines an rd extension that exposes one remote call, getElementRange, which takes
 * HyperlinkHighlightingArgs and answers with a nullable polymorphic
 * HyperlinkHighlightingResultBase. The companion registers the marshallers that the call's
 * payloads need and holds the hash that the extension reports. The primary constructor receives
 * the call and the init block adds it as a bindable child. The internal no-argument constructor
 * builds the call with the nullable polymorphic serializer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.string.PrettyPrinter

class HyperlinkHighlightingModel private constructor(
    private val _getElementRange: RdCall<HyperlinkHighlightingArgs, HyperlinkHighlightingResultBase?>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers both concrete result types and HyperlinkHighlightingResultBase_Unknown, so the
         * polymorphic serializer used by the call finds a marshaller for each.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(BrowseMode.marshaller)
            serializers.register(HyperlinkHighlightingArgs)
            serializers.register(HyperlinkHighlightingDumpModeResult)
            serializers.register(HyperlinkHighlightingResult)
            serializers.register(HyperlinkHighlightingResultBase_Unknown)
        }
        
        
        
        /**
         * Wrapping the base type's polymorphic serializer in nullable lets the call answer with
         * null.
         */
        private val __HyperlinkHighlightingResultBaseNullableSerializer = AbstractPolymorphic(HyperlinkHighlightingResultBase).nullable()
        /**
         * Returned by the serializationHash override below, so every instance reports this exact
         * value.
         */
        const val serializationHash = 3743574218414949522L
        
    }
    override val serializersOwner: ISerializersOwner get() = HyperlinkHighlightingModel
    override val serializationHash: Long get() = HyperlinkHighlightingModel.serializationHash
    
    //fields
    val getElementRange: RdCall<HyperlinkHighlightingArgs, HyperlinkHighlightingResultBase?> get() = _getElementRange
    //initializer
    init {
        // Adding the call to bindableChildren under its name ties the call's binding to this
        // extension's binding.
        bindableChildren.add("getElementRange" to _getElementRange)
    }
    
    //secondary constructor
    internal constructor(
    ) : this(
        RdCall(HyperlinkHighlightingArgs, __HyperlinkHighlightingResultBaseNullableSerializer)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("HyperlinkHighlightingModel (")
        printer.indent {
            print("getElementRange = "); _getElementRange.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): HyperlinkHighlightingModel   {
        // deepClonePolymorphic copies the call, so the new model gets its own call instance.
        return HyperlinkHighlightingModel(
            _getElementRange.deepClonePolymorphic()
        )
    }
}
