/*
 * Represents a solution-open request that also lists files to open and post-processing parameters,
 * with rd serialization, pretty printing and cloning. The marshaller writes the id, the
 * polymorphic description and the restore flag first. It then writes the file list element by
 * element with RdFileToOpen's marshaller, and finally the parameters through
 * RdPostProcessParameters. read mirrors this order and then passes the values to the constructor,
 * whose argument order differs from the wire order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdOpenSolutionAndPostprocess (
    val filesToOpen: List<RdFileToOpen>,
    val parameters: RdPostProcessParameters,
    description: RdSolutionDescription,
    restorePackages: Boolean
) : RdSolutionOpenStrategy(description, restorePackages) {
    //companion
    
    companion object : IMarshaller<RdOpenSolutionAndPostprocess> {
        override val _type: KClass<RdOpenSolutionAndPostprocess> = RdOpenSolutionAndPostprocess::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdOpenSolutionAndPostprocess  {
            val _id = RdId.read(buffer)
            val description = ctx.serializers.readPolymorphic(ctx, buffer, RdSolutionDescription) as RdSolutionDescription
            val restorePackages = buffer.readBool()
            // Each element is decoded by RdFileToOpen.read, matching the per-element writer used
            // in write, so the list comes back with as many elements as were written.
            val filesToOpen = buffer.readList { RdFileToOpen.read(ctx, buffer) }
            val parameters = RdPostProcessParameters.read(ctx, buffer)
            return RdOpenSolutionAndPostprocess(filesToOpen, parameters, description, restorePackages).withId(_id) as RdOpenSolutionAndPostprocess
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdOpenSolutionAndPostprocess)  {
            value.rdid.write(buffer)
            ctx.serializers.writePolymorphic(ctx, buffer, value.description)
            buffer.writeBool(value.restorePackages)
            // The list goes after the inherited fields and before the parameters; read depends on
            // this exact position.
            buffer.writeList(value.filesToOpen) { v -> RdFileToOpen.write(ctx, buffer, v)  }
            RdPostProcessParameters.write(ctx, buffer, value.parameters)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdOpenSolutionAndPostprocess (")
        printer.indent {
            print("filesToOpen = "); filesToOpen.print(printer); println()
            print("parameters = "); parameters.print(printer); println()
            print("description = "); description.print(printer); println()
            print("restorePackages = "); restorePackages.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdOpenSolutionAndPostprocess   {
        // Only the description is deep-cloned; filesToOpen and parameters are passed through
        // as-is, so the clone shares those references with the original.
        return RdOpenSolutionAndPostprocess(
            filesToOpen,
            parameters,
            description.deepClonePolymorphic(),
            restorePackages
        )
    }
}
