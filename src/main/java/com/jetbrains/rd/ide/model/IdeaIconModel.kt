/*
 * Defines an icon model that is described by a single URL string. Its companion marshaller writes
 * and reads only that string. Equality, hashing and pretty-printing also depend only on that
 * string.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class IdeaIconModel(
  val iconUrl: String
) : IconModel() {
  //companion
  
  companion object : IMarshaller<IdeaIconModel> {
    override val _type: KClass<IdeaIconModel> = IdeaIconModel::class
    
    /**
     * Reads exactly one string, matching the single writeString in write. If a field is added,
     * both methods must change in the same order.
     */
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): IdeaIconModel {
      val iconUrl = buffer.readString()
      return IdeaIconModel(iconUrl)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: IdeaIconModel)  {
      buffer.writeString(value.iconUrl)
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Compares runtime classes rather than using an is-check, so a subclass instance never equals
    // an instance of this class.
    if (other?.javaClass != javaClass) return false
    
    other as IdeaIconModel
    
    if (iconUrl != other.iconUrl) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int {
    var __r = 0
    __r = __r*31 + iconUrl.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("IdeaIconModel (")
    printer.indent {
      print("iconUrl = "); iconUrl.print(printer); println()
    }
    printer.print(")")
  }
  
  /**
   * Reuses print on a single-line PrettyPrinter, so toString and print always show the same
   * fields.
   */
  override fun toString(): String = PrettyPrinter().singleLine().also { print(it) }.toString()
}
