/*
 * Defines a widget presentation model that adds a reactive, nullable icon property to the shortcut
 * text, tooltip text and click signal it inherits from WidgetPresentationModel. The companion
 * marshaller writes the id, then the three inherited members, then the icon. It reads them back in
 * that same order and rebuilds the instance with its id. The public no-argument constructor
 * creates empty properties and a click signal that share the companion's serializers. Pretty
 * printing and deep cloning each cover all four members.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter

import kotlin.reflect.KClass

class IconWidgetPresentationModel private constructor(
    private val _icon: RdProperty<IconModel?>,
    _shortcutText: RdProperty<String?>,
    _tooltipText: RdProperty<String?>,
    _click: RdSignal<MouseEventModel>
) : WidgetPresentationModel(
    _shortcutText,
    _tooltipText,
    _click
) {
    //companion
    
    companion object : IMarshaller<IconWidgetPresentationModel> {
        override val _type: KClass<IconWidgetPresentationModel> = IconWidgetPresentationModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): IconWidgetPresentationModel  {
            // The id comes first because write emits rdid before anything else, and withId
            // reattaches it to the rebuilt model.
            val _id = RdId.read(buffer)
            val _shortcutText = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _tooltipText = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _click = RdSignal.read(ctx, buffer, MouseEventModel)
            // The icon is read last because write emits it after the inherited members, and any
            // change to one order must be mirrored in the other.
            val _icon = RdProperty.read(ctx, buffer, __IconModelNullableSerializer)
            return IconWidgetPresentationModel(_icon, _shortcutText, _tooltipText, _click).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: IconWidgetPresentationModel)  {
            value.rdid.write(buffer)
            RdProperty.write(ctx, buffer, value._shortcutText)
            RdProperty.write(ctx, buffer, value._tooltipText)
            RdSignal.write(ctx, buffer, value._click)
            RdProperty.write(ctx, buffer, value._icon)
        }
        
        
        /**
         * This serializer accepts null and reads or writes the icon polymorphically against
         * IconModel, so the icon is not limited to a single concrete type.
         */
        private val __IconModelNullableSerializer = AbstractPolymorphic(IconModel).nullable()
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
    }
    //fields
    val icon: IProperty<IconModel?> get() = _icon
    //initializer
    init {
        _icon.optimizeNested = true
    }
    
    init {
        // Registering the icon under the name "icon" means it gets bound together with this model
        // rather than staying detached.
        bindableChildren.add("icon" to _icon)
    }
    //secondary constructor
    constructor(
    ) : this(
        RdProperty<IconModel?>(null, __IconModelNullableSerializer),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdSignal<MouseEventModel>(MouseEventModel)
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("IconWidgetPresentationModel (")
        printer.indent {
            print("icon = "); _icon.print(printer); println()
            print("shortcutText = "); _shortcutText.print(printer); println()
            print("tooltipText = "); _tooltipText.print(printer); println()
            print("click = "); _click.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): IconWidgetPresentationModel  {
        // Each property and the signal are cloned separately. Unlike read, no withId is applied
        // here, so the clone carries none of this instance's id.
        return IconWidgetPresentationModel(
            _icon.deepClonePolymorphic(),
            _shortcutText.deepClonePolymorphic(),
            _tooltipText.deepClonePolymorphic(),
            _click.deepClonePolymorphic()
        )
    }
}
