package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass


/**
 * Stands for a BeControlWithValidationOnProperty subtype this side has no class for. The shared
 * fields stay live, and the rest of the payload is kept in unknownBytes so it can be sent back
 * unchanged.
 */
class BeControlWithValidationOnProperty_Unknown (
    _validationResult: RdOptionalProperty<ValidationResult>,
    _validationStyle: RdOptionalProperty<ValidationStyle>,
    _handledByParent: RdProperty<Boolean>,
    _revalidate: RdSignal<ValidationTrigger>,
    _enabled: RdProperty<Boolean>,
    _controlId: RdProperty<String>,
    _tooltip: RdProperty<String?>,
    _focus: RdSignal<Unit>,
    _visible: RdOptionalProperty<ControlVisibility>,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : BeControlWithValidationOnProperty(_validationResult, _validationStyle, _handledByParent, _revalidate, _enabled, _controlId, _tooltip, _focus, _visible), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<BeControlWithValidationOnProperty_Unknown> {
        override val _type: KClass<BeControlWithValidationOnProperty_Unknown> = BeControlWithValidationOnProperty_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeControlWithValidationOnProperty_Unknown  {
            // This always throws, so an instance can only be made by calling the constructor
            // directly with the id and the leftover bytes.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeControlWithValidationOnProperty_Unknown)  {
            // The entity id goes first, then the nine fields in constructor order, then the kept
            // bytes. Reordering any step changes the layout on the wire.
            value.rdid.write(buffer)
            RdOptionalProperty.write(ctx, buffer, value._validationResult)
            RdOptionalProperty.write(ctx, buffer, value._validationStyle)
            RdProperty.write(ctx, buffer, value._handledByParent)
            RdSignal.write(ctx, buffer, value._revalidate)
            RdProperty.write(ctx, buffer, value._enabled)
            RdProperty.write(ctx, buffer, value._controlId)
            RdProperty.write(ctx, buffer, value._tooltip)
            RdSignal.write(ctx, buffer, value._focus)
            RdOptionalProperty.write(ctx, buffer, value._visible)
            // Written raw with no length prefix, so these bytes simply trail the known fields.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Only the known fields are printed; unknownId and unknownBytes never appear.
        printer.println("BeControlWithValidationOnProperty_Unknown (")
        printer.indent {
            print("validationResult = "); _validationResult.print(printer); println()
            print("validationStyle = "); _validationStyle.print(printer); println()
            print("handledByParent = "); _handledByParent.print(printer); println()
            print("revalidate = "); _revalidate.print(printer); println()
            print("enabled = "); _enabled.print(printer); println()
            print("controlId = "); _controlId.print(printer); println()
            print("tooltip = "); _tooltip.print(printer); println()
            print("focus = "); _focus.print(printer); println()
            print("visible = "); _visible.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeControlWithValidationOnProperty_Unknown   {
        // The clone gets deep copies of the reactive fields but shares the same unknownId and the
        // same unknownBytes array with the original.
        return BeControlWithValidationOnProperty_Unknown(
            _validationResult.deepClonePolymorphic(),
            _validationStyle.deepClonePolymorphic(),
            _handledByParent.deepClonePolymorphic(),
            _revalidate.deepClonePolymorphic(),
            _enabled.deepClonePolymorphic(),
            _controlId.deepClonePolymorphic(),
            _tooltip.deepClonePolymorphic(),
            _focus.deepClonePolymorphic(),
            _visible.deepClonePolymorphic(),
            unknownId,
            unknownBytes
        )
    }
}
