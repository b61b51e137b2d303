/*
 * Creates a protocol extension whose only member is a signal carrying RdProblemsEvent values.
 * create registers the IdeRoot serializers, then gives the model a fixed identity built from its
 * name and binds it under the given lifetime; identify has to come before bind. The companion
 * registers the RdProblemsEvent serializer and holds the serialization hash that the instance
 * reports back.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

/**
 * #### Generated from [ProblemFileModel]
 */
class ProblemFileModel private constructor(
    private val _problemsEvent: com.jetbrains.rd.framework.impl.RdSignal<RdProblemsEvent>
) : com.jetbrains.rd.framework.base.RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        /**
         * Without this registration, the payloads that problemsEvent sends could not be serialized
         * or read.
         */
        override fun registerSerializersCore(serializers: com.jetbrains.rd.framework.ISerializers)  {
            serializers.register(com.jetbrains.codeWithMe.model.RdProblemsEvent)
        }
        
        /**
         * This only delegates to create, under a JVM name kept for Java callers.
         */
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): ProblemFileModel  {
            @Suppress("DEPRECATION")
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.problemFileModel or revise the extension scope instead", ReplaceWith("protocol.problemFileModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): ProblemFileModel  {
            // The IdeRoot serializers are registered on the protocol before the model is bound.
            IdeRoot.register(protocol.serializers)
            
            return ProblemFileModel().apply {
                // The id is mixed from RdId.Null and a constant name, so every peer computes the
                // same id without exchanging it.
                identify(protocol.identity, RdId.Null.mix("ProblemFileModel"))
                bind(lifetime, protocol, "ProblemFileModel")
            }
        }
        
        const val serializationHash = 4624026971399064905L
        
    }
    /**
     * Both overrides point back to the companion, so every instance shares one serializer owner
     * and one hash.
     */
    override val serializersOwner: ISerializersOwner get() = ProblemFileModel
    override val serializationHash: Long get() = ProblemFileModel.serializationHash
    
    //fields
    val problemsEvent: com.jetbrains.rd.util.reactive.ISignal<RdProblemsEvent> get() = _problemsEvent
    //initializer
    init {
        // Registered as a child, the signal binds when the model binds in create.
        bindableChildren.add("problemsEvent" to _problemsEvent)
    }
    //secondary constructor
    
    private constructor(
    ) : this(
        com.jetbrains.rd.framework.impl.RdSignal(com.jetbrains.codeWithMe.model.RdProblemsEvent)
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ProblemFileModel (")
        printer.indent {
            print("problemsEvent = "); _problemsEvent.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ProblemFileModel   {
        // The clone wraps a copy of the signal and has no identity until it is identified and
        // bound.
        return ProblemFileModel(
            _problemsEvent.deepClonePolymorphic()
        )
    }
}
