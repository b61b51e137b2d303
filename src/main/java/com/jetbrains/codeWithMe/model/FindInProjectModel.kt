/*
 * Exposes the find-in-project extension of an rd protocol as a list of file masks, a nullable
 * session property and a navigation signal. The init block registers each of these as a named
 * bindable child, so they bind together with the model. create registers serializers, gives the
 * model an id derived from its fixed name and then binds it to the lifetime and protocol. The
 * companion registers the marshallers for the types this model carries.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter

class FindInProjectModel private constructor(
    private val _fileMasks: RdList<String>,
    private val _session: RdProperty<RdFindInProjectSession?>,
    private val _navigate: RdSignal<RdFindInProjectNavigation>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers the four marshallers for the types carried by this model's children, so values
         * of those types can be serialized through the protocol.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(RdFindInProjectUsage)
            serializers.register(RdFindInProjectModel)
            serializers.register(RdFindInProjectSession)
            serializers.register(RdFindInProjectNavigation)
        }
        
        
        /**
         * Returned by the instance serializationHash override, so the framework sees one constant
         * for every instance of this model.
         */
        const val serializationHash = 1129535574007921641L
        
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        internal fun createModel(lifetime: Lifetime, protocol: IProtocol): FindInProjectModel  {
            // Only forwards to create; the suppression silences the warning for calling a
            // deprecated function.
            @Suppress("DEPRECATION")
            return create(lifetime, protocol)
        }
        
        
        @JvmStatic
        @Deprecated("Use protocol.findInProjectModel or revise the extension scope instead", ReplaceWith("protocol.findInProjectModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): FindInProjectModel  {
            // IdeRoot registers its serializers into this protocol's serializer set before the
            // model is bound.
            IdeRoot.register(protocol.serializers)
            
            return FindInProjectModel().apply {
                // identify runs before bind, so the model has its id when it binds. Mixing
                // RdId.Null with the fixed name gives the same id on both sides for the same
                // protocol identity.
                identify(protocol.identity, RdId.Null.mix("FindInProjectModel"))
                bind(lifetime, protocol, "FindInProjectModel")
            }
        }
        
        
        /**
         * A single nullable wrapper is shared by every instance's session property, which starts
         * out null.
         */
        private val __RdFindInProjectSessionNullableSerializer = RdFindInProjectSession.nullable()
    }
    override val serializersOwner: ISerializersOwner
        get() = FindInProjectModel
    
    override val serializationHash: Long
        get() = FindInProjectModel.serializationHash
    
    //fields
    val fileMasks: IMutableViewableList<String> get() = _fileMasks
    /**
     * Stays null until a session is set.
     */
    val session: IProperty<RdFindInProjectSession?> get() = _session
    val navigate: ISignal<RdFindInProjectNavigation> get() = _navigate
    //private constructor
    private constructor(
    ) : this(
        RdList(FrameworkMarshallers.String),
        RdProperty(null, __RdFindInProjectSessionNullableSerializer),
        RdSignal(RdFindInProjectNavigation)
    )
    
    //primary constructor
    init {
        _fileMasks.optimizeNested = true
        
        // Each child name pairs with its entity, so children are bound under the model in this
        // order.
        bindableChildren.add("fileMasks" to _fileMasks)
        bindableChildren.add("session" to _session)
        bindableChildren.add("navigate" to _navigate)
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FindInProjectModel (")
        printer.indent {
            print("fileMasks = "); _fileMasks.print(printer); println()
            print("session = "); _session.print(printer); println()
            print("navigate = "); _navigate.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): FindInProjectModel   {
        // Each child is cloned and passed to the primary constructor, so the init block registers
        // the copies as children of the new model.
        return FindInProjectModel(
            _fileMasks.deepClonePolymorphic(),
            _session.deepClonePolymorphic(),
            _navigate.deepClonePolymorphic()
        )
    }
}
