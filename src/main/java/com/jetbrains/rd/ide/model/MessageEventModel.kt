/*
 * Describes one build message event: its kind, group, optional file position and optional detailed
 * text, on top of the common build-event fields inherited from BuildEventModel. The companion
 * marshaller writes the inherited fields first and the message-specific ones after, and read
 * consumes them in exactly that order, so the two methods must change together. Equality, hashing
 * and pretty printing each cover all nine fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class MessageEventModel (
    val kind : MessageEventKind, 
    val group : String, 
    val filePosition : FilePositionModel?, 
    val detailedMessage : String?, 
        buildId: Long, id: Long, parentId: Long?, eventTime: Long, message: String
) :  BuildEventModel(buildId, id, parentId, eventTime, message) {
    //companion
    
    companion object : IMarshaller<MessageEventModel> {
        override val _type: KClass<MessageEventModel> = MessageEventModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): MessageEventModel  {
            val buildId = buffer.readLong()
            val id = buffer.readLong()
            // Nullable fields are stored as a presence flag followed by the value only when the
            // flag is true, matching writeNullable in write; a null parentId therefore costs only
            // the false flag.
            val parentId = if (buffer.readBoolean()) buffer.readLong() else null
            val eventTime = buffer.readLong()
            val message = buffer.readString()
            
            // The inherited fields are done at this point, and the message-specific fields follow
            // in the same order that write emits them; swapping any two reads would misparse every
            // later field.
            val kind = buffer.readEnum<MessageEventKind>()
            val group = buffer.readString()
            // The file position is handed to FilePositionModel's own marshaller, still inside the
            // same flag-then-value nullable layout.
            val filePosition = if (buffer.readBoolean()) FilePositionModel.read(ctx, buffer) else null
            val detailedMessage = if (buffer.readBoolean()) buffer.readString() else null
            // The constructor takes the message-specific fields first and the inherited ones last,
            // unlike the wire order, so the arguments are rearranged here rather than passed in
            // reading order.
            return MessageEventModel(kind, group, filePosition, detailedMessage, buildId, id, parentId, eventTime, message)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: MessageEventModel) {
            buffer.writeLong(value.buildId)
            buffer.writeLong(value.id)
            buffer.writeNullable(value.parentId) { buffer.writeLong(it) }
            buffer.writeLong(value.eventTime)
            buffer.writeString(value.message)
            
            buffer.writeEnum(value.kind)
            buffer.writeString(value.group)
            buffer.writeNullable(value.filePosition) { FilePositionModel.write(ctx, buffer, it) }
            buffer.writeNullable(value.detailedMessage) { buffer.writeString(it) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact classes keeps a subclass instance from ever equaling a
        // MessageEventModel, even when every field matches.
        if (other == null || other::class != this::class) return false
        
        other as MessageEventModel
        
        if (kind != other.kind) return false
        if (group != other.group) return false
        if (filePosition != other.filePosition) return false
        if (detailedMessage != other.detailedMessage) return false
        if (buildId != other.buildId) return false
        if (id != other.id) return false
        if (parentId != other.parentId) return false
        if (eventTime != other.eventTime) return false
        if (message != other.message) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + kind.hashCode()
        __r = __r*31 + group.hashCode()
        // A null field adds 0, so a null filePosition only multiplies the running value by 31;
        // this keeps null and non-null values hashing consistently with equals.
        __r = __r*31 + (filePosition?.hashCode() ?: 0)
        __r = __r*31 + (detailedMessage?.hashCode() ?: 0)
        __r = __r*31 + buildId.hashCode()
        __r = __r*31 + id.hashCode()
        __r = __r*31 + (parentId?.hashCode() ?: 0)
        __r = __r*31 + eventTime.hashCode()
        __r = __r*31 + message.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("MessageEventModel (")
        printer.indent {
            print("kind = "); kind.print(printer); println()
            print("group = "); group.print(printer); println()
            // Nullable fields go through the print extension on a possibly null receiver, so a
            // missing file position or detailed message still prints without a separate null
            // check.
            print("filePosition = "); filePosition.print(printer); println()
            print("detailedMessage = "); detailedMessage.print(printer); println()
            print("buildId = "); buildId.print(printer); println()
            print("id = "); id.print(printer); println()
            print("parentId = "); parentId.print(printer); println()
            print("eventTime = "); eventTime.print(printer); println()
            print("message = "); message.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
