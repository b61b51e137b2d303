/*
 * Defines a protocol extension with a string-keyed map of user focus entries and two optional
 * properties, for host modality and the connection. The companion registers serializers for the
 * value types, two of them through marshaller objects. The public no-arg constructor creates each
 * member, and init adds all three as bindable children under their names.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * Members arrive through the private constructor in this order, used by both the no-arg
 * constructor and `deepClone`.
 */
class CodeWithMeSolutionExtModel private constructor(
    private val _otherUsersFocusLocations: RdMap<String, CodeWithMeUserFocus>,
    private val _hostUnderModality: RdOptionalProperty<HostModality>,
    private val _connection: RdOptionalProperty<ConnectionModel>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers the nested types; `GuestTerminationReason` and `CWMSessionStatus` are added
         * through their `marshaller` objects instead of directly.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
        	serializers.register(CodeWithMeUserFocus)
        	serializers.register(HostModality)
        	serializers.register(ConnectionModel)
        	serializers.register(GuestTerminationReason.marshaller)
        	serializers.register(CWMSessionStatus.marshaller)
        	serializers.register(RemoteCaretData)
        	serializers.register(RemoteCaretHighlighterModel)
        	serializers.register(SyntaxHighlighterModel)
        	serializers.register(Terminated)
        }
        
        
        
        
        /**
         * The constant that the `serializationHash` override below returns.
         */
        const val serializationHash = -3451315846398558249L
        
    }
    override val serializersOwner: ISerializersOwner get() = CodeWithMeSolutionExtModel
    override val serializationHash: Long get() = CodeWithMeSolutionExtModel.serializationHash
    
    //fields
    
    
    val otherUsersFocusLocations: IMutableViewableMap<String, CodeWithMeUserFocus> get() {
            
            return _otherUsersFocusLocations
        }
    
    
    
    
    val hostUnderModality: IOptProperty<HostModality> get() {
            
            return _hostUnderModality
        }
    
    
    
    
    val connection: IOptProperty<ConnectionModel> get() {
            
            return _connection
        }
    
    
    //initializer
    init {
        
        
        
        
        // Only `hostUnderModality` gets `optimizeNested` here, and no member is marked async,
        // unlike the run configurations model.
        _hostUnderModality.optimizeNested = true
        
        
        // All three members are listed by name so the base class binds them along with the model.
        bindableChildren.apply {
            
            add("otherUsersFocusLocations" to _otherUsersFocusLocations)
            add("hostUnderModality" to _hostUnderModality)
            add("connection" to _connection)
        }
    }
    
    /**
     * This no-arg constructor is public, so an unbound instance can be built directly; the map
     * starts empty and both optional properties start with no value.
     */
    constructor() : this(
        RdMap<String, CodeWithMeUserFocus>(FrameworkMarshallers.String, CodeWithMeUserFocus),
        RdOptionalProperty<HostModality>(HostModality),
        RdOptionalProperty<ConnectionModel>(ConnectionModel)
        )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // Prints "CodeWithMeSolutionExtModel (", one indented "name = value" line per member, then
        // ")".
        printer.println("CodeWithMeSolutionExtModel (")
        printer.indent {
            
            print("otherUsersFocusLocations = "); _otherUsersFocusLocations.print(printer); println()
            print("hostUnderModality = "); _hostUnderModality.print(printer); println()
            print("connection = "); _connection.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CodeWithMeSolutionExtModel   {
        // Clones each member with `deepClonePolymorphic` and builds a new model, whose init block
        // sets the flag and children again.
        return CodeWithMeSolutionExtModel(
            _otherUsersFocusLocations.deepClonePolymorphic(),
            _hostUnderModality.deepClonePolymorphic(),
            _connection.deepClonePolymorphic()
        )
    }
}
