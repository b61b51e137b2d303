/*
 * Carries an inlay presentation together with a background alpha value, and its companion
 * marshaller moves both over an rd buffer. Reading and writing share one field order, the
 * polymorphic presentation first and the float second, so the two methods must change together.
 * Equality, hashing and printing all cover the same two fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RoundWithBackgroundPresentationModel(backgroundAlpha : Float, presentation : InlayPresentationModel) : BaseStaticDelegatePresentationModel(presentation) {
    
    companion object : IMarshaller<RoundWithBackgroundPresentationModel> {
        override val _type: KClass<RoundWithBackgroundPresentationModel> = RoundWithBackgroundPresentationModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RoundWithBackgroundPresentationModel {
            // Fields come off the buffer in write order, presentation then alpha, even though the
            // constructor takes alpha first; reading the float first would misparse the stream.
            val presentation = ctx.serializers.readPolymorphic<InlayPresentationModel>(ctx, buffer, InlayPresentationModel)
            val backgroundAlpha = buffer.readFloat()
            return RoundWithBackgroundPresentationModel(backgroundAlpha, presentation)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RoundWithBackgroundPresentationModel) {
            ctx.serializers.writePolymorphic(ctx, buffer, value.presentation)
            buffer.writeFloat(value.backgroundAlpha)
        }
        
        
    }
    val backgroundAlpha: Float = backgroundAlpha
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact runtime class match, so a subclass instance never equals this one even
        // with the same fields.
        if (other?.javaClass != javaClass) return false
        
        other as RoundWithBackgroundPresentationModel
        
        if (backgroundAlpha != other.backgroundAlpha) return false
        if (presentation != other.presentation) return false
        
        return true
    }
    override fun hashCode(): Int {
        var __r = 0
        // Fields fold in with multiplier 31 in equals order; for example, alpha hash 5 and
        // presentation hash 2 give (0*31+5)*31+2 = 157.
        __r = __r*31 + backgroundAlpha.hashCode()
        __r = __r*31 + presentation.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter) {
        printer.println("RoundWithBackgroundPresentationModel (")
        printer.indent {
            print("backgroundAlpha = "); backgroundAlpha.print(printer); println()
            print("presentation = "); presentation.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Reuses print with a single-line printer, so toString lists the same fields as the indented
     * form.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
