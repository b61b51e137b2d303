/*
 * Represents a breakpoint type model whose concrete subtype was not recognized. It keeps the
 * recognized base fields, plus the unrecognized id and the leftover bytes, so the object can be
 * written back out. The companion marshaller can only write: reading through it always throws.
 * Writing emits the base fields in a fixed order and then appends the stored bytes unchanged.
 * print shows only the base fields, and deepClone rebuilds the object from the current values.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter

import kotlin.NotImplementedError
import kotlin.reflect.KClass

class BreakpointTypeModelBase_Unknown(id : String, title : String, enabledIcon : IconModel?, disabledIcon : IconModel?, suspendNoneIcon : IconModel?, mutedEnabledIcon : IconModel?, mutedDisabledIcon : IconModel?, pendingIcon : IconModel?, inactiveDependentIcon : IconModel?, override val unknownId: RdId, val unknownBytes: ByteArray) : BreakpointTypeModelBase(id, title, enabledIcon, disabledIcon, suspendNoneIcon, mutedEnabledIcon, mutedDisabledIcon, pendingIcon, inactiveDependentIcon), IUnknownInstance {
  //companion
  
  companion object : IMarshaller<BreakpointTypeModelBase_Unknown> {
    override val _type: KClass<BreakpointTypeModelBase_Unknown> = BreakpointTypeModelBase_Unknown::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BreakpointTypeModelBase_Unknown  {
      // Always throws NotImplementedError, so any attempt to deserialize this type through the
      // companion fails.
      throw NotImplementedError("Unknown instances should not be read via serializer")
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BreakpointTypeModelBase_Unknown)  {
      // Layout is rdid, id, title, then the seven nullable icons in constructor order, each
      // written through writeNullable with the polymorphic serializer, and finally unknownBytes;
      // reordering these calls changes the byte layout.
      value.rdid.write(buffer)
      buffer.writeString(value.id)
      buffer.writeString(value.title)
      buffer.writeNullable(value.enabledIcon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
      buffer.writeNullable(value.disabledIcon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
      buffer.writeNullable(value.suspendNoneIcon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
      buffer.writeNullable(value.mutedEnabledIcon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
      buffer.writeNullable(value.mutedDisabledIcon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
      buffer.writeNullable(value.pendingIcon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
      buffer.writeNullable(value.inactiveDependentIcon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
      // The bytes not understood locally go last, after every known field, so the unrecognized
      // payload follows the base fields exactly as stored.
      buffer.writeByteArrayRaw(value.unknownBytes)
    }
    
    
  }
  /**
   * Prints the base fields only; unknownId and unknownBytes never appear in the output.
   */
  override fun print(printer: PrettyPrinter)  {
    printer.println("BreakpointTypeModelBase_Unknown (")
    printer.indent {
      print("id = "); id.print(printer); println()
      print("title = "); title.print(printer); println()
      print("enabledIcon = "); enabledIcon.print(printer); println()
      print("disabledIcon = "); disabledIcon.print(printer); println()
      print("suspendNoneIcon = "); suspendNoneIcon.print(printer); println()
      print("mutedEnabledIcon = "); mutedEnabledIcon.print(printer); println()
      print("mutedDisabledIcon = "); mutedDisabledIcon.print(printer); println()
      print("pendingIcon = "); pendingIcon.print(printer); println()
      print("inactiveDependentIcon = "); inactiveDependentIcon.print(printer); println()
    }
    printer.print(")")
  }
  override fun deepClone(): BreakpointTypeModelBase_Unknown   {
    // Builds a new instance from the current field values, including unknownId and unknownBytes,
    // in the constructor's argument order.
    return BreakpointTypeModelBase_Unknown(id, title, enabledIcon, disabledIcon, suspendNoneIcon, mutedEnabledIcon, mutedDisabledIcon, pendingIcon, inactiveDependentIcon, unknownId, unknownBytes)
  }
}
