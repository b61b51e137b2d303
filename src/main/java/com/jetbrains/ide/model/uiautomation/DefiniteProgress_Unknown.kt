/*
 * Holds a DefiniteProgress whose concrete type id was not recognized when it was read, together
 * with the bytes of fields this side could not parse. Instances are built only by
 * DefiniteProgress.readUnknownInstance, because this class's own read throws. Its write repeats
 * the parent's field order and then appends the saved bytes, so the object can go out again with
 * the bytes it came in with.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class DefiniteProgress_Unknown : DefiniteProgress, IUnknownInstance {
    companion object : IMarshaller<DefiniteProgress_Unknown> {
        override val _type: KClass<DefiniteProgress_Unknown> = DefiniteProgress_Unknown::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DefiniteProgress_Unknown  {throw NotImplementedError("Unknown instances should not be read via serializer")}
        
        /**
         * Field order matches DefiniteProgress.write; the raw trailing bytes come last, where
         * readUnknownInstance took them from.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DefiniteProgress_Unknown)  {
            value.rdid.write(buffer)
            buffer.writeNullable(value.taskName) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            RdOptionalProperty.write(ctx, buffer, value._fraction)
            buffer.writeNullable(value.stepName) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    override val unknownId: RdId
    /**
     * Opaque bytes left over after the known fields, kept only to be written back out.
     */
    val unknownBytes: ByteArray
    constructor(
        taskName: BeAbstractText?,
        _fraction: RdOptionalProperty<Double>,
        stepName: BeAbstractText?,
        unknownId: RdId,
        unknownBytes: ByteArray
    ) : super(taskName, _fraction, stepName) {
        this.unknownId = unknownId
        this.unknownBytes = unknownBytes
    }
    
    constructor(
        taskName: BeAbstractText?,
        stepName: BeAbstractText?,
        unknownId: RdId,
        unknownBytes: ByteArray
    ) : this(
        taskName,
        RdOptionalProperty<Double>(FrameworkMarshallers.Double),
        stepName,
        unknownId,
        unknownBytes
    )
    
    /**
     * The output lists the known fields only; unknownId and unknownBytes are not printed.
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("DefiniteProgress_Unknown (")
        printer.indent {
            print("taskName = "); taskName.print(printer); println()
            print("fraction = "); _fraction.print(printer); println()
            print("stepName = "); stepName.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * The unknownId and the unknownBytes array are passed by reference, so the clone and this
     * object share one byte array.
     */
    override fun deepClone(): DefiniteProgress_Unknown   {
        return DefiniteProgress_Unknown(
            taskName.deepClonePolymorphic(),
            _fraction.deepClonePolymorphic(),
            stepName.deepClonePolymorphic(),
            unknownId, unknownBytes
        )
    }
}
