/*
 * Holds an ordered list of icon models shown as one row, with a companion marshaller that writes
 * and reads the list element by element. Each element goes through polymorphic serialization, so
 * any IconModel subclass, including another RowIconModel, can nest inside it. Equality and hashing
 * rest entirely on that list.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RowIconModel(subNodes : List<IconModel>) : IconModel() {
    
    companion object : IMarshaller<RowIconModel> {
        override val _type: KClass<RowIconModel> = RowIconModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RowIconModel {
            // The concrete subclass of each element comes from the stream rather than from this
            // method.
            val subNodes = buffer.readList { ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel) }
            return RowIconModel(subNodes)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RowIconModel) {
            buffer.writeList(value.subNodes) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
        }
        
        
    }
    val subNodes: List<IconModel> = subNodes
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        
        other as RowIconModel
        
        // List equality is order-sensitive, so the same icons in another order are not equal.
        if (subNodes != other.subNodes) return false
        
        return true
    }
    override fun hashCode(): Int {
        var __r = 0
        // With one field this reduces to the list's own hash; an empty list hashes to 1, so the
        // result is 0*31+1 = 1.
        __r = __r*31 + subNodes.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter) {
        printer.println("RowIconModel (")
        printer.indent {
            print("subNodes = "); subNodes.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
