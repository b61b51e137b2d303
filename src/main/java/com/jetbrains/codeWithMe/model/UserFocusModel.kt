/*
 * Defines a protocol extension that shares a user's focus: a nullable currentFocus property
 * holding an RdUserFocusPath, and a jumpTo signal that carries a path. create registers IdeRoot
 * serializers, gives the model an id derived from its name and binds it to the protocol for the
 * given lifetime. The init blocks list both children in bindableChildren, so they are bound with
 * the model.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter

import kotlin.jvm.JvmStatic

class UserFocusModel private constructor(
  private val _currentFocus: RdProperty<RdUserFocusPath?>,
  private val _jumpTo: RdSignal<RdUserFocusPath>
) : RdExtBase() {
  //companion
  
  companion object : ISerializersOwner {
    
    /**
     * Registers each focus node type that can appear inside an RdUserFocusPath, together with the
     * path itself, Side's marshaller and RdUserFocusNode_Unknown, so polymorphic nodes can be
     * written and read.
     */
    override fun registerSerializersCore(serializers: ISerializers)  {
      serializers.register(RdSplitterFocusNode)
      serializers.register(RdTabsFocusNode)
      serializers.register(RdTreeFocusNode)
      serializers.register(RdTableFocusNode)
      serializers.register(RdEditorFocusNode)
      serializers.register(RdConsoleFocusNode)
      serializers.register(RdUserFocusPath)
      serializers.register(Side.marshaller)
      serializers.register(RdUserFocusNode_Unknown)
    }
    
    
    
    
    
    const val serializationHash = 910322027356721581L
    
    @JvmStatic
    @JvmName("internalCreateModel")
    @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
    fun internalCreateModel (lifetime: Lifetime, protocol: IProtocol) : UserFocusModel{
      return UserFocusModel.create(lifetime, protocol)
    }
    
    @JvmStatic
    @Deprecated("Use protocol.userFocusModel or revise the extension scope instead", ReplaceWith("protocol.userFocusModel"))
    fun create(lifetime: Lifetime, protocol: IProtocol): UserFocusModel  {
      // IdeRoot serializers are registered on the protocol before the model is created and bound.
      IdeRoot.register(protocol.serializers)
      
      return UserFocusModel().apply {
        // The id mixes the fixed name into RdId.Null, so it does not depend on the instance.
        // identify runs before bind so the model already has its id when it is attached.
        identify(protocol.identity, RdId.Null.mix("UserFocusModel"))
        bind(lifetime, protocol, "UserFocusModel")
      }
      
      
    }
    
    
    /**
     * Wraps the path serializer so that it accepts null, which lets currentFocus start as no focus
     * and return to it.
     */
    private val rdUserFocusPathNullableSerializer = RdUserFocusPath.nullable()
    
  }
  override val serializersOwner: ISerializersOwner get() = UserFocusModel
  override val serializationHash: Long get() = UserFocusModel.serializationHash
  
  //fields
  val currentFocus: IProperty<RdUserFocusPath?> get() = _currentFocus
  val jumpTo: ISignal<RdUserFocusPath> get() = _jumpTo
  //initializer
  init {
    _currentFocus.optimizeNested = true
  }
  
  init {
    bindableChildren.add("currentFocus" to _currentFocus)
    bindableChildren.add("jumpTo" to _jumpTo)
  }
  
  //secondary constructor
  @Suppress("LocalVariableName")
  private constructor(
  ) : this(
    RdProperty<RdUserFocusPath?>(null, rdUserFocusPathNullableSerializer),
    RdSignal<RdUserFocusPath>(RdUserFocusPath)
  )
  
  //pretty print
  override fun print(printer: PrettyPrinter) {
    printer.println("UserFocusModel (")
    printer.indent {
      print("currentFocus = "); _currentFocus.print(printer); println()
      print("jumpTo = "); _jumpTo.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): UserFocusModel   {
    // Clones each child polymorphically and passes the copies to the primary constructor, so the
    // init blocks set optimizeNested and bindableChildren again on the copy.
    return UserFocusModel(
      _currentFocus.deepClonePolymorphic(),
      _jumpTo.deepClonePolymorphic()
    )
  }
}
