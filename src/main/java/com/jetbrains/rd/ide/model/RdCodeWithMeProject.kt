/*
 * Carries a project name and a host user name as a solution description that travels between
 * protocol sides together with an RdId. The companion marshaller writes the id and then the two
 * strings, and read consumes them in the same order before attaching the id with withId. Changing
 * the order on one side alone would misread every later field. print renders a multi-line form,
 * and deepClone rebuilds the object from its two strings.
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

class RdCodeWithMeProject(
    val projectName: String,
    val hostUserName: String
) : RdSolutionDescription() {
    
    companion object : IMarshaller<RdCodeWithMeProject> {
        override val _type: KClass<RdCodeWithMeProject> = RdCodeWithMeProject::class
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) : RdCodeWithMeProject  {
            val _id = RdId.read(buffer)
            val projectName = buffer.readString()
            val hostUserName = buffer.readString()
            val res = RdCodeWithMeProject(projectName, hostUserName)
            // The id is attached after construction because the constructor takes only the two
            // strings.
            res.withId(_id)
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCodeWithMeProject) {
            value.rdid.write(buffer)
            buffer.writeString(value.projectName)
            buffer.writeString(value.hostUserName)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdCodeWithMeProject (")
        // Inside indent, the bare print and println calls resolve to printer, so each field line
        // is written one level deeper than the opening and closing lines.
        printer.indent {
            print("projectName = "); projectName.print(printer); println()
            print("hostUserName = "); hostUserName.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdCodeWithMeProject   {
        return RdCodeWithMeProject(
            projectName,
            hostUserName
        )
    }
}
