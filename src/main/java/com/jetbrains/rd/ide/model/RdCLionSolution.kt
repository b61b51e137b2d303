/*
 * Describes a solution by its name and root directory path, and moves it to and from an rd buffer
 * through its companion marshaller. Read takes an RdId first, then the two strings, and reattaches
 * that id to the new instance. Write emits the same three values in the same order, so the two
 * methods must change together. Printing and deepClone use only the two strings.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdCLionSolution (
    val solutionName : String,
    val rootDirectory : String
) : RdSolutionDescription()
{
    companion object : IMarshaller<RdCLionSolution> {
        override val _type: KClass<RdCLionSolution> = RdCLionSolution::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCLionSolution  {
            val _id = RdId.read(buffer)
            val solutionName = buffer.readString()
            val rootDirectory = buffer.readString()
            val res = RdCLionSolution(solutionName, rootDirectory)
            // Restores the id that was read first, so the decoded object keeps the identity it was
            // written with; deepClone builds through the constructor alone and does not copy this
            // id.
            res.withId(_id)
            return res
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCLionSolution)  {
            value.rdid.write(buffer)
            buffer.writeString(value.solutionName)
            buffer.writeString(value.rootDirectory)
        }


    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdCLionSolution (")
        printer.indent {
            print("solutionName = "); solutionName.print(printer); println()
            print("rootDirectory = "); rootDirectory.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdCLionSolution   {
        return RdCLionSolution(
            solutionName,
            rootDirectory
        )
    }
}
