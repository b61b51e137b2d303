/*
 * Models a widget presentation that adds reactive state to the shortcut text, tooltip text and
 * click signal inherited from WidgetPresentationModel. The added state is a selected text value,
 * an optional icon and a popup signal carrying an optional screen point. The companion marshaller
 * writes the object's RdId, then the three inherited members, then the three own members; read
 * rebuilds them in that same order before attaching the id. The init blocks register the own
 * members as bindable children by name. The parameterless internal constructor and deepClone
 * create fresh instances with newly built or cloned members.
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
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The private constructor takes already-built reactive members, so code outside this class creates
 * instances through the internal no-argument constructor.
 */
class MultipleTextValuesWidgetPresentationModel private constructor(
    private val _selectedValue: RdProperty<String?>,
    private val _icon: RdProperty<IconModel?>,
    private val _showPopup: RdSignal<ScreenPoint?>,
    _shortcutText: RdProperty<String?>,
    _tooltipText: RdProperty<String?>,
    _click: RdSignal<MouseEventModel>
) : WidgetPresentationModel(_shortcutText, _tooltipText, _click)  {
    //companion
    
    companion object : IMarshaller<MultipleTextValuesWidgetPresentationModel> {
        override val _type: KClass<MultipleTextValuesWidgetPresentationModel> = MultipleTextValuesWidgetPresentationModel::class
        
        /**
         * Nullable wrappers let the string properties, the icon and the popup point carry null;
         * the icon serializer is polymorphic, so subtypes of IconModel survive the round trip.
         */
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
        private val __IconModelNullableSerializer = AbstractPolymorphic(IconModel).nullable()
        private val __ScreenPointNullableSerializer = ScreenPoint.nullable()
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): MultipleTextValuesWidgetPresentationModel  {
            val _id = RdId.read(buffer)
            val _shortcutText = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _tooltipText = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _click = RdSignal.read(ctx, buffer, MouseEventModel)
            // Own members follow the inherited ones; this order must match write exactly, because
            // each read consumes the next values in sequence.
            val _selectedValue = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _icon = RdProperty.read(ctx, buffer, __IconModelNullableSerializer)
            val _showPopup = RdSignal.read(ctx, buffer, __ScreenPointNullableSerializer)
            val res = MultipleTextValuesWidgetPresentationModel(_selectedValue, _icon, _showPopup, _shortcutText, _tooltipText, _click)
            // The id read first is attached only after construction, once the init blocks have
            // registered the children.
            res.withId(_id)
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: MultipleTextValuesWidgetPresentationModel)  {
            value.rdid.write(buffer)
            RdProperty.write(ctx, buffer, value._shortcutText)
            RdProperty.write(ctx, buffer, value._tooltipText)
            RdSignal.write(ctx, buffer, value._click)
            RdProperty.write(ctx, buffer, value._selectedValue)
            RdProperty.write(ctx, buffer, value._icon)
            RdSignal.write(ctx, buffer, value._showPopup)
        }
        
        
    }
    //fields
    val selectedValue: IProperty<String?> get() = _selectedValue
    val icon: IProperty<IconModel?> get() = _icon
    val showPopup: ISignal<ScreenPoint?> get() = _showPopup
    //initializer
    init {
        _selectedValue.optimizeNested = true
        _icon.optimizeNested = true
    }
    
    init {
        // Only the three own members are registered in this class, each under its property name.
        bindableChildren.add("selectedValue" to _selectedValue)
        bindableChildren.add("icon" to _icon)
        bindableChildren.add("showPopup" to _showPopup)
    }
    //secondary constructor
    internal constructor(
    ) : this(
        RdProperty<String?>(null, __StringNullableSerializer),
        RdProperty<IconModel?>(null, __IconModelNullableSerializer),
        RdSignal<ScreenPoint?>(__ScreenPointNullableSerializer),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdSignal<MouseEventModel>(MouseEventModel)
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("MultipleTextValuesWidgetPresentationModel (")
        printer.indent {
            // Prints own members before inherited ones, which is the reverse of the buffer order,
            // where inherited members come first.
            print("selectedValue = "); _selectedValue.print(printer); println()
            print("icon = "); _icon.print(printer); println()
            print("showPopup = "); _showPopup.print(printer); println()
            print("shortcutText = "); _shortcutText.print(printer); println()
            print("tooltipText = "); _tooltipText.print(printer); println()
            print("click = "); _click.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): MultipleTextValuesWidgetPresentationModel  {
        // Builds a new instance from deep copies of all six members; no RdId is assigned here,
        // unlike in read.
        return MultipleTextValuesWidgetPresentationModel(
            _selectedValue.deepClonePolymorphic(),
            _icon.deepClonePolymorphic(),
            _showPopup.deepClonePolymorphic(),
            _shortcutText.deepClonePolymorphic(),
            _tooltipText.deepClonePolymorphic(),
            _click.deepClonePolymorphic()
        )
    }
}
