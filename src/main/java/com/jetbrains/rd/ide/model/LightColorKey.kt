/*
 * Adds a concrete ColorKeyModel subtype that holds an external name and an optional default color,
 * with value equality, printing and a marshaller. The companion writes the name as a plain string
 * and then the nullable color with its runtime type, and read restores them in the same order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class LightColorKey(externalName: String, defaultColor: AbstractColor?) : ColorKeyModel(externalName, defaultColor) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Because the runtime classes must match exactly, a LightColorKey never equals a
        // ColorKeyModel of another class, even when the name and color are the same.
        if (other == null || other::class != this::class) return false

        other as LightColorKey

        if (externalName != other.externalName) return false
        if (defaultColor != other.defaultColor) return false

        return true
    }

    override fun hashCode(): Int {
        var __r = 0
        __r = __r * 31 + externalName.hashCode()
        // A null default color counts as 0, so two keys with the same name and no color hash
        // alike.
        __r = __r * 31 + if (defaultColor != null) defaultColor.hashCode() else 0
        return __r
    }

    override fun print(printer: PrettyPrinter) {
        printer.println("LightColorKey (")
        printer.indent {
            print("externalName = "); externalName.print(printer); println()
            print("defaultColor = "); defaultColor.print(printer); println()
        }
        printer.print(")")
    }

    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }

    companion object : IMarshaller<LightColorKey> {
        override val _type: KClass<LightColorKey> = LightColorKey::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LightColorKey {
            val externalName = buffer.readString()
            // The color is read polymorphically inside the nullable wrapper, so any AbstractColor
            // subtype written by write comes back as its own class.
            val defaultColor = buffer.readNullable { ctx.serializers.readPolymorphic<AbstractColor>(ctx, buffer, AbstractColor) }
            return LightColorKey(externalName, defaultColor)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LightColorKey) {
            buffer.writeString(value.externalName)
            buffer.writeNullable(value.defaultColor) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        }
    }
}
