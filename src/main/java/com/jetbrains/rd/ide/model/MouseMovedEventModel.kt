/*
 * Holds the data of one mouse-moved event: an internal number, an inlay presentation model, the
 * mouse event model and a translated point, plus the event id inherited from MouseEvent. The
 * companion marshaller writes these values to a byte buffer and reads them back. Read must take
 * the fields in exactly the order write puts them: id, internalId, presentation, mouse event,
 * point. Equality, hashing and pretty printing all cover the same five values.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class MouseMovedEventModel (
    val internalId: Int,
    val innerPresentationModel: InlayPresentationModel,
    val mouseEvent: MouseEventModel,
    val translated: PointModel,
    id: Long
) : MouseEvent(id) {
    companion object : IMarshaller<MouseMovedEventModel> {
        override val _type: KClass<MouseMovedEventModel> = MouseMovedEventModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): MouseMovedEventModel  {
            // The inherited id comes first in the buffer even though it is the last constructor
            // argument; reordering these reads against write would misparse every later field.
            val id = buffer.readLong()
            val internalId = buffer.readInt()
            // Both object fields go through the polymorphic serializers so that a subtype of the
            // declared class can be read back; the cast throws a ClassCastException if the buffer
            // holds an unrelated type.
            val innerPresentationModel = ctx.serializers.readPolymorphic(ctx, buffer, InlayPresentationModel) as InlayPresentationModel
            val mouseEvent = ctx.serializers.readPolymorphic(ctx, buffer, MouseEventModel) as MouseEventModel
            val translated = PointModel.read(ctx, buffer)
            return MouseMovedEventModel(internalId, innerPresentationModel, mouseEvent, translated, id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: MouseMovedEventModel)  {
            buffer.writeLong(value.id)
            buffer.writeInt(value.internalId)
            ctx.serializers.writePolymorphic(ctx, buffer, value.innerPresentationModel)
            ctx.serializers.writePolymorphic(ctx, buffer, value.mouseEvent)
            PointModel.write(ctx, buffer, value.translated)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact runtime classes means an instance never equals an object of a subclass,
        // even when all fields match.
        if (other == null || other::class != this::class) return false
        
        other as MouseMovedEventModel
        
        if (internalId != other.internalId) return false
        if (innerPresentationModel != other.innerPresentationModel) return false
        if (mouseEvent != other.mouseEvent) return false
        if (translated != other.translated) return false
        if (id != other.id) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + internalId.hashCode()
        __r = __r*31 + innerPresentationModel.hashCode()
        __r = __r*31 + mouseEvent.hashCode()
        __r = __r*31 + translated.hashCode()
        __r = __r*31 + id.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("MouseMovedEventModel (")
        printer.indent {
            print("internalId = "); internalId.print(printer); println()
            print("innerPresentationModel = "); innerPresentationModel.print(printer); println()
            print("mouseEvent = "); mouseEvent.print(printer); println()
            print("translated = "); translated.print(printer); println()
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
}
