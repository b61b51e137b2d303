/*
 * Pairs a set of completion parameters with a session model in one bindable object, so both are
 * bound and serialized together. The public constructor creates a fresh, empty
 * CompletionSessionModel for the given parameters, while the companion's read rebuilds both parts
 * from the buffer after the id. Write and read handle id, parameters and session in the same
 * order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * read, deepClone and the one-argument constructor are the only callers of this private
 * constructor shown.
 */
class CompletionTuple private constructor(
    val parameters: CompletionParameters,
    val session: CompletionSessionModel
) : RdBindableBase() {
    //initializer
    init {
        // Registering both parts as children means binding the tuple also binds the parameters and
        // the session.
        bindableChildren.add("parameters" to parameters)
        bindableChildren.add("session" to session)
    }
    
    //secondary constructor
    constructor(
        parameters: CompletionParameters
    ) : this(
        parameters,
        CompletionSessionModel()
    )
    
    //companion
    
    companion object : IMarshaller<CompletionTuple> {
        override val _type: KClass<CompletionTuple> = CompletionTuple::class
        
        // withId returns the base type, so the result is cast back to CompletionTuple.
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CompletionTuple  {
            val _id = RdId.read(buffer)
            // Parameters are read before the session, matching the order in write.
            val parameters = CompletionParameters.read(ctx, buffer)
            val session = CompletionSessionModel.read(ctx, buffer)
            return CompletionTuple(parameters, session).withId(_id) as CompletionTuple
        }
        
        // Writes the id, then the parameters, then the session, as read expects.
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CompletionTuple)  {
            value.rdid.write(buffer)
            CompletionParameters.write(ctx, buffer, value.parameters)
            CompletionSessionModel.write(ctx, buffer, value.session)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CompletionTuple (")
        printer.indent {
            print("parameters = "); parameters.print(printer); println()
            print("session = "); session.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CompletionTuple  {
        // The copy is built without withId, so it does not take this tuple's id.
        return CompletionTuple(parameters.deepClonePolymorphic(), session.deepClonePolymorphic())
    }
}
