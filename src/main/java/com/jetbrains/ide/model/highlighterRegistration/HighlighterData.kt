/*
 * Holds a highlighter's string payload, its text attributes key and optional user data, and
 * supplies the rd marshaller that moves it across the protocol. The companion reads and writes the
 * three fields in one fixed order: payload string, interned polymorphic key, then nullable user
 * data. Equality, hashing and pretty printing all use the same three fields.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readInterned
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeInterned
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class HighlighterData (
val data: String,
val textAttributesKey: TextAttributesKeyModel,
val userData: String? = null
) : IPrintable {
companion object : IMarshaller<HighlighterData> {
  override val _type: KClass<HighlighterData> = HighlighterData::class
  
  @Suppress("UNCHECKED_CAST")
  override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HighlighterData  {
    val data = buffer.readString()
    // the attributes key is interned in the "Protocol" root when one is registered
    val textAttributesKey = ctx.readInterned(buffer, "Protocol") { _, _ -> ctx.serializers.readPolymorphic<TextAttributesKeyModel>(ctx, buffer, TextAttributesKeyModel) }
    val userData = buffer.readNullable { buffer.readString() }
    return HighlighterData(data, textAttributesKey, userData)
  }
  
  override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HighlighterData)  {
    buffer.writeString(value.data)
    // Uses the same "Protocol" root name that read passes, so both sides resolve the key through
    // the same intern table.
    ctx.writeInterned(buffer, value.textAttributesKey, "Protocol") { _, _, internedValue -> ctx.serializers.writePolymorphic(ctx, buffer, internedValue) }
    // A presence marker goes first, so null user data round-trips as null.
    buffer.writeNullable(value.userData) { buffer.writeString(it) }
  }
  
  
}
override fun equals(other: Any?): Boolean  {
  if (this === other) return true
  if (other == null || other::class != this::class) return false
  
  other as HighlighterData
  
  if (data != other.data) return false
  if (textAttributesKey != other.textAttributesKey) return false
  if (userData != other.userData) return false
  
  return true
}
override fun hashCode(): Int  {
  var __r = 0
  __r = __r*31 + data.hashCode()
  __r = __r*31 + textAttributesKey.hashCode()
  // Null user data adds 0, so the hash becomes (hash(data)*31 + hash(key))*31.
  __r = __r*31 + if (userData != null) userData.hashCode() else 0
  return __r
}
override fun print(printer: PrettyPrinter)  {
  printer.println("HighlighterData (")
  printer.indent {
    print("data = "); data.print(printer); println()
    print("textAttributesKey = "); textAttributesKey.print(printer); println()
    print("userData = "); userData.print(printer); println()
  }
  printer.print(")")
}
}
