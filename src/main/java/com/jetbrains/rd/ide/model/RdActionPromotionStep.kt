/*
 * Holds one UI feature step made of three parallel-looking lists: action ids, integer indices and
 * disabled ids, plus the inherited controlId. The companion marshaller writes controlId first
 * through the polymorphic serializers, then the three lists, and read consumes them in exactly
 * that order. Changing the order on one side only would misalign every later field on the wire.
 * Equality, hashing and printing all cover the same four fields, and toString reuses print on a
 * single-line printer.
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

class RdActionPromotionStep (
    val actionIds: List<String>,
    val indices: List<Int>,
    val disabledIds: List<String>,
    controlId: ComponentId
) : RdUIFeatureStep(
    controlId
) {
    //companion
    
    companion object : IMarshaller<RdActionPromotionStep> {
        override val _type: KClass<RdActionPromotionStep> = RdActionPromotionStep::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdActionPromotionStep  {
            // controlId comes first here although it is last in the constructor, because write
            // emits it first; it is polymorphic, so the concrete ComponentId subtype is resolved
            // by ctx.serializers.
            val controlId = ctx.serializers.readPolymorphic<ComponentId>(ctx, buffer, ComponentId)
            // The lists are read in the order write emits them, and this code does not check that
            // their lengths agree with each other.
            val actionIds = buffer.readList {buffer.readString()}
            val indices = buffer.readList {buffer.readInt()}
            val disabledIds = buffer.readList {buffer.readString()}
            return RdActionPromotionStep(actionIds, indices, disabledIds, controlId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdActionPromotionStep)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.controlId)
            buffer.writeList(value.actionIds) { v -> buffer.writeString(v) }
            buffer.writeList(value.indices) { v -> buffer.writeInt(v) }
            buffer.writeList(value.disabledIds) { v -> buffer.writeString(v) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact classes rather than using an `is` check means an instance of any
        // subclass never equals an instance of this class.
        if (other == null || other::class != this::class) return false
        
        other as RdActionPromotionStep
        
        if (actionIds != other.actionIds) return false
        if (indices != other.indices) return false
        if (disabledIds != other.disabledIds) return false
        if (controlId != other.controlId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // The hash folds each field in with a multiplier of 31; if all four field hashes were 1,
        // __r goes 1, 32, 993, 30784.
        var __r = 0
        __r = __r*31 + actionIds.hashCode()
        __r = __r*31 + indices.hashCode()
        __r = __r*31 + disabledIds.hashCode()
        __r = __r*31 + controlId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdActionPromotionStep (")
        printer.indent {
            print("actionIds = "); actionIds.print(printer); println()
            print("indices = "); indices.print(printer); println()
            print("disabledIds = "); disabledIds.print(printer); println()
            print("controlId = "); controlId.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * The result is the same text print produces, but laid out on a single line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
