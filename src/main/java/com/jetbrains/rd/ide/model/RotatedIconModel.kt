/*
 * Describes an icon that wraps another IconModel while being an IconModel itself, so icon
 * descriptions can nest. The companion marshaller sends the wrapped icon polymorphically, which
 * lets read restore its concrete subtype through the context's serializer registry. Equality,
 * hashing and printing depend only on the wrapped icon.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RotatedIconModel(
  val staticNode: IconModel
) : IconModel() {
  //companion
  
  companion object : IMarshaller<RotatedIconModel> {
    override val _type: KClass<RotatedIconModel> = RotatedIconModel::class
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RotatedIconModel  {
      // A RotatedIconModel nested inside staticNode is read through the same polymorphic path, one
      // level per wrapper.
      val staticNode = ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel
      return RotatedIconModel(staticNode)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RotatedIconModel)  {
      ctx.serializers.writePolymorphic(ctx, buffer, value.staticNode)
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    if (other == null || this::class != other::class) return false
    
    other as RotatedIconModel
    
    if (staticNode != other.staticNode) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    __r = __r*31 + staticNode.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("RotatedIconModel (")
    printer.indent {
      // Printing nests: the wrapped icon prints its own block inside this indented one.
      print("staticNode = "); staticNode.print(printer); println()
    }
    printer.print(")")
  }
  
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
