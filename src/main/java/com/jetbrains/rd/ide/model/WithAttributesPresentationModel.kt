/*
 * Pairs a text-attributes string and a flags model with a wrapped inlay presentation, which goes
 * to the delegating base class. It gives that combination value semantics and a wire format.
 * Equality and hashing use all three fields, and toString renders the pretty-printer output on one
 * line. The companion marshaller reads and writes the fields in a fixed order that both ends must
 * share.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class WithAttributesPresentationModel (
  val textAttributes: String,
  val flags: AttributesFlagsModel,
  presentation: InlayPresentationModel
) : BaseStaticDelegatePresentationModel(presentation) {
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // Requires the exact same runtime class, so an instance never equals an object of a subclass
    // even when all fields match.
    if (other == null || this::class != other::class) return false
    
    other as WithAttributesPresentationModel
    
    if (textAttributes != other.textAttributes) return false
    if (flags != other.flags) return false
    if (presentation != other.presentation) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int {
    // Folds the field hashes with multiplier 31 in declaration order: with field hashes 1, 2 and 3
    // the result is (1*31+2)*31+3 = 1026.
    var __r = 0
    __r = __r*31 + textAttributes.hashCode()
    __r = __r*31 + flags.hashCode()
    __r = __r*31 + presentation.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter) {
    printer.println("WithAttributesPresentationModel (")
    printer.indent {
      print("textAttributes = "); textAttributes.print(printer); println()
      print("flags = "); flags.print(printer); println()
      print("presentation = "); presentation.print(printer); println()
    }
    printer.print(")")
  }
  override fun toString(): String {
    // A single-line printer turns the multi-line print layout into one line for toString.
    val printer = PrettyPrinter().singleLine()
    print(printer)
    return printer.toString()
  }
  companion object : IMarshaller<WithAttributesPresentationModel> {
    override val _type: KClass<WithAttributesPresentationModel> = WithAttributesPresentationModel::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): WithAttributesPresentationModel  {
      // Wire order is presentation, then text attributes, then flags, which differs from the
      // constructor order; write must emit the same sequence. The presentation is read
      // polymorphically, so its concrete subtype is decided by the stream.
      val presentation = ctx.serializers.readPolymorphic(ctx, buffer, InlayPresentationModel) as InlayPresentationModel
      val textAttributes = buffer.readString()
      val flags = AttributesFlagsModel.read(ctx, buffer)
      return WithAttributesPresentationModel(textAttributes, flags, presentation)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: WithAttributesPresentationModel)  {
      // Writing polymorphically records the presentation's concrete type so that read can rebuild
      // the matching subtype.
      ctx.serializers.writePolymorphic(ctx, buffer, value.presentation)
      buffer.writeString(value.textAttributes)
      AttributesFlagsModel.write(ctx, buffer, value.flags)
    }
  }
}
