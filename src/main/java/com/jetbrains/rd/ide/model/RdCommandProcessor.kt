/*
 * Holds one reactive, nullable current-command descriptor as a bindable child and moves it over
 * the wire. The companion marshaller writes the object's RdId and then the property, and read
 * consumes them in that same order, so the two must change together. The init block registers the
 * property under the name currentCommand, so it is bound along with this object. The no-argument
 * constructor starts the property at null.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdCommandProcessor private constructor(
    private val _currentCommand: RdProperty<CommandDescriptor?>
) : RdBindableBase() {
    companion object : IMarshaller<RdCommandProcessor> {
        override val _type: KClass<RdCommandProcessor> = RdCommandProcessor::class

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCommandProcessor {
            // The id comes first because write emits rdid before the property.
            val _id = RdId.read(buffer)
            val _currentCommand = RdProperty.read(ctx, buffer, __CommandDescriptorNullableSerializer)
            // withId attaches the id read above, and its result is cast back because the call is
            // typed for the base class.
            return RdCommandProcessor(_currentCommand).withId(_id) as RdCommandProcessor
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCommandProcessor) {
            value.rdid.write(buffer)
            RdProperty.write(ctx, buffer, value._currentCommand)
        }

        /**
         * Wraps the descriptor serializer so that a null command can be written and read.
         */
        private val __CommandDescriptorNullableSerializer = CommandDescriptor.nullable()
    }
    //fields
    val currentCommand: IProperty<CommandDescriptor?> get() = _currentCommand
    //initializer
    init {
        _currentCommand.optimizeNested = true
        bindableChildren.add("currentCommand" to _currentCommand)
    }

    //secondary constructor
    constructor() : this(
        RdProperty(null, __CommandDescriptorNullableSerializer)
    )

    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdCommandProcessor (")
        printer.indent {
            print("currentCommand = "); _currentCommand.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdCommandProcessor   {
        return RdCommandProcessor(
            _currentCommand.deepClonePolymorphic()
        )
    }
}
