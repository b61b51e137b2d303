/*
 * Models a text attributes key with an external name and an optional fallback key, and serializes
 * it through its companion marshaller. Writing puts the name first and then the nullable fallback,
 * interned and written polymorphically; reading must follow the same order. Equality and hashing
 * use only the name, while printing shows both fields.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readInterned
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeInterned
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class IdeaTextAttributesKey (
    val fallback: TextAttributesKeyModel?,
    externalName: String
) : TextAttributesKeyModel(externalName)
 {
    
    companion object : IMarshaller<IdeaTextAttributesKey> {
        override val _type: KClass<IdeaTextAttributesKey> = IdeaTextAttributesKey::class
        
        /**
         * The name is read before the fallback to mirror write; changing the order on one side
         * only would misalign the buffer.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): IdeaTextAttributesKey {
            val externalName = buffer.readString()
            // the fallback key is interned under the "Protocol" root when one is available
            val fallback = buffer.readNullable { ctx.readInterned(buffer, "Protocol") { _, _ -> ctx.serializers.readPolymorphic<TextAttributesKeyModel>(ctx, buffer, TextAttributesKeyModel) } }
            return IdeaTextAttributesKey(fallback, externalName)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: IdeaTextAttributesKey)  {
            buffer.writeString(value.externalName)
            // Polymorphic writing lets the fallback be any TextAttributesKeyModel subtype, such as
            // a LightTextAttributesKey.
            buffer.writeNullable(value.fallback) { ctx.writeInterned(buffer, it, "Protocol") { _, _, internedValue -> ctx.serializers.writePolymorphic(ctx, buffer, internedValue) } }
        }
        
        
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The runtime class check means a LightTextAttributesKey with the same name is never equal
        // to this key.
        if (other == null || other::class != this::class) return false
        
        other as IdeaTextAttributesKey
        
        // The fallback is not compared, so two keys with the same name but different fallbacks are
        // equal.
        if (externalName != other.externalName) return false
        
        return true
    }
    override fun hashCode(): Int {
        var __r = 0
        // Starting from 0, the result is just externalName.hashCode(), which stays consistent with
        // equals.
        __r = __r*31 + externalName.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("IdeaTextAttributesKey (")
        printer.indent {
            print("fallback = "); fallback.print(printer); println()
            print("externalName = "); externalName.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
