/*
 * Holds a request to navigate to a usage group: the usage index, the grouping rule name and
 * whether focus should be requested. The companion marshaller writes the three fields in order and
 * reads them back in that same order, sending the string plainly rather than interned. Equality
 * and hashing cover all three fields, and print renders them for debug output.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.*
import com.jetbrains.rd.util.string.*
import kotlin.reflect.KClass

data class RdUsageGroupNavigationData (
    val usageIndex: Int,
    val groupingRuleName: String,
    val requestFocus: Boolean
) : IPrintable {
    companion object : IMarshaller<RdUsageGroupNavigationData> {
        override val _type: KClass<RdUsageGroupNavigationData> = RdUsageGroupNavigationData::class
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUsageGroupNavigationData  {
            // The read order of int, string, then bool mirrors write, so changing one side alone
            // misreads the buffer.
            val usageIndex  = buffer.readInt()
            val groupingRuleName  = buffer.readString()
            val requestFocus  = buffer.readBool()
            return RdUsageGroupNavigationData(usageIndex, groupingRuleName, requestFocus)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUsageGroupNavigationData)  {
            buffer.writeInt(value.usageIndex)
            buffer.writeString(value.groupingRuleName)
            buffer.writeBool(value.requestFocus)
        }
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdUsageGroupNavigationData
        
        if (usageIndex != other.usageIndex) return false
        if (groupingRuleName != other.groupingRuleName) return false
        if (requestFocus != other.requestFocus) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // The hash folds the fields in equals order with multiplier 31. For example, starting from
        // 0, usageIndex 2 gives 2, then 2*31 plus the name's hash, then that sum times 31 plus
        // requestFocus's hash.
        __r = __r*31 + usageIndex.hashCode()
        __r = __r*31 + groupingRuleName.hashCode()
        __r = __r*31 + requestFocus.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdUsageGroupNavigationData (")
        printer.indent {
            print("usageIndex = "); usageIndex.print(printer); println()
            print("groupingRuleName = "); groupingRuleName.print(printer); println()
            print("requestFocus = "); requestFocus.print(printer); println()
        }
        printer.print(")")
    }
    
}
