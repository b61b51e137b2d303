/*
 * Holds one validation outcome: a fixed state and message, plus a reactive, nullable icon that can
 * change after creation. The companion marshaller writes and reads the id, state, message and icon
 * in one fixed order. Read rebuilds the object through the private constructor and reattaches the
 * id. The public constructor starts with a null icon property, and the icon is added as a bindable
 * child so it binds with its parent.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ValidationResult private constructor(
    val state: ValidationStates = ValidationStates.validationPassed,
    val resultMessage: String = "",
    private val _icon: RdProperty<IconModel?>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<ValidationResult> {
        /**
         * Tells the framework which class this marshaller handles.
         */
        override val _type: KClass<ValidationResult> = ValidationResult::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ValidationResult  {
            // Fields are read in the same order write emits them: id, state, message, icon.
            val _id = RdId.read(buffer)
            val state = buffer.readEnum<ValidationStates>()
            val resultMessage = buffer.readString()
            val _icon = RdProperty.read(ctx, buffer, __IconModelNullableSerializer)
            // withId restores the id taken from the buffer, so the rebuilt object keeps the
            // identity it was written with.
            return ValidationResult(state, resultMessage, _icon).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ValidationResult)  {
            // The id goes first because read expects it before any field.
            value.rdid.write(buffer)
            buffer.writeEnum(value.state)
            buffer.writeString(value.resultMessage)
            // The icon is written as a whole property, not just its current value.
            RdProperty.write(ctx, buffer, value._icon)
        }
        
        /**
         * Accepts null as well as any IconModel subtype, so an absent icon round-trips.
         */
        private val __IconModelNullableSerializer: ISerializer<IconModel?> = AbstractPolymorphic(IconModel).nullable()
    }
    /**
     * Read-write public view. The backing RdProperty stays private, so only the constructors
     * decide how it is built.
     */
    val icon: IProperty<IconModel?> get() = _icon
    //initializer
    init {
        _icon.optimizeNested = true
    }
    
    init {
        // Adding the icon as a named child lets it be identified and bound together with this
        // result.
        bindableChildren.add("icon" to _icon)
    }
    
    //secondary constructor
    constructor(
        state: ValidationStates = ValidationStates.validationPassed, 
        resultMessage: String = "", 
    ) : this( 
        state,
        resultMessage,
        RdProperty<IconModel?>(null, __IconModelNullableSerializer)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ValidationResult (")
        printer.indent {
            print("state = "); state.print(printer); println()
            print("resultMessage = "); resultMessage.print(printer); println()
            print("icon = "); _icon.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ValidationResult   {
        // State and message are reused as they are, while the icon property is deep-cloned, giving
        // a new object that is not bound.
        return ValidationResult(
            state,
            resultMessage,
            _icon.deepClonePolymorphic()
        )
    }
}
