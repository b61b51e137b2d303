/*
 * Defines a protocol extension that holds shared user state: a map of RdUserModel keyed by Int, a
 * nullable follow property, a followers list of Int, and four signals for jumping to a user and
 * for requesting, stopping and retargeting following. create registers IdeRoot serializers,
 * assigns an id derived from the model's name and binds the model to the protocol for the given
 * lifetime. The init blocks add all seven children to bindableChildren so they are bound with the
 * model. deepClone rebuilds the model from cloned children through the primary constructor.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter

import kotlin.jvm.JvmStatic

class UserModel private constructor(
  private val _users: RdMap<Int, RdUserModel>,
  private val _follow: RdProperty<Int?>,
  private val _followers: RdList<Int>,
  private val _jumpTo: RdSignal<Int>,
  private val _followingRequest: RdSignal<RdUserFollowingRequest>,
  private val _stopFollowingRequest: RdSignal<Int>,
  private val _followingRetarget: RdSignal<RdUserFollowingRetarget>
) : RdExtBase() {
  //companion
  
  companion object : ISerializersOwner {
    
    /**
     * Only the three value types that travel here are registered; Int keys, items and payloads use
     * FrameworkMarshallers.Int, which the secondary constructor passes in directly.
     */
    override fun registerSerializersCore(serializers: ISerializers)  {
      serializers.register(RdUserModel)
      serializers.register(RdUserFollowingRequest)
      serializers.register(RdUserFollowingRetarget)
    }
    
    
    
    
    
    const val serializationHash = -4287549612978257661L
    
    @JvmStatic
    @JvmName("internalCreateModel")
    @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
    fun internalCreateModel (lifetime: Lifetime, protocol: IProtocol) : UserModel{
      return UserModel.create(lifetime, protocol)
    }
    
    @JvmStatic
    @Deprecated("Use protocol.userModel or revise the extension scope instead", ReplaceWith("protocol.userModel"))
    fun create(lifetime: Lifetime, protocol: IProtocol): UserModel  {
      // IdeRoot serializers are registered on the protocol before the model is created and bound.
      IdeRoot.register(protocol.serializers)
      
      return UserModel().apply {
        // The id comes from the fixed name mixed into RdId.Null, so it does not vary by instance.
        // It is assigned before bind, so the model has it when it is attached.
        identify(protocol.identity, RdId.Null.mix("UserModel"))
        bind(lifetime, protocol, "UserModel")
      }
      
      
    }
    
    
    /**
     * Nullable Int serializer, so follow can hold null; the secondary constructor sets null as its
     * starting value.
     */
    private val intNullableSerializer = FrameworkMarshallers.Int.nullable()
    
  }
  override val serializersOwner: ISerializersOwner get() = UserModel
  override val serializationHash: Long get() = UserModel.serializationHash
  
  //fields
  val users: IMutableViewableMap<Int, RdUserModel> get() = _users
  val follow: IProperty<Int?> get() = _follow
  val followers: IMutableViewableList<Int> get() = _followers
  val jumpTo: ISignal<Int> get() = _jumpTo
  val followingRequest: ISignal<RdUserFollowingRequest> get() = _followingRequest
  val stopFollowingRequest: ISignal<Int> get() = _stopFollowingRequest
  val followingRetarget: ISignal<RdUserFollowingRetarget> get() = _followingRetarget
  //initializer
  init {
    // optimizeNested is set only on the map, the property and the list; the four signals keep
    // their default.
    _users.optimizeNested = true
    _follow.optimizeNested = true
    _followers.optimizeNested = true
  }
  
  init {
    // Each child is registered under the same name it prints with. A new child must be added here,
    // to both constructors, to print and to deepClone, or it will be left unbound or dropped from
    // copies.
    bindableChildren.add("users" to _users)
    bindableChildren.add("follow" to _follow)
    bindableChildren.add("followers" to _followers)
    bindableChildren.add("jumpTo" to _jumpTo)
    bindableChildren.add("followingRequest" to _followingRequest)
    bindableChildren.add("stopFollowingRequest" to _stopFollowingRequest)
    bindableChildren.add("followingRetarget" to _followingRetarget)
  }
  
  //secondary constructor
  @Suppress("LocalVariableName")
  private constructor(
  ) : this(
    RdMap<Int, RdUserModel>(FrameworkMarshallers.Int, RdUserModel),
    RdProperty<Int?>(null, intNullableSerializer),
    RdList<Int>(FrameworkMarshallers.Int),
    RdSignal<Int>(FrameworkMarshallers.Int),
    RdSignal<RdUserFollowingRequest>(RdUserFollowingRequest),
    RdSignal<Int>(FrameworkMarshallers.Int),
    RdSignal<RdUserFollowingRetarget>(RdUserFollowingRetarget)
  )
  
  //pretty print
  override fun print(printer: PrettyPrinter) {
    printer.println("UserModel (")
    printer.indent {
      print("users = "); _users.print(printer); println()
      print("follow = "); _follow.print(printer); println()
      print("followers = "); _followers.print(printer); println()
      print("jumpTo = "); _jumpTo.print(printer); println()
      print("followingRequest = "); _followingRequest.print(printer); println()
      print("stopFollowingRequest = "); _stopFollowingRequest.print(printer); println()
      print("followingRetarget = "); _followingRetarget.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): UserModel   {
    // Passes the cloned children in the order of the primary constructor's parameters, so each
    // copy lands in the matching field; the init blocks then run again on the new instance.
    return UserModel(
      _users.deepClonePolymorphic(),
      _follow.deepClonePolymorphic(),
      _followers.deepClonePolymorphic(),
      _jumpTo.deepClonePolymorphic(),
      _followingRequest.deepClonePolymorphic(),
      _stopFollowingRequest.deepClonePolymorphic(),
      _followingRetarget.deepClonePolymorphic()
    )
  }
}
