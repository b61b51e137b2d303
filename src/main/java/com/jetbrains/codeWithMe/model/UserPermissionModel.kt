/*
 * Describes a protocol extension with two bound members: a String-to-Int map named accessLevels
 * and a call that takes a list of file ids and returns nothing. The companion registers no
 * serializers of its own, and builds instances in create by registering the IdeRoot types, giving
 * the model an id mixed from a fixed name and binding it to the given lifetime and protocol. The
 * init block adds both members to bindableChildren, so binding the model also binds them. Code
 * outside should reach the model through the IProtocol extension property, which calls create.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.string.PrettyPrinter

class UserPermissionModel private constructor(
    private val _accessLevels: RdMap<String, Int>,
    private val _requestWriting: RdCall<List<RdFileId>, Unit>
) : RdExtBase() {
    
    companion object : ISerializersOwner {
        
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        /**
         * Polymorphic element serializer, so any RdFileId subtype registered with the protocol can
         * travel in the request list.
         */
        private val __RdFileIdListSerializer = AbstractPolymorphic<RdFileId>(RdFileId).list()
        /**
         * Every instance reports this one constant through the serializationHash override below.
         */
        const val serializationHash = -8442975788332354568L
        
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        @JvmStatic
        @JvmName("internalCreateModel")
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): UserPermissionModel  {
            @Suppress("DEPRECATION")
            return create(lifetime, protocol)
        }
        
        @Deprecated("Use protocol.userPermissionModel or revise the extension scope instead", ReplaceWith("protocol.userPermissionModel"))
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun create(lifetime: Lifetime, protocol: IProtocol): UserPermissionModel  {
            // Registers the shared IDE types, RdFileId among them, before the model is bound.
            IdeRoot.register(protocol.serializers)
            
            return UserPermissionModel().apply {
                // The id is mixed from RdId.Null and a fixed name, so it does not depend on
                // instance state, and it must be set before bind.
                identify(protocol.identity, RdId.Null.mix("UserPermissionModel"))
                bind(lifetime, protocol, "UserPermissionModel")
            }
        }
        
        
    }
    override val serializersOwner: ISerializersOwner get() = UserPermissionModel
    override val serializationHash: Long get() = UserPermissionModel.serializationHash
    
    //fields
    val accessLevels: IMutableViewableMap<String, Int> get() = _accessLevels
    val requestWriting: RdCall<List<RdFileId>, Unit> get() = _requestWriting
    //initializer
    init {
        // Both flags are set before the map is added to bindableChildren and bound.
        _accessLevels.optimizeNested = true
        _accessLevels.async = true
        
        // The name paired with each member is part of how it is identified, so renaming one
        // changes its identity.
        bindableChildren.add("accessLevels" to _accessLevels)
        bindableChildren.add("requestWriting" to _requestWriting)
    }
    
    //constructor
    private constructor(
    ) : this(
        RdMap<String, Int>(FrameworkMarshallers.String, FrameworkMarshallers.Int),
        RdCall<List<RdFileId>, Unit>(__RdFileIdListSerializer, FrameworkMarshallers.Void)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("UserPermissionModel (")
        printer.indent {
            print("accessLevels = "); _accessLevels.print(printer); println()
            print("requestWriting = "); _requestWriting.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): UserPermissionModel   {
        // Builds a new, unbound model from clones of both members through the primary constructor,
        // so the no-arg constructor's fresh members are not used.
        return UserPermissionModel(
            _accessLevels.deepClonePolymorphic(),
            _requestWriting.deepClonePolymorphic()
        )
    }
}
