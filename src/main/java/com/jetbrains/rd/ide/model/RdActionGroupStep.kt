/*
 * A UI feature step that pairs an action registration model with the control id inherited from
 * RdUIFeatureStep, plus the companion marshaller that carries it over the protocol. Both fields go
 * through the polymorphic serializers, so their concrete subtypes survive the trip. Equality and
 * hashing cover both fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdActionGroupStep (
    val actionModel: ActionRegistrationModel,
    controlId: ComponentId
) : RdUIFeatureStep (controlId) {
    //companion
    
    companion object : IMarshaller<RdActionGroupStep> {
        override val _type : KClass<RdActionGroupStep> = RdActionGroupStep::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdActionGroupStep  {
            // Read order must match write order, controlId then actionModel, even though the
            // constructor takes actionModel first.
            val controlId = ctx.serializers.readPolymorphic(ctx, buffer, ComponentId) as ComponentId
            val actionModel = ctx.serializers.readPolymorphic(ctx, buffer, ActionRegistrationModel) as ActionRegistrationModel
            return RdActionGroupStep(actionModel, controlId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdActionGroupStep)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.controlId)
            ctx.serializers.writePolymorphic(ctx, buffer, value.actionModel)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdActionGroupStep
        
        if (actionModel != other.actionModel) return false
        if (controlId != other.controlId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Fields are folded with the multiplier 31, actionModel first; e.g. field hashes 2 and 5
        // give (0*31 + 2)*31 + 5 = 67.
        __r = __r*31 + actionModel.hashCode()
        __r = __r*31 + controlId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdActionGroupStep (")
        printer.indent {
            print("actionModel = "); actionModel.print(printer); println()
            print("controlId = "); controlId.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
