package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Rich text control; it carries only the state common to text controls.
 */
class BeRichText (
  wrapText: Boolean,
  _icon: RdProperty<IconModel?>,
  _shortcutIndex: RdProperty<Int>,
  _target: RdProperty<String>,
  _enabled: RdProperty<Boolean>,
  _controlId: RdProperty<String>,
  _tooltip: RdProperty<String?>,
  _focus: RdSignal<Unit>,
  _visible: RdOptionalProperty<ControlVisibility>
) : BeAbstractText(wrapText, _icon, _shortcutIndex, _target, _enabled, _controlId, _tooltip, _focus, _visible)
{
    //companion
    
    companion object : IMarshaller<BeRichText> {
        override val _type: KClass<BeRichText> = BeRichText::class
        
        /**
         * Fields are read in exactly the order write emits them: the id, then wrapText, then the
         * eight reactive members. Reordering one side without the other misaligns every field
         * after the change.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeRichText  {
            val _id = RdId.read(buffer)
            val wrapText = buffer.readBool()
            // The icon is polymorphic and may be null, so it goes through the nullable polymorphic
            // serializer declared below, not a plain IconModel marshaller.
            val _icon = RdProperty.read(ctx, buffer, __IconModelNullableSerializer)
            val _shortcutIndex = RdProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _target = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            // The tooltip is nullable, unlike target and controlId, which use the non-null String
            // marshaller.
            val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            // The focus signal has no payload; Void is the marshaller for Unit.
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            // wrapText is a plain Boolean read once, while every other field is a reactive member
            // with its own id.
            return BeRichText(wrapText, _icon, _shortcutIndex, _target, _enabled, _controlId, _tooltip, _focus, _visible).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeRichText)  {
            value.rdid.write(buffer)
            buffer.writeBool(value.wrapText)
            RdProperty.write(ctx, buffer, value._icon)
            RdProperty.write(ctx, buffer, value._shortcutIndex)
            RdProperty.write(ctx, buffer, value._target)
            RdProperty.write(ctx, buffer, value._enabled)
            RdProperty.write(ctx, buffer, value._controlId)
            RdProperty.write(ctx, buffer, value._tooltip)
            RdSignal.write(ctx, buffer, value._focus)
            RdOptionalProperty.write(ctx, buffer, value._visible)
        }
        
        /**
         * These serializers are declared after read and write, but they are initialized with the
         * companion, before either method can run.
         */
        private val __IconModelNullableSerializer = AbstractPolymorphic(IconModel).nullable()
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("BeRichText (")
        printer.indent {
            print("wrapText = "); wrapText.print(printer); println()
            print("icon = "); _icon.print(printer); println()
            print("shortcutIndex = "); _shortcutIndex.print(printer); println()
            print("target = "); _target.print(printer); println()
            print("enabled = "); _enabled.print(printer); println()
            print("controlId = "); _controlId.print(printer); println()
            print("tooltip = "); _tooltip.print(printer); println()
            print("focus = "); _focus.print(printer); println()
            print("visible = "); _visible.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeRichText   {
        // Each reactive member is cloned separately, so the copy shares no property or signal with
        // this instance. wrapText is copied as is. The copy has no RdId.
        return BeRichText(
            wrapText,
            _icon.deepClonePolymorphic(),
            _shortcutIndex.deepClonePolymorphic(),
            _target.deepClonePolymorphic(),
            _enabled.deepClonePolymorphic(),
            _controlId.deepClonePolymorphic(),
            _tooltip.deepClonePolymorphic(),
            _focus.deepClonePolymorphic(),
            _visible.deepClonePolymorphic()
        )
    }
}
