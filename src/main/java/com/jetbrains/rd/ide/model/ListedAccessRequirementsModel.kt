/*
 * Access requirements given as a list of access levels, as one subtype of AccessRequirementsModel.
 * The companion marshaller writes the list with writeList and reads it back with readList, and
 * each element is handled by AccessLevelModel. Equality, hashing and printing all depend on the
 * list alone, and toString reuses print with a single-line printer.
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

/**
 * Access requirements given as a list of access levels.
 */
class ListedAccessRequirementsModel (
    val levels: List<AccessLevelModel>
) : AccessRequirementsModel() {
    companion object : IMarshaller<ListedAccessRequirementsModel> {
        override val _type: KClass<ListedAccessRequirementsModel> = ListedAccessRequirementsModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ListedAccessRequirementsModel  {
            // Each element is read by AccessLevelModel.read, so the layout must match what write
            // produces.
            val levels = buffer.readList { AccessLevelModel.read(ctx, buffer) }
            return ListedAccessRequirementsModel(levels)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ListedAccessRequirementsModel)  {
            buffer.writeList(value.levels) { v -> AccessLevelModel.write(ctx, buffer, v)}
            
        }
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Two instances whose lists are equal but whose runtime classes differ are unequal.
        if (other == null || other::class != this::class) return false
        
        other as ListedAccessRequirementsModel
        
        if (levels != other.levels) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // With a single field the result is 0*31 plus the list's hash, which is the same as
        // levels.hashCode().
        __r = __r*31 + levels.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("ListedAccessRequirementsModel (")
        printer.indent {
            print("levels = "); levels.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        // singleLine makes print produce a one-line string instead of the indented multi-line
        // block.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
