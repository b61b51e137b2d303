/*
 * Represents a solution-open request that also carries an optional, reactive string property for a
 * changes-log file, serialized with rd marshallers. The public secondary constructor creates an
 * empty optional String property, while the private one, used by read and deepClone, takes an
 * existing property. The first init block sets optimizeNested on the property, and the second
 * registers it as a bindable child. write emits id, polymorphic description, flag, then the
 * property, and read consumes them in that order. As a result, changesLogFile comes last on the
 * wire even though it is the first constructor argument.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdOpenSolutionAndCollectProjectModelChanges private constructor(
    private val _changesLogFile: RdOptionalProperty<String>,
    description: RdSolutionDescription,
    restorePackages: Boolean
) : RdSolutionOpenStrategy(description, restorePackages) {
    init {
        _changesLogFile.optimizeNested = true
    }
    
    companion object : IMarshaller<RdOpenSolutionAndCollectProjectModelChanges> {
        override val _type: KClass<RdOpenSolutionAndCollectProjectModelChanges> = RdOpenSolutionAndCollectProjectModelChanges::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdOpenSolutionAndCollectProjectModelChanges  {
            val _id = RdId.read(buffer)
            val description = ctx.serializers.readPolymorphic(ctx, buffer, RdSolutionDescription) as RdSolutionDescription
            val restorePackages = buffer.readBool()
            // Reads the optional property with the framework String marshaller, the same one the
            // secondary constructor uses when creating it.
            val _changesLogFile = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.String)
            // Going through the private constructor keeps the property that was just read instead
            // of creating an empty one.
            return RdOpenSolutionAndCollectProjectModelChanges(_changesLogFile, description, restorePackages).withId(_id) as RdOpenSolutionAndCollectProjectModelChanges
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdOpenSolutionAndCollectProjectModelChanges)  {
            value.rdid.write(buffer)
            ctx.serializers.writePolymorphic(ctx, buffer, value.description)
            buffer.writeBool(value.restorePackages)
            RdOptionalProperty.write(ctx, buffer, value._changesLogFile)
        }
        
        
    }
    //fields
    val changesLogFile : IOptProperty<String> get() = _changesLogFile
    //initializer
    init {
        // Adds the property to bindableChildren under the name changesLogFile, so it is bound
        // together with this object rather than standing alone.
        bindableChildren.add("changesLogFile" to _changesLogFile)
    }
    //secondary constructor
    constructor(description : RdSolutionDescription, restorePackages: Boolean) : this(
        RdOptionalProperty<String>(FrameworkMarshallers.String),
        description,
        restorePackages
    )
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdOpenSolutionAndCollectProjectModelChanges (")
        printer.indent {
            print("changesLogFile = "); _changesLogFile.print(printer); println()
            print("description = "); description.print(printer); println()
            print("restorePackages = "); restorePackages.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdOpenSolutionAndCollectProjectModelChanges   {
        // The property is cloned polymorphically like the description, so the copy does not share
        // the original's property instance.
        return RdOpenSolutionAndCollectProjectModelChanges(
            _changesLogFile.deepClonePolymorphic(),
            description.deepClonePolymorphic(),
            restorePackages
        )
    }
}
