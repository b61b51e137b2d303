/*
 * Describes a widget whose content is a polymorphic BeControl, with optional visibility and
 * enabled flags and a click signal carrying a ScreenPoint, on top of the anchor and updated signal
 * inherited from WidgetModel. The companion marshaller reads and writes the id, then the inherited
 * fields, then this class's own fields, in one fixed order. The init blocks register the reactive
 * members and content as named bindable children, and print and deepClone walk the same members.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The private constructor takes members that have already been read or cloned; the public
 * secondary constructor creates fresh ones.
 */
class CustomWidgetModel private constructor(
    val content: BeControl,
    private val _isVisible: RdOptionalProperty<Boolean>,
    private val _isEnabled: RdOptionalProperty<Boolean>,
    private val _click: RdSignal<ScreenPoint>,
    anchor: String?,
    _updated: RdSignal<Unit>
) : WidgetModel(anchor, _updated) {
    //companion
    
    companion object : IMarshaller<CustomWidgetModel> {
        override val _type: KClass<CustomWidgetModel> = CustomWidgetModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CustomWidgetModel  {
            // The id comes before every field and is applied with withId at the end, so the
            // rebuilt object carries the id read from the stream.
            val _id = RdId.read(buffer)
            // anchor may be null, so it is read with readNullable to match the writeNullable call
            // in write.
            val anchor = buffer.readNullable { buffer.readString() } 
            val _updated = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            // The concrete BeControl subclass is chosen by ctx.serializers from the stream, not
            // fixed by this class.
            val content = ctx.serializers.readPolymorphic<BeControl>(ctx, buffer, BeControl)
            val _isVisible = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _isEnabled = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _click = RdSignal.read(ctx, buffer, ScreenPoint)
            return CustomWidgetModel(content, _isVisible, _isEnabled, _click, anchor, _updated).withId(_id) as CustomWidgetModel
        }
        
        /**
         * Must emit the fields in exactly the order read consumes them: id, anchor, updated,
         * content, isVisible, isEnabled, click. Reordering either side shifts every later field.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CustomWidgetModel)  {
            value.rdid.write(buffer)
            buffer.writeNullable(value.anchor) { buffer.writeString(it) }
            RdSignal.write(ctx, buffer, value._updated)
            ctx.serializers.writePolymorphic(ctx, buffer, value.content)
            RdOptionalProperty.write(ctx, buffer, value._isVisible)
            RdOptionalProperty.write(ctx, buffer, value._isEnabled)
            RdSignal.write(ctx, buffer, value._click)
        }
        
        
    }
    //fields
    val isVisible : IOptProperty<Boolean> get() = _isVisible
    val isEnabled : IOptProperty<Boolean> get() = _isEnabled
    val click : ISignal<ScreenPoint> get() = _click
    //initializer
    init {
        // This first init block runs before the block that registers the children, so the flags
        // are set before registration.
        _isVisible.optimizeNested = true
        _isEnabled.optimizeNested = true
    }
    
    init {
        // Registers each member under a name; content is included even though it is a plain val
        // and not a reactive property.
        bindableChildren.add("content" to content)
        bindableChildren.add("isVisible" to _isVisible)
        bindableChildren.add("isEnabled" to _isEnabled)
        bindableChildren.add("click" to _click)
    }
    
    //secondary constructor
    constructor(
        content: BeControl,
        anchor: String?
    ) : this(
        content,
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdSignal<ScreenPoint>(ScreenPoint),
        anchor,
        RdSignal<Unit>(FrameworkMarshallers.Void)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CustomWidgetModel (")
        printer.indent {
            print("content = "); content.print(printer); println()
            print("isVisible = "); _isVisible.print(printer); println()
            print("isEnabled = "); _isEnabled.print(printer); println()
            print("click = "); _click.print(printer); println()
            print("anchor = "); anchor.print(printer); println()
            print("updated = "); _updated.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CustomWidgetModel   {
        // content and each reactive member are cloned with deepClonePolymorphic, while the anchor
        // String is passed as it is. No withId call is made here, so this instance's id is not
        // applied to the clone.
        return CustomWidgetModel(
            content.deepClonePolymorphic(),
            _isVisible.deepClonePolymorphic(),
            _isEnabled.deepClonePolymorphic(),
            _click.deepClonePolymorphic(),
            anchor,
            _updated.deepClonePolymorphic()
        )
    }
}
