/*
 * Carries a project view pane id and the ids of the nodes selected in it, as an
 * UpgradableActionTimestampModel subtype sent over the rd protocol. The companion marshaller
 * writes the pane id and then the list, and read takes them back in that same order. Equality,
 * hashing and printing use both fields.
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

class ProjectViewTimestampModel (
    val paneId: String,
    val selectedNodeIds: List<Int>
) : UpgradableActionTimestampModel()
{
    companion object : IMarshaller<ProjectViewTimestampModel> {
        override val _type: KClass<ProjectViewTimestampModel> = ProjectViewTimestampModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ProjectViewTimestampModel  {
            val paneId = buffer.readString()
            // readList pairs with writeList below and reads each element as an int, so an empty
            // selection comes back as an empty list.
            val selectedNodeIds = buffer.readList { buffer.readInt() }
            return ProjectViewTimestampModel(paneId, selectedNodeIds)
            
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ProjectViewTimestampModel)  {
            buffer.writeString(value.paneId)
            buffer.writeList(value.selectedNodeIds) { v -> buffer.writeInt(v) }
        }
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        
        other as ProjectViewTimestampModel
        
        if (paneId != other.paneId) return false
        // List equality is element-wise and order-sensitive, so the same nodes selected in a
        // different order make two models unequal.
        if (selectedNodeIds != other.selectedNodeIds) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + paneId.hashCode()
        // The list hash also depends on element order, matching equals, so equal models always
        // hash alike.
        __r = __r*31 + selectedNodeIds.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("ProjectViewTimestampModel (")
        printer.indent {
            print("paneId = "); paneId.print(printer); println()
            print("selectedNodeIds = "); selectedNodeIds.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
