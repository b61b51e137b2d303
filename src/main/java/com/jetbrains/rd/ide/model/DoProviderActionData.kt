/*
 * Pairs a provider id with annotation position info as a value that can be sent over the protocol,
 * printed and compared. The marshaller handles the int first and the position info second, and
 * leaves the encoding of the position info to AnnotationPositionInfo.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class DoProviderActionData (
    val providerId: Int,
    val annotationsPositionInfo: AnnotationPositionInfo
) : IPrintable {
    
    companion object : IMarshaller<DoProviderActionData> {
        override val _type: KClass<DoProviderActionData> = DoProviderActionData::class
        
        /**
         * Read order must mirror write: first the int, then the nested AnnotationPositionInfo.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DoProviderActionData  {
            val providerId = buffer.readInt()
            val annotationsPositionInfo = AnnotationPositionInfo.read(ctx, buffer)
            return DoProviderActionData(providerId, annotationsPositionInfo)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DoProviderActionData)  {
            buffer.writeInt(value.providerId)
            AnnotationPositionInfo.write(ctx, buffer, value.annotationsPositionInfo)
        }
        
        
    }
    // Equal only when both sides have exactly the same runtime class
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // An instance of a subclass or another type never compares equal, even when its fields
        // match.
        if (other == null || other::class != this::class) return false
        
        other as DoProviderActionData
        
        if (providerId != other.providerId) return false
        if (annotationsPositionInfo != other.annotationsPositionInfo) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var result = 0
        // Combines the fields as (0*31 + providerId)*31 + infoHash. For providerId 2 and an info
        // hash of 5 this gives 67, and Int overflow wraps silently.
        result = result*31 + providerId.hashCode()
        result = result*31 + annotationsPositionInfo.hashCode()
        return result
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("DoProviderActionData (")
        // Each field is printed on its own line inside an indented block.
        printer.indent {
            print("providerId = "); providerId.print(printer); println()
            print("annotationsPositionInfo = "); annotationsPositionInfo.print(printer); println()
        }
        printer.print(")")
    }
}
