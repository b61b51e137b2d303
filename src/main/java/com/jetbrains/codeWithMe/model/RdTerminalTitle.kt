/*
 * Carries three candidate titles for a terminal as an immutable value, with the first two allowed
 * to be null. The companion marshaller writes and reads them in one fixed order. The overrides
 * supply field-wise equality, a hash that tolerates null and a multi-line printed form.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdTerminalTitle(
  val userDefinedTitle: String?,
  val applicationTitle: String?,
  val defaultTitle: String
) :
  IPrintable {
  //companion
  
  companion object : IMarshaller<RdTerminalTitle> {
    override val _type: KClass<RdTerminalTitle> = RdTerminalTitle::class
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTerminalTitle  {
      // Field order must match write: user-defined, then application, then default. readNullable
      // pairs with writeNullable, so a null title comes back as null rather than as some string.
      val userDefinedTitle = buffer.readNullable{ buffer.readString() }
      val applicationTitle = buffer.readNullable{ buffer.readString() }
      val defaultTitle = buffer.readString()
      return RdTerminalTitle(userDefinedTitle, applicationTitle, defaultTitle)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTerminalTitle)  {
      buffer.writeNullable(value.userDefinedTitle) { buffer.writeString(it) }
      buffer.writeNullable(value.applicationTitle) { buffer.writeString(it) }
      // defaultTitle cannot be null, so it is written with plain writeString and read back with
      // plain readString, not through the nullable pair.
      buffer.writeString(value.defaultTitle)
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    if (other == null || other::class != this::class) return false
    
    other as RdTerminalTitle
    
    if (userDefinedTitle != other.userDefinedTitle) return false
    if (applicationTitle != other.applicationTitle) return false
    if (defaultTitle != other.defaultTitle) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    // A null title contributes 0. With both optional titles null, the hash reduces to
    // defaultTitle.hashCode(): 0*31+0 = 0, again 0*31+0 = 0, then 0*31 plus that hash.
    __r = __r*31 + if (userDefinedTitle != null) userDefinedTitle.hashCode() else 0
    __r = __r*31 + if (applicationTitle != null) applicationTitle.hashCode() else 0
    __r = __r*31 + defaultTitle.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("RdTerminalTitle (")
    printer.indent {
      print("userDefinedTitle = "); userDefinedTitle.print(printer); println()
      print("applicationTitle = "); applicationTitle.print(printer); println()
      print("defaultTitle = "); defaultTitle.print(printer); println()
    }
    printer.print(")")
  }
}
