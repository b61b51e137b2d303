package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass


/**
 * Value type made of ownerId and two BeComponentPosition values. Equality and hashing cover
 * exactly those three fields.
 */
data class BePopupPoint (
    val ownerId: String,
    val position: BeComponentPosition,
    val ownerPosition: BeComponentPosition
) : IPrintable {
    //companion
    
    companion object : IMarshaller<BePopupPoint> {
        override val _type: KClass<BePopupPoint> = BePopupPoint::class
        
        /**
         * The order is ownerId, position, ownerPosition, and write uses the same order. Changing
         * one side without the other misreads every later field.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BePopupPoint  {
            val ownerId = buffer.readString()
            val position = buffer.readEnum<BeComponentPosition>()
            val ownerPosition = buffer.readEnum<BeComponentPosition>()
            return BePopupPoint(ownerId, position, ownerPosition)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BePopupPoint)  {
            buffer.writeString(value.ownerId)
            buffer.writeEnum(value.position)
            buffer.writeEnum(value.ownerPosition)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        // Overrides the data-class equals explicitly, comparing the same three fields in
        // declaration order.
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as BePopupPoint
        
        if (ownerId != other.ownerId) return false
        if (position != other.position) return false
        if (ownerPosition != other.ownerPosition) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Hash with a multiplier of 31: for field hashes a, b and c the result is (a*31 + b)*31 +
        // c, and Int overflow wraps silently.
        var __r = 0
        __r = __r*31 + ownerId.hashCode()
        __r = __r*31 + position.hashCode()
        __r = __r*31 + ownerPosition.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BePopupPoint (")
        printer.indent {
            print("ownerId = "); ownerId.print(printer); println()
            print("position = "); position.print(printer); println()
            print("ownerPosition = "); ownerPosition.print(printer); println()
        }
        printer.print(")")
    }
}
