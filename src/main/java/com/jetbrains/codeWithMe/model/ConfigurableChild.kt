/*
 * Describes a configurable child by its id, display name and optional weight, and serializes it
 * for rd. The companion marshaller writes id, displayName and then weight behind a presence flag,
 * and read consumes them in that same order. Equals, hashCode and print all use these three
 * fields.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class ConfigurableChild (
    val id: String,
    val displayName: String,
    val weight: Int?
) : ConfigurableInfoBase()
 {
    
    companion object : IMarshaller<ConfigurableChild> {
        override val _type: KClass<ConfigurableChild> = ConfigurableChild::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ConfigurableChild  {
            val id = buffer.readString()
            val displayName = buffer.readString()
            // weight is the only nullable field: a false flag yields null and no Int is read.
            val weight = if (buffer.readBoolean()) buffer.readInt() else null
            return ConfigurableChild(id, displayName, weight)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ConfigurableChild)  {
            buffer.writeString(value.id)
            buffer.writeString(value.displayName)
            buffer.writeNullable(value.weight) {buffer.writeInt(it)}
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Because exact classes are compared, another ConfigurableInfoBase subclass with the same
        // field values is never equal to this.
        if (other == null || other::class != this::class) return false
        
        other as ConfigurableChild
        
        if (id != other.id) return false
        if (displayName != other.displayName) return false
        if (weight != other.weight) return false
        
        return true
    }
    /**
     * Example: id "a" (hash 97), displayName "b" (98) and a null weight give
     * ((0*31+97)*31+98)*31+0 = 96255.
     */
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + id.hashCode()
        __r = __r*31 + displayName.hashCode()
        __r = __r*31 + if (weight != null) weight.hashCode() else 0
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("ConfigurableChild (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("displayName = "); displayName.print(printer); println()
            print("weight = "); weight.print(printer); println()
        }
        printer.print(")")
    }
}
