/*
 * Holds two nullable reactive properties of CustomLookupModel as an rd extension. The companion
 * registers the serializers the nested types need and keeps one nullable serializer that both
 * properties use. The no-arg constructor starts both values at null, and the init block adds each
 * property as a named bindable child. The print and deepClone methods walk the same two properties
 * in the same order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter

class LookupModel private constructor(
    private val _customLookup: RdProperty<CustomLookupModel?>,
    private val _clientLookup: RdProperty<CustomLookupModel?>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        /**
         * Registers the marshallers for the nested types this model carries, including the focus
         * degree enum's marshaller.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(FocusDegreeModel.marshaller)
            serializers.register(CustomLookupItemsModel)
            serializers.register(IndexRange)
            serializers.register(CustomLookupModel)
        }
        
        
        /**
         * A single nullable serializer shared by both properties made in the secondary
         * constructor, so either property can hold null.
         */
        private val __CustomLookupModelNullableSerializer = CustomLookupModel.nullable()
        
        const val serializationHash = -1709860150613781990L
        
    }
    /**
     * Point the base class at the companion for serializer registration and the hash.
     */
    override val serializersOwner: ISerializersOwner get() = LookupModel
    override val serializationHash: Long get() = LookupModel.serializationHash
    
    //fields
    val customLookup: IProperty<CustomLookupModel?> get() = _customLookup
    val clientLookup: IProperty<CustomLookupModel?> get() = _clientLookup
    //initializer
    init {
        // Each property is added under its own name string so that it is bound together with this
        // extension.
        bindableChildren.add("customLookup" to _customLookup)
        bindableChildren.add("clientLookup" to _clientLookup)
    }
    
    //secondary constructor
    internal constructor(
    ) : this(
        RdProperty(null, __CustomLookupModelNullableSerializer),
        RdProperty(null, __CustomLookupModelNullableSerializer)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("LookupModel (")
        printer.indent {
            print("customLookup = "); _customLookup.print(printer); println()
            print("clientLookup = "); _clientLookup.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): LookupModel   {
        // The copy is built through the private constructor from cloned properties, so it does not
        // share property objects with the original.
        return LookupModel(
            _customLookup.deepClonePolymorphic(),
            _clientLookup.deepClonePolymorphic()
        )
    }
}
