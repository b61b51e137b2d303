/*
 * A configuration and platform pair of plain strings, serialized as two strings in that order.
 * Although it is a data class, it supplies its own equals and hashCode, both based on the same two
 * fields. Its printer lists both fields inside parentheses.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdConfigurationAndPlatform (
    val configuration: String,
    val platform: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdConfigurationAndPlatform> {
        override val _type: KClass<RdConfigurationAndPlatform> = RdConfigurationAndPlatform::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdConfigurationAndPlatform  {
            // Read order mirrors write: configuration first, then platform.
            val configuration = buffer.readString()
            val platform = buffer.readString()
            return RdConfigurationAndPlatform(configuration, platform)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdConfigurationAndPlatform)  {
            buffer.writeString(value.configuration)
            buffer.writeString(value.platform)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Requires the exact same class, not just a compatible type.
        if (other == null || other::class != this::class) return false
        
        other as RdConfigurationAndPlatform
        
        if (configuration != other.configuration) return false
        if (platform != other.platform) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With a configuration hash of 2 and a platform hash of 3, the result is (0*31 + 2)*31 + 3
        // = 65.
        __r = __r*31 + configuration.hashCode()
        __r = __r*31 + platform.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdConfigurationAndPlatform (")
        // Each field prints on its own indented line between the opening line and the closing
        // parenthesis.
        printer.indent {
            print("configuration = "); configuration.print(printer); println()
            print("platform = "); platform.print(printer); println()
        }
        printer.print(")")
    }
}
