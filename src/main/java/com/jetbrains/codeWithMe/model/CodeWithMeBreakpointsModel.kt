/*
 * Holds a shared model of breakpoint types and breakpoints, each a reactive map from string keys
 * to polymorphic values, together with a remote call that takes CanPutAtArgs and returns a list of
 * strings. The create method registers IdeRoot's serializers, builds the model through the private
 * no-argument constructor, gives it an id derived from its fixed name, and binds it to the
 * lifetime and protocol. The init block registers all three members as bindable children, so
 * binding the model also binds them. The companion registers marshallers for the concrete
 * subtypes, the call argument, the suspend policy and both _Unknown variants.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.string.PrettyPrinter

import kotlin.ReplaceWith
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

class CodeWithMeBreakpointsModel private constructor(
    private val _breakpointTypes: RdMap<String, BreakpointTypeModelBase>,
    private val _breakpoints: RdMap<String, CWMBreakpointModelBase>,
    private val _getCanPutAtTypes: RdCall<CanPutAtArgs, List<String>>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers each concrete breakpoint and breakpoint-type class, the call argument, the
         * suspend policy enum marshaller and the _Unknown variant of both base types; polymorphic
         * values in the two maps can only be marshalled for types registered here.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(CustomBreakpointTypeModel)
            serializers.register(LineBreakpointTypeModel)
            serializers.register(CWMLineBreakpointModel)
            serializers.register(CanPutAtArgs)
            serializers.register(BreakpointSuspendPolicy.marshaller)
            serializers.register(BreakpointTypeModelBase_Unknown)
            serializers.register(CWMBreakpointModelBase_Unknown)
        }
        
        
        /**
         * Only forwards to create; the JvmName annotation fixes the name this method has on the
         * JVM.
         */
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): CodeWithMeBreakpointsModel  {
            @Suppress("DEPRECATION")
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.codeWithMeBreakpointsModel or revise the extension scope instead", ReplaceWith("protocol.codeWithMeBreakpointsModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): CodeWithMeBreakpointsModel  {
            // IdeRoot's serializers are added to the protocol's serializer set before the model is
            // bound.
            IdeRoot.register(protocol.serializers)
            
            return CodeWithMeBreakpointsModel().apply {
                // The id is mixed from RdId.Null and the fixed model name rather than allocated,
                // so it comes out the same every time the model is created.
                identify(protocol.identity, RdId.Null.mix("CodeWithMeBreakpointsModel"))
                bind(lifetime, protocol, "CodeWithMeBreakpointsModel")
            }
        }
        
        /**
         * Built once from the String marshaller and reused as the result marshaller of
         * getCanPutAtTypes.
         */
        private val stringListSerializer = FrameworkMarshallers.String.list()
        
        /**
         * Returned by the instance-level serializationHash override below.
         */
        const val serializationHash = 3194572714953551031L
        
    }
    /**
     * Both overrides point to the companion, so every instance shares one serializer owner and one
     * hash.
     */
    override val serializersOwner: ISerializersOwner get() = CodeWithMeBreakpointsModel
    override val serializationHash: Long get() = CodeWithMeBreakpointsModel.serializationHash
    
    //fields
    val breakpointTypes: IMutableViewableMap<String, BreakpointTypeModelBase> get() = _breakpointTypes
    /**
     * The public properties return the same objects typed as interfaces, so callers can edit
     * entries or start calls but cannot swap the underlying map or call.
     */
    val breakpoints: IMutableViewableMap<String, CWMBreakpointModelBase> get() = _breakpoints
    val getCanPutAtTypes: RdCall<CanPutAtArgs, List<String>> get() = _getCanPutAtTypes
    //initializer
    init {
        // The string paired with each member is the name it is bound under; a member left out of
        // this list would not be bound along with the model.
        bindableChildren.add("breakpointTypes" to _breakpointTypes)
        bindableChildren.add("breakpoints" to _breakpoints)
        bindableChildren.add("getCanPutAtTypes" to _getCanPutAtTypes)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdMap(FrameworkMarshallers.String, AbstractPolymorphic(BreakpointTypeModelBase)),
        RdMap(FrameworkMarshallers.String, AbstractPolymorphic(CWMBreakpointModelBase)),
        RdCall(CanPutAtArgs, stringListSerializer)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CodeWithMeBreakpointsModel (")
        printer.indent {
            print("breakpointTypes = "); _breakpointTypes.print(printer); println()
            print("breakpoints = "); _breakpoints.print(printer); println()
            print("getCanPutAtTypes = "); _getCanPutAtTypes.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CodeWithMeBreakpointsModel   {
        // The copy is built from polymorphic deep copies of the three members and is not bound or
        // identified until create-style setup is done on it.
        return CodeWithMeBreakpointsModel(
            _breakpointTypes.deepClonePolymorphic(),
            _breakpoints.deepClonePolymorphic(),
            _getCanPutAtTypes.deepClonePolymorphic()
        )
    }
}
