/*
 * Holds a title's reactive state as two rd properties: a nullable caption view model and an
 * optional button collection. Both are registered as bindable children so they bind together with
 * this model. The companion serializes the rd id, then caption, then buttons, and read restores
 * them in that order before reattaching the id. The internal no-argument constructor builds a
 * fresh instance whose caption starts as null and whose buttons hold no value yet.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdTitleModel private constructor(
    private val _caption: RdProperty<ProtoViewModel?>,
    private val _buttons: RdOptionalProperty<ButtonCollection>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<RdTitleModel> {
        override val _type: KClass<RdTitleModel> = RdTitleModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTitleModel  {
            val id = RdId.read(buffer)
            // Caption uses the nullable polymorphic serializer declared below, so both a null
            // caption and any ProtoViewModel subtype survive the round trip.
            val caption = RdProperty.read(ctx, buffer, __ProtoViewModelNullableSerializer)
            val buttons = RdOptionalProperty.read(ctx, buffer, ButtonCollection)
            return RdTitleModel(caption, buttons).withId(id) as RdTitleModel
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTitleModel)  {
            // The fields must be written in exactly the order read consumes them: id, caption,
            // buttons.
            value.rdid.write(buffer)
            RdProperty.write(ctx, buffer, value._caption)
            RdOptionalProperty.write(ctx, buffer, value._buttons)
        }
        
        
        
        /**
         * Wraps ProtoViewModel's polymorphic serializer so it accepts null. Read and the secondary
         * constructor share it, so both encode the caption the same way.
         */
        private val __ProtoViewModelNullableSerializer = AbstractPolymorphic(ProtoViewModel).nullable()
    }
    //fields
    val caption: IProperty<ProtoViewModel?> get() = _caption
    /**
     * Caption always holds a value, possibly null, but this optional property may hold no value at
     * all until one is set.
     */
    val buttons: IOptProperty<ButtonCollection> get() = _buttons
    //initializer
    init {
        // Registering the properties under these names ties their binding to this model's own
        // binding.
        bindableChildren.add("caption" to _caption)
        bindableChildren.add("buttons" to _buttons)
    }
    //secondary constructor
    internal constructor(
    ) : this (
        RdProperty<ProtoViewModel?>(null, __ProtoViewModelNullableSerializer),
        RdOptionalProperty<ButtonCollection>(ButtonCollection)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdTitleModel (")
        printer.indent {
            print("caption = "); _caption.print(this); println()
            print("buttons = "); _buttons.print(this); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdTitleModel   {
        // Each property is cloned with deepClonePolymorphic, so the copy gets its own property
        // objects instead of sharing these.
        return RdTitleModel(
            _caption.deepClonePolymorphic(),
            _buttons.deepClonePolymorphic()
        )
    }
}
