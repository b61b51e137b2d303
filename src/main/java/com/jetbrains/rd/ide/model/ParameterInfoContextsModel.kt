/*
 * Binds an immutable initial ParameterInfoContext and a reactive optional context property into
 * one rd bindable model. The public constructor creates an empty RdOptionalProperty and registers
 * it as the bindable child "context", so it binds together with the model, while the marshaller's
 * read rebuilds the model with the id the peer sent. Both read and write install a serialization
 * context rooted at this model under the "ParameterInfoInternScope" intern scope.
 * serializationContext throws until one of them has run, so the model must be marshalled before
 * anything asks for that context.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.withInternRootsHere
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ParameterInfoContextsModel private constructor(
    val initialContext: ParameterInfoContext,
    private val _context: RdOptionalProperty<ParameterInfoContext>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<ParameterInfoContextsModel> {
        override val _type: KClass<ParameterInfoContextsModel> = ParameterInfoContextsModel::class
        
        /**
         * Reads in the same order write uses: rd id, then the initial context, then the property
         * state. withId gives the new instance the peer's id, so both sides refer to the same
         * entity.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ParameterInfoContextsModel  {
            val _id = RdId.read(buffer)
            val initialContext = ParameterInfoContext.read(ctx, buffer)
            val _context = RdOptionalProperty.read(ctx, buffer, ParameterInfoContext)
            return ParameterInfoContextsModel(initialContext, _context).withId(_id).apply {
                // Roots interning at this model on the receiving side, which also satisfies the
                // serializationContext getter.
                mySerializationContext = ctx.withInternRootsHere(this, "ParameterInfoInternScope")
            }
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ParameterInfoContextsModel)  {
            value.rdid.write(buffer)
            ParameterInfoContext.write(ctx, buffer, value.initialContext)
            RdOptionalProperty.write(ctx, buffer, value._context)
            // Write also sets the context on the outgoing instance, so the local object gets a
            // context rooted at itself just as the peer's copy does in read.
            value.mySerializationContext = ctx.withInternRootsHere(value, "ParameterInfoInternScope")
        }
        
        
    }
    //fields
    val context: IOptProperty<ParameterInfoContext> get() = _context
    //initializer
    init {
        _context.optimizeNested = true
    }
    
    init {
        // Registering the property under "context" makes it bind and unbind together with this
        // model.
        bindableChildren.add("context" to _context)
    }
    //secondary constructor
    constructor(initialContext: ParameterInfoContext) : this(
        initialContext,
        RdOptionalProperty<ParameterInfoContext>(ParameterInfoContext)
    )
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("ParameterInfoContextsModel (")
        printer.indent {
            print("initialContext = "); initialContext.print(printer); println()
            print("context = "); _context.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ParameterInfoContextsModel   {
        // initialContext is passed on as the same reference, while the property is copied through
        // deepClonePolymorphic.
        return ParameterInfoContextsModel(
            initialContext,
            _context.deepClonePolymorphic()
        )
    }
    //contexts
    
    private var mySerializationContext: SerializationCtx? = null
    /**
     * Throws IllegalStateException, naming the model's location, while mySerializationContext is
     * still null, which is the case for a model built with the public constructor until it has
     * been written.
     */
    override val serializationContext: SerializationCtx
        get() = mySerializationContext ?: throw IllegalStateException("Attempting to get serialization context too soon for $location")
}
