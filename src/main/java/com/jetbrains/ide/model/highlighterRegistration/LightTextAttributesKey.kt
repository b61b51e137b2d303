/*
 * Models a text attributes key identified only by its external name, with a companion marshaller
 * that writes and reads that single string. Equality, hashing and printing all rest on the name
 * alone.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class LightTextAttributesKey (
    externalName: String
) : TextAttributesKeyModel(externalName)
 {
    
    companion object : IMarshaller<LightTextAttributesKey> {
        override val _type: KClass<LightTextAttributesKey> = LightTextAttributesKey::class
        
        /**
         * The buffer holds only the name string, so read and write each handle exactly one field,
         * in the same order.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LightTextAttributesKey {
            val externalName = buffer.readString()
            return LightTextAttributesKey(externalName)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LightTextAttributesKey)  {
            buffer.writeString(value.externalName)
        }
        
        
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The runtime class check keeps this key unequal to an IdeaTextAttributesKey that has the
        // same name.
        if (other == null || other::class != this::class) return false
        
        other as LightTextAttributesKey
        
        if (externalName != other.externalName) return false
        
        return true
    }
    override fun hashCode(): Int {
        var __r = 0
        // With a start value of 0 the hash equals externalName.hashCode(); for the name "a" that
        // is 0*31 + 97 = 97.
        __r = __r*31 + externalName.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("LightTextAttributesKey (")
        printer.indent {
            print("externalName = "); externalName.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Renders print() through a single-line PrettyPrinter instead of the default object string.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
