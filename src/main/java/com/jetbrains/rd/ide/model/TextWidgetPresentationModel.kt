/*
 * Describes a text widget as a bindable reactive model: an optional text, an optional alignment,
 * and the shortcut text, tooltip text and click signal passed on to WidgetPresentationModel. The
 * companion marshaller writes the id and the five members in one fixed order. read takes them back
 * in that same order, rebuilds the object through the private constructor, then restores the id.
 * Both init blocks run on every construction path, so nested optimisation and child registration
 * hold for read, the public constructor and deepClone alike.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class TextWidgetPresentationModel private constructor(
    private val _text: RdOptionalProperty<String>,
    private val _alignment: RdOptionalProperty<Float>,
    _shortcutText: RdProperty<String?>,
    _tooltipText: RdProperty<String?>,
    _click: RdSignal<MouseEventModel>
) : WidgetPresentationModel(
    _shortcutText,
    _tooltipText,
    _click
)
{
    //companion
    
    companion object : IMarshaller<TextWidgetPresentationModel> {
        override val _type: KClass<TextWidgetPresentationModel> = TextWidgetPresentationModel::class
        
        /**
         * Shared by read and the public constructor, so both serialise the nullable shortcut and
         * tooltip strings the same way.
         */
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TextWidgetPresentationModel  {
            // Wire order is id, shortcutText, tooltipText, click, text, alignment. It must stay in
            // step with write, or each field would be read from another field's bytes.
            val _id = RdId.read(buffer)
            val _shortcutText = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _tooltipText = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _click = RdSignal.read(ctx, buffer, MouseEventModel)
            val _text = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _alignment = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Float)
            // Arguments follow constructor order, not wire order: text and alignment come first
            // here but last on the wire.
            val res = TextWidgetPresentationModel(
                _text,
                _alignment,
                _shortcutText,
                _tooltipText,
                _click
            )
            // Applies the id read first, so the rebuilt model keeps the identity that was written.
            res.withId(_id)
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TextWidgetPresentationModel)  {
            value.rdid.write(buffer)
            RdProperty.write(ctx, buffer, value._shortcutText)
            RdProperty.write(ctx, buffer, value._tooltipText)
            RdSignal.write(ctx, buffer, value._click)
            RdOptionalProperty.write(ctx, buffer, value._text)
            RdOptionalProperty.write(ctx, buffer, value._alignment)
        }
        
        
    }
    //fields
    val text: IOptProperty<String> get() = _text
    val alignment: IOptProperty<Float> get() = _alignment
    //initializer
    init {
        _text.optimizeNested = true
        _alignment.optimizeNested = true
    }
    
    init {
        // Only text and alignment are registered in this class; the three members passed to
        // WidgetPresentationModel are not added here.
        bindableChildren.add("text" to _text)
        bindableChildren.add("alignment" to _alignment)
    }
    
    /**
     * Builds a model with no text or alignment set, null shortcut and tooltip text, and a fresh
     * click signal.
     */
    constructor() : this(
        RdOptionalProperty<String>(FrameworkMarshallers.String),
        RdOptionalProperty<Float>(FrameworkMarshallers.Float),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdSignal<MouseEventModel>(MouseEventModel)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints text and alignment first, which differs from the wire order used by write.
        printer.println("TextWidgetPresentationModel (")
        printer.indent {
            print("text = "); _text.print(printer); println()
            print("alignment = "); _alignment.print(printer); println()
            print("shortcutText = "); _shortcutText.print(printer); println()
            print("tooltipText = "); _tooltipText.print(printer); println()
            print("click = "); _click.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): TextWidgetPresentationModel   {
        // Each member is cloned and the copies go to the private constructor; withId is not called
        // here, so the clone carries no id from this model.
        return TextWidgetPresentationModel(
            _text.deepClonePolymorphic(),
            _alignment.deepClonePolymorphic(),
            _shortcutText.deepClonePolymorphic(),
            _tooltipText.deepClonePolymorphic(),
            _click.deepClonePolymorphic()
        )
    }
}
