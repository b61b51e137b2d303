/*
 * Carries a mouse click on an inlay presentation as a serializable value. The companion marshaller
 * writes the fields in a fixed order: the inherited id, then internalId, the two polymorphic
 * models and the point. read takes them back in that same order. The two models go through
 * ctx.serializers, so their concrete subtype travels with them. The point uses PointModel's own
 * read and write. equals and hashCode cover all five fields, and toString renders the print output
 * on one line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class MouseClickedEventModel(
        val internalId: Int,
        val innerPresentationModel: InlayPresentationModel,
        val mouseEvent: MouseEventModel,
        val translated: PointModel,
        id: Long
) : MouseEvent(
        id
) {
    //companion

    companion object : IMarshaller<MouseClickedEventModel> {
        override val _type: KClass<MouseClickedEventModel> = MouseClickedEventModel::class

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): MouseClickedEventModel {
            // The inherited id is read first, before the constructor's own arguments, to mirror
            // write. Changing the order on only one side would misread every later field.
            val id = buffer.readLong()
            val internalId = buffer.readInt()
            val innerPresentationModel = ctx.serializers.readPolymorphic(ctx, buffer, InlayPresentationModel) as InlayPresentationModel
            val mouseEvent = ctx.serializers.readPolymorphic(ctx, buffer, MouseEventModel) as MouseEventModel
            val translated = PointModel.read(ctx, buffer)
            return MouseClickedEventModel(internalId, innerPresentationModel, mouseEvent, translated, id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: MouseClickedEventModel) {
            buffer.writeLong(value.id)
            buffer.writeInt(value.internalId)
            ctx.serializers.writePolymorphic(ctx, buffer, value.innerPresentationModel)
            ctx.serializers.writePolymorphic(ctx, buffer, value.mouseEvent)
            PointModel.write(ctx, buffer, value.translated)
        }


    }
    override fun equals(other: Any?): Boolean{
        if (this === other) return true
        // The exact class is compared rather than using an is-check, so an instance of a subclass
        // never counts as equal to this class.
        if (other == null || other::class != this::class) return false
        
        other as MouseClickedEventModel
        
        if (internalId != other.internalId) return false
        if (innerPresentationModel != other.innerPresentationModel) return false
        if (mouseEvent != other.mouseEvent) return false
        if (translated != other.translated) return false
        if (id != other.id) return false
        
        return true
    }
    override fun hashCode(): Int{
        // Folds the fields in the same order as equals, using multiplier 31. For example,
        // internalId 1 with every other hash 0 gives 1·31⁴ = 923521.
        var __r = 0
        __r = __r*31 + internalId.hashCode()
        __r = __r*31 + innerPresentationModel.hashCode()
        __r = __r*31 + mouseEvent.hashCode()
        __r = __r*31 + translated.hashCode()
        __r = __r*31 + id.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter){
        printer.println("MouseClickedEventModel (")
        printer.indent{
            print("internalId = "); internalId.print(printer); println()
            print("innerPresentationModel = "); innerPresentationModel.print(printer); println()
            print("mouseEvent = "); mouseEvent.print(printer); println()
            print("translated = "); translated.print(printer); println()
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Reuses print with a single-line printer, so toString always shows the same fields as the
     * multi-line form.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
