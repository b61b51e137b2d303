/*
 * Describes a solution by its name, directory and project file paths, and lets it travel as an Rd
 * model value. The companion object is its marshaller: write emits the id, then the fields in
 * declaration order, and read takes them back in that same order. print renders the fields for
 * pretty-printed output, and deepClone rebuilds an instance from the stored fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdVirtualSolution (
    val solutionName: String,
    val solutionDirectory: String,
    val projectFilePaths: List<String>
) : RdSolutionDescription() {
    
    companion object : IMarshaller<RdVirtualSolution> {
        override val _type: KClass<RdVirtualSolution> = RdVirtualSolution::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdVirtualSolution  {
            // The id is read first because write puts rdid ahead of every field, so a change to
            // the order on one side misaligns every value after it.
            val _id = RdId.read(buffer)
            val solutionName = buffer.readString()
            val solutionDirectory = buffer.readString()
            // The path list is read as a length-prefixed sequence of strings, matching writeList
            // in write.
            val projectFilePaths = buffer.readList { buffer.readString() }
            // withId attaches the id that was read, so the new instance carries the sender's id.
            return RdVirtualSolution(solutionName, solutionDirectory, projectFilePaths).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdVirtualSolution)  {
            value.rdid.write(buffer)
            buffer.writeString(value.solutionName)
            buffer.writeString(value.solutionDirectory)
            buffer.writeList(value.projectFilePaths) { v -> buffer.writeString(v) }
        }
        
        
    }
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdVirtualSolution (")
        printer.indent {
            print("solutionName = "); solutionName.print(printer); println()
            print("solutionDirectory = "); solutionDirectory.print(printer); println()
            print("projectFilePaths = "); projectFilePaths.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * The clone reuses the same projectFilePaths list reference and, unlike read, does not apply
     * an id through withId.
     */
    override fun deepClone(): RdVirtualSolution   {
        return RdVirtualSolution(solutionName, solutionDirectory, projectFilePaths)
    }
}
