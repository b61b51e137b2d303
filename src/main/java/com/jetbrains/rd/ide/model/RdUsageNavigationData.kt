/*
 * Immutable value pairing a usage index with a focus flag, carried by signals such as
 * RdUsageList.navigateTo. The marshaller writes the Int and then the Boolean, and reads them back
 * in that order. equals and hashCode compare both fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdUsageNavigationData (
    val index: Int,
    val requestFocus: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdUsageNavigationData> {
        override val _type: KClass<RdUsageNavigationData> = RdUsageNavigationData::class
        
        /**
         * Must mirror write: first the Int index, then the Boolean.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUsageNavigationData  {
            val index = buffer.readInt()
            val requestFocus = buffer.readBool()
            return RdUsageNavigationData(index, requestFocus)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUsageNavigationData)  {
            buffer.writeInt(value.index)
            buffer.writeBool(value.requestFocus)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Requires the exact same runtime class, so an instance of any other class is never equal.
        if (other == null || other::class != this::class) return false
        
        other as RdUsageNavigationData
        
        if (index != other.index) return false
        if (requestFocus != other.requestFocus) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // For index 2 and requestFocus true: 0*31+2 = 2, then 2*31+1231 = 1293, using the JVM hash
        // of 1231 for true.
        __r = __r*31 + index.hashCode()
        __r = __r*31 + requestFocus.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdUsageNavigationData (")
        printer.indent {
            print("index = "); index.print(printer); println()
            print("requestFocus = "); requestFocus.print(printer); println()
        }
        printer.print(")")
    }
}
