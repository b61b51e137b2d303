/*
 * Holds a caret's state as a pair of timestamped parts, a selection range marker and an offset,
 * and serializes it through its companion marshaller. Reading and writing delegate to the two
 * parts' own marshallers in one fixed order, and equality, hashing and printing all cover both
 * parts.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class CaretTimestampModel (
    val selection: RangeMarkerTimestampModel,
    val offset: OffsetTimestampModel
) : UpgradableActionTimestampModel()
{
    //companion
    
    companion object : IMarshaller<CaretTimestampModel> {
        override val _type: KClass<CaretTimestampModel> = CaretTimestampModel::class
        
        /**
         * Reads selection before offset, the same order write uses; swapping either side would
         * misparse the buffer.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CaretTimestampModel {
            val selection = RangeMarkerTimestampModel.read(ctx, buffer)
            val offset = OffsetTimestampModel.read(ctx, buffer)
            return CaretTimestampModel(selection, offset)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CaretTimestampModel)  {
            RangeMarkerTimestampModel.write(ctx, buffer, value.selection)
            OffsetTimestampModel.write(ctx, buffer, value.offset)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match, so an instance of a subclass never equals this one even with the same
        // parts.
        if (other == null || other::class != this::class) return false
        
        other as CaretTimestampModel
        
        if (selection != other.selection) return false
        if (offset != other.offset) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Each part is folded in with a multiplier of 31: with part hashes 3 and 4 the result is
        // (0*31+3)*31+4 = 97.
        __r = __r*31 + selection.hashCode()
        __r = __r*31 + offset.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CaretTimestampModel (")
        printer.indent {
            print("selection = "); selection.print(printer); println()
            print("offset = "); offset.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
