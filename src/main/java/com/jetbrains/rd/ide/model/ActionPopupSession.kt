/*
 * Wraps one reactive, nullable PopupActionModel property in a bindable node, so the popup's
 * current action can be set and observed through the popupAction view. The marshaller writes the
 * node's RdId followed by the property. Reading rebuilds the property with the shared nullable
 * serializer and reattaches the id. The init block registers the property as a bindable child, so
 * it is bound together with the node.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The primary constructor is private, so instances come only from read, deepClone or the
 * no-argument constructor.
 */
class ActionPopupSession private constructor(
  private val _popupAction: RdProperty<PopupActionModel?>
) : RdBindableBase() {
  companion object : IMarshaller<ActionPopupSession> {
    override val _type: KClass<ActionPopupSession> = ActionPopupSession::class
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ActionPopupSession  {
      // The id is read before the property because write emits them in that order.
      val _id = RdId.read(buffer)
      val _popupAction = RdProperty.read(ctx, buffer, __PopupActionModelNullableSerializer)
      // withId returns the base type, which is why the cast and the unchecked suppression are
      // needed.
      return ActionPopupSession(_popupAction).withId(_id) as ActionPopupSession
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ActionPopupSession)  {
      value.rdid.write(buffer)
      RdProperty.write(ctx, buffer, value._popupAction)
    }
    
    /**
     * A single nullable serializer is shared by read and by the property that the no-argument
     * constructor creates.
     */
    private val __PopupActionModelNullableSerializer = PopupActionModel.nullable()
  }
  //fields
  val popupAction: IProperty<PopupActionModel?> get() = _popupAction
  //initializer
  init {
    // The property is registered under the name "popupAction" so that binding the node also binds
    // it.
    bindableChildren.add("popupAction" to _popupAction)
  }
  
  //secondary constructor
  constructor(
  ) : this(
    RdProperty<PopupActionModel?>(null, __PopupActionModelNullableSerializer)
  )
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("ActionPopupSession (")
    printer.indent {
      print("popupAction = "); _popupAction.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): ActionPopupSession   {
    // Clones the property polymorphically, and the copy receives no RdId here.
    return ActionPopupSession(
      _popupAction.deepClonePolymorphic()
    )
  }
}
