/*
 * Identifies a timestamp by an integer notification id, as a value-compared subtype of
 * ActionTimestampModel. It is serialized as a single Int with no entity id. equals, hashCode and
 * toString all rest on that one field.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class NotificationTimestampModel (
    val notificationId: Int
) : ActionTimestampModel() {
    
    //companion
    
    companion object : IMarshaller<NotificationTimestampModel> {
        override val _type: KClass<NotificationTimestampModel> = NotificationTimestampModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): NotificationTimestampModel {
            // No RdId is read or written, so an instance is rebuilt from the int alone.
            val notificationId = buffer.readInt()
            return NotificationTimestampModel(notificationId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: NotificationTimestampModel)  {
            buffer.writeInt(value.notificationId)
        }
    }
    
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact classes keeps a subclass instance with the same id from counting as
        // equal.
        if (other == null || this::class != other::class) return false
        
        other as NotificationTimestampModel
        
        if (notificationId != other.notificationId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With one field the result is notificationId itself. For example, id 7 gives 0*31+7 = 7.
        __r = __r*31 + notificationId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("NotificationTimestampModel (")
        printer.indent {
            print("notificationId = "); notificationId.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        // Single-line mode makes toString a compact one-line form of the same print output.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
