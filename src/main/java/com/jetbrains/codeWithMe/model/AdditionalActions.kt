/*
 * Holds three lists of action registrations, turns them into a byte buffer and back for the rd
 * protocol, and gives a readable text form. The companion marshaller writes leftToolbar,
 * rightToolbar and settings in that order, and read takes them back in the same order, so both
 * sides must agree on it. Each element goes through the context's polymorphic serializers, so
 * subtypes of ActionRegistrationModel keep their type across the round trip.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class AdditionalActions (
    val leftToolbar: kotlin.collections.List<ActionRegistrationModel>,
    val rightToolbar: kotlin.collections.List<ActionRegistrationModel>,
    val settings: kotlin.collections.List<ActionRegistrationModel>
) : IPrintable {
    companion object : IMarshaller<AdditionalActions> {
        override val _type: KClass<AdditionalActions> = AdditionalActions::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): AdditionalActions  {
            // These three reads must follow the same order as write below. All three lists have
            // the same element type, so a swapped order would put the lists under the wrong fields
            // without raising an error.
            val leftToolbar = buffer.readList { ctx.serializers.readPolymorphic(ctx, buffer, ActionRegistrationModel) }
            val rightToolbar = buffer.readList { ctx.serializers.readPolymorphic(ctx, buffer, ActionRegistrationModel) }
            val settings = buffer.readList { ctx.serializers.readPolymorphic(ctx, buffer, ActionRegistrationModel) }
            return AdditionalActions(leftToolbar, rightToolbar, settings)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: AdditionalActions)  {
            buffer.writeList(value.leftToolbar) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
            buffer.writeList(value.rightToolbar) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
            buffer.writeList(value.settings) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
        }
        
        
    }
    /**
     * Prints each list on its own indented line between the opening and closing parentheses.
     */
    override fun print(printer: PrettyPrinter) {
        printer.println("AdditionalActions (")
        printer.indent {
            print("leftToolbar = "); leftToolbar.print(printer); println()
            print("rightToolbar = "); rightToolbar.print(printer); println()
            print("settings = "); settings.print(printer); println()
        }
        printer.print(")")
    }
}
