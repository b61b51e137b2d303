/*
 * Declares a protocol extension model holding one nullable, reactive session property for an
 * implementations view. The companion registers the serializers for the session, element and
 * navigate-to types. The private constructor takes a ready property, and the public no-argument
 * constructor builds one that starts at null. Printing and deep cloning both go through that
 * single property.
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

class ShowImplementationsModel private constructor(
    private val _session: RdProperty<ImplementationViewSessionModel?>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers the three model types with the given serializers so that values of these types
         * can be written and read.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(ImplementationViewElementModel)
            serializers.register(ImplementationViewSessionModel)
            serializers.register(ImplementationViewNavigateToModel)
        }
        
        /**
         * The nullable wrapper lets the session property hold null, which is the initial value set
         * by the no-argument constructor.
         */
        private val __ImplementationViewSessionModelNullableSerializer =  ImplementationViewSessionModel.nullable()
        const val serializationHash = -6875624344300598262L
        
    }
    override val serializersOwner: ISerializersOwner get() = ShowImplementationsModel
    override val serializationHash: Long get() = ShowImplementationsModel.serializationHash
    
    //fields
    val session: IProperty<ImplementationViewSessionModel?> get() = _session
    //initializer
    init {
        // Adding the property under the key "session" makes it a bindable child, so it is bound
        // along with this extension.
        bindableChildren.add("session" to _session)
    }
    
    //secondary constructor
    constructor(
    ) : this(
        RdProperty<ImplementationViewSessionModel?>(null, __ImplementationViewSessionModelNullableSerializer)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ShowImplementationsModel (")
        printer.indent {
            // Output is nested, as in "session = " followed by the property's own printed form,
            // all inside the indented block.
            print("session = "); _session.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ShowImplementationsModel   {
        // The copy gets a polymorphic deep clone of the property rather than sharing the same
        // property instance.
        return ShowImplementationsModel(
            _session.deepClonePolymorphic()
        )
    }
}
