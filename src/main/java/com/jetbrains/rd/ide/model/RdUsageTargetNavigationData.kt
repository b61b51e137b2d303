/*
 * RdUsageTargetNavigationData is an immutable value, an index plus a requestFocus flag, sent as
 * the payload of a navigation signal. Unlike the bindable models, it carries no id. Its marshaller
 * writes just an Int and then a Boolean, and read restores them in that order. The equality, hash
 * and print members compare, combine or list both fields.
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

data class RdUsageTargetNavigationData (
    val index: Int,
    val requestFocus: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdUsageTargetNavigationData> {
        override val _type: KClass<RdUsageTargetNavigationData> = RdUsageTargetNavigationData::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUsageTargetNavigationData  {
            val index = buffer.readInt()
            // The Boolean follows the Int, matching the order used in write.
            val requestFocus = buffer.readBool()
            return RdUsageTargetNavigationData(index, requestFocus)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUsageTargetNavigationData) {
            buffer.writeInt(value.index)
            buffer.writeBool(value.requestFocus)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact runtime classes are compared, so an object of any other class is never equal
        // to this one.
        if (other == null || other::class != this::class) return false
        
        other as RdUsageTargetNavigationData
        
        if (index != other.index) return false
        if (requestFocus != other.requestFocus) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Hashing starts at 0 and folds in each field with multiplier 31. For index 2 and
        // requestFocus true, this gives (0*31+2)*31 + 1231 = 1293, because true hashes to 1231 on
        // the JVM.
        var __r = 0
        __r = __r*31 + index.hashCode()
        __r = __r*31 + requestFocus.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdUsageTargetNavigationData (")
        printer.indent {
            print("index = "); index.print(printer); println()
            print("requestFocus = "); requestFocus.print(printer); println()
        }
        printer.print(")")
    }
}
