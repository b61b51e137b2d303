/*
 * Wraps one inlay presentation as a DynamicPresentationModel and stores it through the base class
 * constructor. Serialization is polymorphic. write emits the concrete presentation through the
 * context's serializer registry, and read resolves it back to whichever InlayPresentationModel
 * subtype was written. Equality, hashing and printing all rest on that one presentation.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RootPresentationModel(
  presentation: InlayPresentationModel
) : DynamicPresentationModel(presentation) {
  //companion
  
  companion object : IMarshaller<RootPresentationModel> {
    override val _type: KClass<RootPresentationModel> = RootPresentationModel::class
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RootPresentationModel  {
      // readPolymorphic returns a general value, so the cast narrows it to InlayPresentationModel;
      // the concrete subtype comes from what the writer recorded.
      val presentation = ctx.serializers.readPolymorphic(ctx, buffer, InlayPresentationModel) as InlayPresentationModel
      return RootPresentationModel(presentation)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RootPresentationModel)  {
      ctx.serializers.writePolymorphic(ctx, buffer, value.presentation)
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    if (other == null || this::class != other::class) return false
    
    other as RootPresentationModel
    
    // presentation is inherited from DynamicPresentationModel, so this comparison relies on the
    // concrete presentation's own equals.
    if (presentation != other.presentation) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    __r = __r*31 + presentation.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("RootPresentationModel (")
    printer.indent {
      print("presentation = "); presentation.print(printer); println()
    }
    printer.print(")")
  }
  
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
