/*
 * Holds one environment variable as a key/value pair of strings. It is serialized as two strings,
 * key first and then value, and read takes them back in the same order. Equality, hashing and
 * printing all use both fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class EnvironmentVariable (
  val key: String,
  val value: String
) : IPrintable {
  
  companion object : IMarshaller<EnvironmentVariable> {
    override val _type: KClass<EnvironmentVariable> = EnvironmentVariable::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): EnvironmentVariable  {
      // This order must mirror write, because swapping these two reads would exchange key and
      // value.
      val key = buffer.readString()
      val value = buffer.readString()
      return EnvironmentVariable(key, value)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: EnvironmentVariable)  {
      buffer.writeString(value.key)
      buffer.writeString(value.value)
    }
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || this::class != other::class) return false
    
    other as EnvironmentVariable
    
    if (key != other.key) return false
    if (value != other.value) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    // With 31 as the multiplier the result is 31 * key.hashCode() + value.hashCode(), so swapping
    // key and value generally changes the hash.
    __r = __r*31 + key.hashCode()
    __r = __r*31 + value.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("EnvironmentVariable (")
    printer.indent {
      // Each field prints on its own indented line between the opening and closing parentheses.
      print("key = "); key.print(printer); println()
      print("value = "); value.print(printer); println()
    }
    printer.print(")")
  }
}
