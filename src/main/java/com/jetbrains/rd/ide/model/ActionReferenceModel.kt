/*
 * Carries a single action id string as a variant of ActionRegistrationModel. The marshaller reads
 * and writes just that string. Equality, hash code and printing depend on it alone.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ActionReferenceModel constructor(
  val actionId: String
) : ActionRegistrationModel() {
  companion object : IMarshaller<ActionReferenceModel> {
    override val _type: KClass<ActionReferenceModel> = ActionReferenceModel::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ActionReferenceModel  {
      // The wire form is just the id string, which mirrors write.
      val actionId = buffer.readString()
      return ActionReferenceModel(actionId)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ActionReferenceModel)  {
      buffer.writeString(value.actionId)
    }
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Matching on the exact class keeps other ActionRegistrationModel variants from ever comparing
    // equal.
    if (other?.javaClass != javaClass) return false
    other as ActionReferenceModel
    if (actionId != other.actionId) return false
    return true
  }
  //hash code trait
  override fun hashCode(): Int {
    var __r = 0
    // Starting from 0, the result equals actionId.hashCode(), which keeps it consistent with
    // equals.
    __r = __r*31 + actionId.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("ActionReferenceModel (")
    printer.indent {
      print("actionId = "); actionId.print(printer); println()
    }
    printer.print(")")
  }
  
  /**
   * Produces the single-line form of print.
   */
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
