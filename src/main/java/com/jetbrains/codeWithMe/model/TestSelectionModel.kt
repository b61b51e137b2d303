/*
 * Pairs an executionId with an optional selected location string and defines its rd wire form: a
 * long, then a presence boolean, then the string only when the location is present. read and write
 * in the companion must keep that order in step. equals, hashCode and print use only these two
 * values, so state held by ActionTimestampModel plays no part in equality or in the printed form.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.ide.model.ActionTimestampModel
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class TestSelectionModel (
    val executionId: Long,
    val selectedLocation: String?
) : ActionTimestampModel() {
    
    companion object : IMarshaller<TestSelectionModel> {
        override val _type: KClass<TestSelectionModel> = TestSelectionModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TestSelectionModel {
            val executionId = buffer.readLong()
            // A false flag means write saw a null location and wrote no string, so no string is
            // read here.
            val selectedLocation = if (buffer.readBoolean()) buffer.readString() else null
            return TestSelectionModel(executionId, selectedLocation)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TestSelectionModel)  {
            buffer.writeLong(value.executionId)
            buffer.writeNullable(value.selectedLocation) { buffer.writeString(it) }
        }
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as TestSelectionModel
        
        if (executionId != other.executionId) return false
        if (selectedLocation != other.selectedLocation) return false
        
        return true
    }
    /**
     * For example, executionId 5 with a null location gives 0*31+5 = 5, then 5*31+0 = 155.
     * Long.hashCode of a value below 2^32 is the value itself.
     */
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + executionId.hashCode()
        __r = __r*31 + if (selectedLocation != null) selectedLocation.hashCode() else 0
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("TestSelectionModel (")
        printer.indent {
            print("executionId = "); executionId.print(printer); println()
            print("selectedLocation = "); selectedLocation.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * This reuses print in single-line mode, so toString follows any field added to print.
     */
    override fun toString() = PrettyPrinter().singleLine().apply { print(this) }.toString()
}
