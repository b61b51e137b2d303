/*
 * Describes a notification group as an immutable value that can be sent over the rd protocol. The
 * companion marshaller writes the six fields in one fixed order and reads them back in that same
 * order, so the two methods must always change together. equals and hashCode are built from the
 * same six fields, so equal groups hash alike. print renders each field on its own indented line
 * through a PrettyPrinter.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdNotificationGroupModel (
    val id: String,
    val displayType: RdNotificationDisplayType,
    val isLogBeDefault: Boolean,
    val toolwindowId: String?,
    val hideFromSettings: Boolean,
    val title: String?
): IPrintable {
    companion object : IMarshaller<RdNotificationGroupModel> {
        override val _type: KClass<RdNotificationGroupModel> = RdNotificationGroupModel::class
        
        /**
         * Reads fields in exactly the order write emits them; swapping any two reads would shift
         * every later value and either fail or silently build a wrong object.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdNotificationGroupModel = RdNotificationGroupModel(
            buffer.readString(),
            buffer.readEnum<RdNotificationDisplayType>(),
            buffer.readBool(),
            buffer.readNullable { buffer.readString() },
            buffer.readBool(),
            buffer.readNullable { buffer.readString() }
        )
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdNotificationGroupModel)  {
            buffer.writeString(value.id)
            buffer.writeEnum(value.displayType)
            buffer.writeBool(value.isLogBeDefault)
            // A null toolwindowId or title is encoded by writeNullable and decoded by readNullable
            // at the same position, so null survives the round trip.
            buffer.writeNullable(value.toolwindowId) { buffer.writeString(it) }
            buffer.writeBool(value.hideFromSettings)
            buffer.writeNullable(value.title) { buffer.writeString(it) }
        }
        
        
    }
    
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // An exact class match is required, so an object of any other type is never equal, even
        // with matching fields.
        if (other == null || other::class != this::class) return false
        
        other as RdNotificationGroupModel
        
        if (id != other.id) return false
        if (displayType != other.displayType) return false
        if (isLogBeDefault != other.isLogBeDefault) return false
        if (toolwindowId != other.toolwindowId) return false
        if (hideFromSettings != other.hideFromSettings) return false
        if (title != other.title) return false
        
        return true
    }
    
    override fun hashCode(): Int  {
        // Folds each field into the running value by multiplying by 31 and adding its hash, in
        // declaration order; a null nullable field adds 0, so two groups that differ only by a
        // null title still hash alike if other fields match.
        var __r = 0
        __r = __r*31 + id.hashCode()
        __r = __r*31 + displayType.hashCode()
        __r = __r*31 + isLogBeDefault.hashCode()
        __r = __r*31 + if (toolwindowId != null) toolwindowId.hashCode() else 0
        __r = __r*31 + hideFromSettings.hashCode()
        __r = __r*31 + if (title != null) title.hashCode() else 0
        return __r
    }
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdNotificationGroupModel (")
        // Inside this block print and println go to the printer, so each field line is indented
        // one level.
        printer.indent {
            print("id = "); id.print(printer); println()
            print("displayType = "); displayType.print(printer); println()
            print("isLogBeDefault = "); isLogBeDefault.print(printer); println()
            print("toolwindowId = "); toolwindowId.print(printer); println()
            print("hideFromSettings = "); hideFromSettings.print(printer); println()
            print("title = "); title.print(printer); println()
        }
        printer.print(")")
    }
}
