/*
 * Carries post-processing options across the rd protocol: a reformat flag and a list of extra
 * string parameters. The companion marshaller writes the flag first and then the list, each
 * element as a string, and read takes them back in that order to rebuild the value. equals and
 * hashCode are written out explicitly over both fields, and print renders them indented under the
 * type name.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdPostProcessParameters (
    val reformat: Boolean,
    val additionalParameters: List<String>
) : IPrintable {
    
    companion object : IMarshaller<RdPostProcessParameters> {
        override val _type: KClass<RdPostProcessParameters> = RdPostProcessParameters::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPostProcessParameters  {
            val reformat = buffer.readBool()
            // Each element is read with readString, matching writeString in write, so any change
            // to the element encoding must be made on both sides.
            val additionalParameters = buffer.readList { buffer.readString() }
            return RdPostProcessParameters(reformat, additionalParameters)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPostProcessParameters)  {
            buffer.writeBool(value.reformat)
            buffer.writeList(value.additionalParameters) { v -> buffer.writeString(v)
            }
        }
        
        
    }
    override fun equals(other: Any?): Boolean{
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdPostProcessParameters
        
        if (reformat != other.reformat) return false
        if (additionalParameters != other.additionalParameters) return false
        
        return true
    }
    override fun hashCode(): Int{
        var __r = 0
        __r = __r*31 + reformat.hashCode()
        // Boolean and list hashes follow the JVM rules: reformat = true with an empty list gives
        // 1231*31 + 1 = 38162.
        __r = __r*31 + additionalParameters.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdPostProcessParameters (")
        printer.indent {
            print("reformat = "); reformat.print(printer); println()
            print("additionalParameters = "); additionalParameters.print(printer); println()
        }
        printer.print(")")
    }
}
