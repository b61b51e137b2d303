/*
 * Represents a request to open a solution that carries only the inherited description and
 * package-restore flag, and converts it to and from the rd wire format. The companion marshaller
 * writes the entity id first. It then writes the description polymorphically, so its concrete
 * subtype survives, and the flag last. read consumes the same fields in the same order and
 * reattaches the id. print renders a nested, indented form, and deepClone copies the description
 * polymorphically while reusing the boolean.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdOpenSolution (
    description: RdSolutionDescription,
    restorePackages: Boolean
) : RdSolutionOpenStrategy(description, restorePackages) {
    //companion
    
    companion object : IMarshaller<RdOpenSolution> {
        override val _type: KClass<RdOpenSolution> = RdOpenSolution::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdOpenSolution  {
            val _id = RdId.read(buffer)
            val description = ctx.serializers.readPolymorphic(ctx, buffer, RdSolutionDescription) as RdSolutionDescription
            val restorePackages = buffer.readBool()
            // withId restores the id read first, so the rebuilt object keeps the sender's
            // identity; the cast narrows withId's result back to this type.
            return RdOpenSolution(description, restorePackages).withId(_id) as RdOpenSolution
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdOpenSolution)  {
            // write must emit fields in exactly the order read consumes them; reordering either
            // side would make the reader misinterpret the buffer.
            value.rdid.write(buffer)
            ctx.serializers.writePolymorphic(ctx, buffer, value.description)
            buffer.writeBool(value.restorePackages)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdOpenSolution (")
        printer.indent {
            print("description = "); description.print(printer); println()
            print("restorePackages = "); restorePackages.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdOpenSolution   {
        return RdOpenSolution(
            description.deepClonePolymorphic(),
            restorePackages
        )
    }
}
