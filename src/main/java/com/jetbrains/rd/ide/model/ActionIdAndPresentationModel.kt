/*
 * Pairs an action id string with a PresentationModel and provides a marshaller for sending the
 * pair across the wire. The id is stored as a plain string, and the presentation is serialized by
 * delegating to PresentationModel's own read and write. Equality and hashing combine both fields,
 * so their results depend on how PresentationModel defines equals and hashCode. print nests the
 * presentation's own printed form inside this object's indented block.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ActionIdAndPresentationModel (
    val id: String,
    val presentation: PresentationModel
) : IPrintable {
    //companion
    
    companion object : IMarshaller<ActionIdAndPresentationModel> {
        override val _type: KClass<ActionIdAndPresentationModel> = ActionIdAndPresentationModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ActionIdAndPresentationModel  {
            val id = buffer.readString()
            // The presentation is read straight after the id with the same context, matching the
            // order write uses.
            val presentation = PresentationModel.read(ctx, buffer)
            return ActionIdAndPresentationModel(id, presentation)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ActionIdAndPresentationModel)  {
            buffer.writeString(value.id)
            PresentationModel.write(ctx, buffer, value.presentation)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as ActionIdAndPresentationModel
        
        if (id != other.id) return false
        // This comparison uses PresentationModel's equals, so two pairs are equal only if that
        // type treats their presentations as equal.
        if (presentation != other.presentation) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Same 31-multiplier fold as equals' field order: id's hash times 31 plus the
        // presentation's hash, for example 1*31+4 = 35.
        __r = __r*31 + id.hashCode()
        __r = __r*31 + presentation.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ActionIdAndPresentationModel (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("presentation = "); presentation.print(printer); println()
        }
        printer.print(")")
    }
}
