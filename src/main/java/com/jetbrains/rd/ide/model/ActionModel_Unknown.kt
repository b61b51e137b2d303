/*
 * Holds an ActionModel whose polymorphic type is identified by unknownId, with the decoded base
 * fields and the rest of its payload kept as the undecoded unknownBytes. The marshaller can only
 * write. It emits the eight base fields in a fixed order and then appends unknownBytes unchanged,
 * so the value goes back on the wire as it was received. Equality, hash code and pretty printing
 * look only at the eight base fields and ignore unknownId and unknownBytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The first eight parameters go straight to ActionModel, unknownId satisfies IUnknownInstance, and
 * unknownBytes is the tail that write emits verbatim.
 */
class ActionModel_Unknown constructor(
  actionId: String,
  text: String?,
  description: String?,
  icon: IconModel?,
  addToGroupRules: List<AddToGroupRuleModel>,
  keymapShortcutsList: List<KeymapShortcutsModel>,
  accessRequirements: AccessRequirementsModel,
  isDuplicated: Boolean,
  override val unknownId: RdId,
  val unknownBytes: ByteArray
) : ActionModel(actionId, text, description, icon, addToGroupRules, keymapShortcutsList,
        accessRequirements, isDuplicated), IUnknownInstance {
  companion object : IMarshaller<ActionModel_Unknown> {
    override val _type: KClass<ActionModel_Unknown> = ActionModel_Unknown::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ActionModel_Unknown  {
      // This serializer never builds instances, so any call here fails with NotImplementedError.
      throw NotImplementedError("Unknown instances should not be read via serializer")
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ActionModel_Unknown)  {
      // Fields are written positionally in constructor order with no field tags, so the reader
      // depends on this exact sequence and reordering corrupts the stream.
      buffer.writeString(value.actionId)
      buffer.writeNullable(value.text, { buffer.writeString(it) })
      buffer.writeNullable(value.description, { buffer.writeString(it) })
      // icon and accessRequirements go through writePolymorphic, which lets their runtime subtype
      // be recorded, while list elements use their concrete type's write directly.
      buffer.writeNullable(value.icon, { ctx.serializers.writePolymorphic(ctx, buffer, it) })
      // Each list is preceded by its size, so two rules write the int 2 and then two rule records.
      buffer.writeInt(value.addToGroupRules.size)
      value.addToGroupRules.forEach { AddToGroupRuleModel.write(ctx, buffer, it) }
      buffer.writeInt(value.keymapShortcutsList.size)
      value.keymapShortcutsList.forEach { KeymapShortcutsModel.write(ctx, buffer, it) }
      ctx.serializers.writePolymorphic(ctx, buffer, value.accessRequirements)
      buffer.writeBool(value.isDuplicated)
      // The raw bytes carry no length prefix and come last, after all known fields.
      buffer.writeByteArrayRaw(value.unknownBytes)
    }
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Comparing javaClass means an instance of any other ActionModel subclass is never equal, even
    // with identical fields.
    if (other?.javaClass != javaClass) return false
    other as ActionModel_Unknown
    if (actionId != other.actionId) return false
    if (text != other.text) return false
    if (description != other.description) return false
    if (icon != other.icon) return false
    if (addToGroupRules != other.addToGroupRules) return false
    if (keymapShortcutsList != other.keymapShortcutsList) return false
    if (accessRequirements != other.accessRequirements) return false
    // unknownId and unknownBytes are not compared, so two instances that differ only in those are
    // equal.
    if (isDuplicated != other.isDuplicated) return false
    return true
  }
  //hash code trait
  override fun hashCode(): Int {
    // Combines the same eight fields as equals by multiplying by 31 at each step, with a null
    // field contributing 0.
    var __r = 0
    __r = __r*31 + actionId.hashCode()
    __r = __r*31 + if (text != null) text.hashCode() else 0
    __r = __r*31 + if (description != null) description.hashCode() else 0
    __r = __r*31 + if (icon != null) icon.hashCode() else 0
    __r = __r*31 + addToGroupRules.hashCode()
    __r = __r*31 + keymapShortcutsList.hashCode()
    __r = __r*31 + accessRequirements.hashCode()
    __r = __r*31 + isDuplicated.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    // Prints the base fields only and leaves out unknownId and unknownBytes.
    printer.println("ActionModel_Unknown (")
    printer.indent {
      print("actionId = "); actionId.print(printer); println()
      print("text = "); text.print(printer); println()
      print("description = "); description.print(printer); println()
      print("icon = "); icon.print(printer); println()
      print("addToGroupRules = "); addToGroupRules.print(printer); println()
      print("keymapShortcutsList = "); keymapShortcutsList.print(printer); println()
      print("accessRequirements = "); accessRequirements.print(printer); println()
      print("isDuplicated = "); isDuplicated.print(printer); println()
    }
    printer.print(")")
  }
  
  /**
   * Renders through print on a single-line PrettyPrinter.
   */
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
