/*
 * Describes a named action with an optional frontend id and an RdCall that takes a
 * CrumbActionEvent and returns Unit. The call is registered as a bindable child of this object.
 * The public secondary constructor creates a fresh call, while the marshaller rebuilds the call
 * from the buffer and restores the object's RdId. The field order in read must match write
 * exactly: id, name, nullable frontendActionId, then the call.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class CrumbAction private constructor(
  val name: String,
  val frontendActionId: String?,
  private val _actionExecute: RdCall<CrumbActionEvent, Unit>
) : RdBindableBase() {
  //companion
  
  companion object : IMarshaller<CrumbAction> {
    override val _type: KClass<CrumbAction> = CrumbAction::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CrumbAction  {
      // The RdId is read first so that withId can give the rebuilt object the same identity it was
      // written with.
      val id = RdId.read(buffer)
      val name = buffer.readString()
      // A null frontendActionId is written through writeNullable and comes back as null through
      // the matching readNullable.
      val frontendActionId = buffer.readNullable { buffer.readString() }
      val actionExecute = RdCall.read(ctx, buffer,  CrumbActionEvent, FrameworkMarshallers.Void)
      return CrumbAction(name, frontendActionId, actionExecute).withId(id)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CrumbAction)  {
      value.rdid.write(buffer)
      buffer.writeString(value.name)
      buffer.writeNullable(value.frontendActionId) { buffer.writeString(it) }
      RdCall.write(ctx, buffer, value._actionExecute)
    }
    
    
  }
  //fields
  val actionExecute: RdCall<CrumbActionEvent, Unit> get() = _actionExecute
  //initializer
  init {
    // This registers the call under the name "actionExecute" in bindableChildren, so it takes part
    // when RdBindableBase binds and unbinds this object's children.
    bindableChildren.add("actionExecute" to _actionExecute)
  }
  
  //secondary constructor
  constructor(
    name: String,
    frontendActionId: String?
  ) : this(
    name,
    frontendActionId,
    RdCall(CrumbActionEvent, FrameworkMarshallers.Void)
  )
  
  //pretty print
  override fun print(printer: PrettyPrinter) {
    printer.println("CrumbAction (")
    printer.indent {
      print("name = "); name.print(printer); println()
      print("frontendActionId = "); frontendActionId.print(printer); println()
      print("actionExecute = "); _actionExecute.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): CrumbAction   {
    // The clone gets a deep-cloned call and keeps name and frontendActionId. It is not passed
    // through withId, so the original's RdId is not copied.
    return CrumbAction(
      name,
      frontendActionId,
      _actionExecute.deepClonePolymorphic()
    )
  }
}
