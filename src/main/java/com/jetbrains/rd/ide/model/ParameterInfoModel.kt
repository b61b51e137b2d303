/*
 * Adds a parameter-info extension to the RD protocol model. It holds one reactive property, a
 * nullable ParameterInfoContextsModel. The companion registers serializers for every type that can
 * travel through that property. The property is listed as a bindable child, so it binds when the
 * extension binds. deepClone copies the property into a new, unbound instance.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter

class ParameterInfoModel private constructor(
    private val _parameterInfo: RdProperty<ParameterInfoContextsModel?>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * These registrations must be in place before a polymorphic value of these types is read
         * or written. The _Unknown entry gives a fallback for signature item types this side does
         * not know.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(SignatureItem)
            serializers.register(RichTextRawSignatureItem)
            serializers.register(HtmlRawSignatureItem)
            serializers.register(ParameterInfoContext)
            serializers.register(ParameterInfoContextsModel)
            serializers.register(Range)
            serializers.register(SignatureItemModel_Unknown)
        }
        
        
        
        
        /**
         * Lets the property carry null in both directions. The secondary constructor depends on
         * it, and it lives in the companion, so it exists before any instance is built.
         */
        private val __ParameterInfoContextsModelNullableSerializer = ParameterInfoContextsModel.nullable()
        
        /**
         * Returned through the serializationHash override below, so each instance reports this
         * companion constant.
         */
        const val serializationHash = -2244571491564689921L
        
    }
    override val serializersOwner: ISerializersOwner get() = ParameterInfoModel
    override val serializationHash: Long get() = ParameterInfoModel.serializationHash
    
    //fields
    val parameterInfo: IProperty<ParameterInfoContextsModel?> get() = _parameterInfo
    //initializer
    init {
        // The key "parameterInfo" is the name under which the property is bound as a child of this
        // extension.
        bindableChildren.add("parameterInfo" to _parameterInfo)
    }
    
    //secondary constructor
    constructor(
    ) : this(
        RdProperty<ParameterInfoContextsModel?>(null, ParameterInfoModel.__ParameterInfoContextsModelNullableSerializer)
    )
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("ParameterInfoModel (")
        printer.indent {
            // Delegates to the property's own printer, so the current value, or null, appears
            // nested under this header.
            print("parameterInfo = "); _parameterInfo.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ParameterInfoModel   {
        return ParameterInfoModel(
            _parameterInfo.deepClonePolymorphic()
        )
    }
}
