/*
 * Holds a text box's reactive settings (read-only flag, camel-hump option, selection length, caret
 * position), nested text settings and a fixed update trigger, and carries them over the rd
 * protocol. The companion marshaller writes the fields in one fixed order, and read must consume
 * them in exactly that order, or every later field decodes from the wrong bytes. The init blocks
 * register each reactive child by name so that binding this object also binds them.
 * updateSourceTrigger is a plain immutable enum, so it travels only in the serialized snapshot and
 * is never synchronized afterward.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class BeTextBoxSettings private constructor(
    private val _readonly: RdProperty<Boolean>,
    val textSettings: BeTextSettings,
    private val _useCamelHumps: RdProperty<Boolean>,
    private val _selectionLength: RdProperty<Int>,
    private val _caret: RdProperty<Int>,
    val updateSourceTrigger: UpdateSourceTrigger = UpdateSourceTrigger.TextChanged
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeTextBoxSettings> {
        override val _type: KClass<com.jetbrains.ide.model.uiautomation.BeTextBoxSettings> = BeTextBoxSettings::class
        /**
         * Rebuilds an instance in wire order (id, readonly, textSettings, useCamelHumps,
         * selectionLength, caret, trigger), then applies the read id with withId so both sides
         * refer to the same entity.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeTextBoxSettings  {
            val _id = RdId.read(buffer)
            val readonly = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val textSettings = BeTextSettings.read(ctx, buffer)
            val useCamelHumps = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val selectionLength = RdProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val caret = RdProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val updateSourceTrigger = buffer.readEnum<UpdateSourceTrigger>()
            return BeTextBoxSettings(readonly, textSettings, useCamelHumps, selectionLength, caret, updateSourceTrigger).withId(_id)
        }
        
        /**
         * Mirrors read: the id goes first, then each field in the order read expects, so any added
         * field must change both methods together.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeTextBoxSettings)  {
            value.rdid.write(buffer)
            RdProperty.write(ctx, buffer, value._readonly)
            BeTextSettings.write(ctx, buffer, value.textSettings)
            RdProperty.write(ctx, buffer, value._useCamelHumps)
            RdProperty.write(ctx, buffer, value._selectionLength)
            RdProperty.write(ctx, buffer, value._caret)
            // The trigger is written as a raw enum value rather than a property, because the class
            // has no reactive channel for it.
            buffer.writeEnum(value.updateSourceTrigger)
        }
        
        
    }
    //fields
    val readonly: IProperty<Boolean> get() = _readonly
    /**
     * The accessors expose the private RdProperty fields as IProperty, so callers can set and
     * observe values without depending on the rd implementation type.
     */
    val useCamelHumps: IProperty<Boolean> get() = _useCamelHumps
    val selectionLength: IProperty<Int> get() = _selectionLength
    val caret: IProperty<Int> get() = _caret
    //initializer
    init {
        // Kotlin runs init blocks in declaration order, so these flags are set before the next
        // block registers the properties as children.
        _readonly.optimizeNested = true
        _useCamelHumps.optimizeNested = true
        _selectionLength.optimizeNested = true
        _caret.optimizeNested = true
    }
    
    init {
        // Each pair names a child to bind along with this object; updateSourceTrigger is left out
        // because it is not bindable.
        bindableChildren.add("readonly" to _readonly)
        bindableChildren.add("textSettings" to textSettings)
        bindableChildren.add("useCamelHumps" to _useCamelHumps)
        bindableChildren.add("selectionLength" to _selectionLength)
        bindableChildren.add("caret" to _caret)
    }
    
    //secondary constructor
    constructor(
        updateSourceTrigger: UpdateSourceTrigger  = UpdateSourceTrigger.TextChanged
    ) : this(
        RdProperty(false, FrameworkMarshallers.Bool),
        BeTextSettings(),
        RdProperty(false, FrameworkMarshallers.Bool),
        RdProperty(0, FrameworkMarshallers.Int),
        RdProperty(0, FrameworkMarshallers.Int),
        updateSourceTrigger
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // The output nests every field one indent level inside "BeTextBoxSettings (" and a closing
        // parenthesis.
        printer.println("BeTextBoxSettings (")
        printer.indent {
            print("readonly = "); _readonly.print(printer); println()
            print("textSettings = "); textSettings.print(printer); println()
            print("useCamelHumps = "); _useCamelHumps.print(printer); println()
            print("selectionLength = "); _selectionLength.print(printer); println()
            print("caret = "); _caret.print(printer); println()
            // The trigger is printed as a plain value, while the lines above print property
            // wrappers.
            print("updateSourceTrigger = "); updateSourceTrigger.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeTextBoxSettings   {
        // Each reactive child, including the nested textSettings, gets its own deep copy, so the
        // clone does not share state with the original; the immutable enum is reused as is.
        return BeTextBoxSettings(
            _readonly.deepClonePolymorphic(),
            textSettings.deepClonePolymorphic(),
            _useCamelHumps.deepClonePolymorphic(),
            _selectionLength.deepClonePolymorphic(),
            _caret.deepClonePolymorphic(),
            updateSourceTrigger
        )
    }
}
