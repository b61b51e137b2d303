/*
 * Defines a progress model with a task name, an observable optional fraction and a step name, and
 * serializes it over the rd protocol. The companion object writes the id, then taskName, the
 * fraction property and stepName, and reads them back in that same order. When the incoming type
 * id is not known to this side, readUnknownInstance reads the known fields and keeps the rest of
 * the object's bytes so it can be written again unchanged. The constructor registers all three
 * fields as bindable children, so they take part in binding with the parent model.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

open class DefiniteProgress : AbstractProgress {
    companion object : IMarshaller<DefiniteProgress>, IAbstractDeclaration<DefiniteProgress> {
        override val _type: KClass<DefiniteProgress> = DefiniteProgress::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DefiniteProgress  {
            val _id = RdId.read(buffer)
            val taskName = buffer.readNullable<BeAbstractText> { ctx.serializers.readPolymorphic<BeAbstractText>(ctx, buffer, BeAbstractText) }
            val _fraction = RdOptionalProperty.read(ctx, buffer,
            FrameworkMarshallers.Double)
            val stepName = buffer.readNullable<BeAbstractText> { ctx.serializers.readPolymorphic<BeAbstractText>(ctx, buffer, BeAbstractText) }
            // withId attaches the id read first in the stream, so both sides refer to this object
            // by the same id.
            return DefiniteProgress(taskName, _fraction, stepName).withId(_id) as DefiniteProgress
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DefiniteProgress)  {
            value.rdid.write(buffer)
            buffer.writeNullable(value.taskName) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            RdOptionalProperty.write(ctx, buffer, value._fraction)
            buffer.writeNullable(value.stepName) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        }
        
        
        /**
         * The size parameter counts the bytes of the whole object from objectStartPosition. For
         * example, a start of 100, a size of 40 and a position of 130 after the known fields leave
         * 10 bytes to keep.
         */
        override  fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): DefiniteProgress  {
            val objectStartPosition = buffer.position
            
            val _id = RdId.read(buffer)
            val taskName = buffer.readNullable<BeAbstractText> { ctx.serializers.readPolymorphic<BeAbstractText>(ctx, buffer, BeAbstractText) }
            val _fraction = RdOptionalProperty.read(ctx, buffer,
            FrameworkMarshallers.Double)
            val stepName = buffer.readNullable<BeAbstractText> { ctx.serializers.readPolymorphic<BeAbstractText>(ctx, buffer, BeAbstractText) }
            
            // Remaining bytes of this object belong to fields unknown to this side
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            // The unknownId and trailing bytes go into the subclass so a later write can send them
            // out again.
            return DefiniteProgress_Unknown(taskName, _fraction, stepName, unknownId, unknownBytes).withId(_id) as DefiniteProgress
        }
    }
    
    val taskName: BeAbstractText?
    protected val _fraction: RdOptionalProperty<Double>
    val stepName: BeAbstractText?
    
    val fraction: com.jetbrains.rd.util.reactive.IOptProperty<Double>
        get() = _fraction
    
    //primary constructor
    protected constructor(
        taskName: BeAbstractText?,
        _fraction: RdOptionalProperty<Double>,
        stepName: BeAbstractText?
    ) : super() {
        this.taskName = taskName
        this._fraction = _fraction
        this.stepName = stepName
        // Both flags are set on every instance, including ones built by read and deepClone, since
        // all paths go through this constructor.
        _fraction.optimizeNested = true
        _fraction.async = true
        // Nullable taskName and stepName are registered as they are, so a null field is still
        // registered under its name.
        bindableChildren.add("taskName" to taskName)
        bindableChildren.add("fraction" to _fraction)
        bindableChildren.add("stepName" to stepName)
    }
    
    //secondary constructor
    constructor(
        taskName: BeAbstractText?,
        stepName: BeAbstractText?
    ) : this(
        taskName,
        RdOptionalProperty<Double>(FrameworkMarshallers.Double),
        stepName
    )
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("DefiniteProgress (")
        printer.indent {
            print("taskName = "); taskName.print(printer); println()
            print("fraction = "); _fraction.print(printer); println()
            print("stepName = "); stepName.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Each field is cloned polymorphically and withId is not applied here, so the copy does not
     * take over this object's rdid.
     */
    override fun deepClone(): DefiniteProgress   {
        return DefiniteProgress(
            taskName.deepClonePolymorphic(),
            _fraction.deepClonePolymorphic(),
            stepName.deepClonePolymorphic()
        )
    }
}
