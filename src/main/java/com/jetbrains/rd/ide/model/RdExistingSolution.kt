/*
 * Describes a solution by its directory and a reactive optional name that is registered as a
 * bindable child, so the name can be set or observed after the object is bound. The public
 * constructor starts with a fresh optional property, and read and deepClone use the private
 * constructor to pass in an existing one. The marshaller writes the RdId, the directory string and
 * the property, in that order. read restores the id with withId.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdExistingSolution private constructor(
    val solutionDirectory: String,
    private val _solutionName: RdOptionalProperty<String>
) : RdSolutionDescription() {
    //companion
    
    companion object : IMarshaller<RdExistingSolution> {
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<RdExistingSolution> = RdExistingSolution::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdExistingSolution  {
            val _id = RdId.read(buffer)
            val solutionDirectory = buffer.readString()
            // RdOptionalProperty.read rebuilds the property with the same String marshaller that
            // the public constructor gives a new property, so both paths produce the same kind of
            // property.
            val _solutionName = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.String)
            return RdExistingSolution(solutionDirectory, _solutionName).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdExistingSolution)  {
            value.rdid.write(buffer)
            buffer.writeString(value.solutionDirectory)
            RdOptionalProperty.write(ctx, buffer, value._solutionName)
        }
        
    }
    //fields
    
    val solutionName: IOptProperty<String> get() = _solutionName
    //initializer
    init {
        _solutionName.optimizeNested = true
        
        // The init block runs for both constructors, so every instance registers the property
        // under the key solutionName, and binding the parent also binds it.
        bindableChildren.add("solutionName" to _solutionName)
    }
    
    //secondary constructor
    constructor(solutionDirectory: String) : this(
        solutionDirectory,
        RdOptionalProperty<String>(FrameworkMarshallers.String)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdExistingSolution (")
        printer.indent {
            print("solutionDirectory = "); solutionDirectory.print(printer); println()
            print("solutionName = "); _solutionName.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdExistingSolution   {
        // The clone gets a deep copy of the property but no RdId, unlike read, which restores the
        // id.
        return RdExistingSolution(solutionDirectory, _solutionName.deepClonePolymorphic())
    }
}
