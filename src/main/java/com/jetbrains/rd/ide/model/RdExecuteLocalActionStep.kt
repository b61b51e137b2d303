/*
 * Describes a step that runs an action, named by a string, on a UI control, and extends the base
 * step that holds the control's ComponentId. The marshaller writes the control id first through
 * the polymorphic serializers, then the action string. read consumes them in the same order before
 * calling the constructor, whose parameters come in the opposite order. Equality and hashing
 * compare both values.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdExecuteLocalActionStep (
    val actionId: String,
    controlId: ComponentId
) : RdUIFeatureStep(controlId) {
    //companion
    
    companion object : IMarshaller<RdExecuteLocalActionStep> {
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<RdExecuteLocalActionStep> = RdExecuteLocalActionStep::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdExecuteLocalActionStep {
            // The control id comes first on the wire even though it is the second constructor
            // argument, and swapping these two reads would put the stream out of step.
            val controlId = ctx.serializers.readPolymorphic<ComponentId>(ctx, buffer, ComponentId.Companion)
            val actionId = buffer.readString()
            return RdExecuteLocalActionStep(actionId, controlId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdExecuteLocalActionStep)  {
            // The control id is read back with readPolymorphic, so it has to be written through
            // the matching polymorphic call rather than a fixed marshaller.
            ctx.serializers.writePolymorphic(ctx, buffer, value.controlId)
            buffer.writeString(value.actionId)
        }
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        if (actionId != (other as RdExecuteLocalActionStep).actionId) return false
        if (controlId != other.controlId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // The fields are folded in order, so the result is actionId.hashCode()*31 +
        // controlId.hashCode().
        __r = __r*31 + actionId.hashCode()
        __r = __r*31 + controlId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdExecuteLocalActionStep (")
        printer.indent {
            print("actionId = "); actionId.print(printer); println()
            print("controlId = "); controlId.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
