/*
 * Declares a protocol extension with two endpoints over TypeData: emulateType, a call answered
 * with a Boolean, and readonlyType, a signal with no reply. The companion registers TypeData's
 * marshaller and supplies the constant returned by serializationHash. The init block adds both
 * endpoints as named bindable children, so they are handled together with the model. deepClone
 * rebuilds the model through the private constructor from polymorphic clones of both endpoints.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter

class TypingAssistModel private constructor(
    private val _emulateType: RdCall<TypeData, Boolean>,
    private val _readonlyType: RdSignal<TypeData>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        override fun registerSerializersCore(serializers: ISerializers)  {
            // Registers TypeData's marshaller with the protocol's serializer set so both endpoints
            // can carry it.
            serializers.register(TypeData)
        }
        
        
        /**
         * Exposed to the framework through the serializationHash override below.
         */
        const val serializationHash = -2674874296333110611L
        
    }
    override val serializersOwner: ISerializersOwner get() = TypingAssistModel
    override val serializationHash get() = TypingAssistModel.serializationHash
    
    //fields
    val emulateType: RdCall<TypeData, Boolean> get() = _emulateType
    val readonlyType: ISignal<TypeData> get() = _readonlyType
    //initializer
    init {
        // Each endpoint is added under a fixed name; any endpoint that is not added here is not
        // bound along with the model.
        bindableChildren.add("emulateType" to _emulateType)
        bindableChildren.add("readonlyType" to _readonlyType)
    }
    
    //secondary constructor
    internal constructor(
    ) : this(
        RdCall(TypeData, FrameworkMarshallers.Bool),
        RdSignal(TypeData)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("TypingAssistModel (")
        printer.indent {
            print("emulateType = "); _emulateType.print(printer); println()
            print("readonlyType = "); _readonlyType.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): TypingAssistModel   {
        // Each endpoint is cloned on its own, so the copy shares no endpoint objects with this
        // model.
        return TypingAssistModel(
            _emulateType.deepClonePolymorphic(),
            _readonlyType.deepClonePolymorphic()
        )
    }
}
