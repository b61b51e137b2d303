/*
 * Describes an immutable value that pairs a line number with a RangeMarkerTimestampModel and
 * extends UpgradableActionTimestampModel. The marshaller writes the line number as an int and then
 * the nested model, with no id, and read reverses that order. Equality, hashing and printing all
 * use just these two fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class LogicalLineTimestampModel (
    val lineNumber: Int,
    val rangeMarkerTimestampModel: RangeMarkerTimestampModel
) : UpgradableActionTimestampModel() {
    //companion
    
    companion object : IMarshaller<LogicalLineTimestampModel> {
        override val _type: KClass<LogicalLineTimestampModel> = LogicalLineTimestampModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LogicalLineTimestampModel  {
            val lineNumber = buffer.readInt()
            val rangeMarkerTimestampModel = RangeMarkerTimestampModel.read(ctx, buffer)
            return LogicalLineTimestampModel(lineNumber, rangeMarkerTimestampModel)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LogicalLineTimestampModel)  {
            buffer.writeInt(value.lineNumber)
            RangeMarkerTimestampModel.write(ctx, buffer, value.rangeMarkerTimestampModel)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The class must match exactly, so an instance of a subclass is never equal to this one
        // even if its fields match.
        if (other == null || other::class != this::class) return false
        
        other as LogicalLineTimestampModel
        
        if (lineNumber != other.lineNumber) return false
        if (rangeMarkerTimestampModel != other.rangeMarkerTimestampModel) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Standard 31-multiplier combination, for example lineNumber 3 with a nested hash h gives
        // (0*31+3)*31+h = 93+h.
        var __r = 0
        __r = __r*31 + lineNumber.hashCode()
        __r = __r*31 + rangeMarkerTimestampModel.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("LogicalLineTimestampModel (")
        printer.indent {
            print("lineNumber = "); lineNumber.print(printer); println()
            print("rangeMarkerTimestampModel = "); rangeMarkerTimestampModel.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String {
        // singleLine prints the same structure as print, but on one line.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
