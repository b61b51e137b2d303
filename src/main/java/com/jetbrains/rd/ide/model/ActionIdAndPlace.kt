/*
 * Holds an immutable pair of strings, an action id and a place, with a marshaller that writes and
 * reads them as two consecutive strings. Equality and hashing both use the two fields in the same
 * order, so equal pairs always produce equal hashes. print renders the pair as an indented block.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ActionIdAndPlace (
    val id: String,
    val place: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<ActionIdAndPlace> {
        override val _type: KClass<ActionIdAndPlace> = ActionIdAndPlace::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ActionIdAndPlace  {
            // Fields are read in the order write emits them, id then place, so the two methods
            // must change together.
            val id = buffer.readString()
            val place = buffer.readString()
            return ActionIdAndPlace(id, place)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ActionIdAndPlace)  {
            buffer.writeString(value.id)
            buffer.writeString(value.place)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // An exact runtime class match is required, not just an instance-of check.
        if (other == null || other::class != this::class) return false
        
        other as ActionIdAndPlace
        
        if (id != other.id) return false
        if (place != other.place) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // The hash starts at 0 and folds in each field as r*31+h, so an id hash of 2 and a place
        // hash of 3 give 2*31+3 = 65, and Int overflow simply wraps.
        var __r = 0
        __r = __r*31 + id.hashCode()
        __r = __r*31 + place.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ActionIdAndPlace (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("place = "); place.print(printer); println()
        }
        printer.print(")")
    }
}
