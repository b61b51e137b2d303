/*
 * Holds the content of a gateway exit customization: a key, title, text, a primary button label,
 * an optional secondary button label, and two reactive Boolean flags that say whether each action
 * exits. The companion marshaller writes and reads these in one fixed order, with the object's id
 * first. On read, that id is applied to the rebuilt object. The two flags are registered as
 * bindable children, so they bind along with the parent. The public constructor starts both flags
 * without a set value, and deepClone gives a copy with its own independent flags.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.reflect.KClass

class GatewayExitCustomizationInfo private constructor(
    val key: String,
    val title: String,
    val text: String,
    val primaryActionButtonText: String,
    val secondaryActionButtonText: String?,
    private val _primaryActionWillExit: RdOptionalProperty<Boolean>,
    private val _secondaryActionWillExit: RdProperty<Boolean?>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<GatewayExitCustomizationInfo> {
        /**
         * Tells the framework which class this marshaller reads and writes.
         */
        override val _type: KClass<GatewayExitCustomizationInfo> = GatewayExitCustomizationInfo::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): GatewayExitCustomizationInfo  {
            // The read order must mirror write exactly (id, four strings, nullable string, then
            // the two properties); reordering either side breaks decoding.
            val _id = RdId.read(buffer)
            val key = buffer.readString()
            val title = buffer.readString()
            val text = buffer.readString()
            val primaryActionButtonText = buffer.readString()
            // A null secondaryActionButtonText round-trips as null; a string is read only when the
            // nullable marker says one is present.
            val secondaryActionButtonText = buffer.readNullable { buffer.readString() }
            // The unchecked cast is needed because the property's read returns a generic property
            // type.
            val _primaryActionWillExit = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool) as RdOptionalProperty<Boolean>
            val _secondaryActionWillExit = RdProperty.read(ctx, buffer, __BoolNullableSerializer) as RdProperty<Boolean?>
            val res = GatewayExitCustomizationInfo(
                key,
                title,
                text,
                primaryActionButtonText,
                secondaryActionButtonText,
                _primaryActionWillExit,
                _secondaryActionWillExit
            )
            // Gives the new object the id read from the buffer, so both sides refer to the same
            // entity.
            res.withId(_id)
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: GatewayExitCustomizationInfo)  {
            // The id goes first, matching the first step of read.
            value.rdid.write(buffer)
            buffer.writeString(value.key)
            buffer.writeString(value.title)
            buffer.writeString(value.text)
            buffer.writeString(value.primaryActionButtonText)
            buffer.writeNullable(value.secondaryActionButtonText) { buffer.writeString(it) }
            // Each property is written through its own write method, in the same order read
            // expects.
            RdOptionalProperty.write(ctx, buffer, value._primaryActionWillExit)
            RdProperty.write(ctx, buffer, value._secondaryActionWillExit)
        }
        
        
        /**
         * A Bool marshaller that also accepts null; both read and the public constructor use it
         * for secondaryActionWillExit.
         */
        private val __BoolNullableSerializer = FrameworkMarshallers.Bool.nullable()
    }
    //fields
    val primaryActionWillExit: IOptProperty<Boolean> get()  {
        return _primaryActionWillExit
    }
    val secondaryActionWillExit: IProperty<Boolean?> get() = _secondaryActionWillExit
    //initializer
    init {
        // Init blocks run in declaration order, so both properties are configured before the next
        // block registers them.
        _primaryActionWillExit.optimizeNested = true
        _secondaryActionWillExit.optimizeNested = true
    }
    
    init {
        // These names key the children, so each flag is bound and unbound together with this
        // object.
        bindableChildren.add("primaryActionWillExit" to _primaryActionWillExit)
        bindableChildren.add("secondaryActionWillExit" to _secondaryActionWillExit)
    }
    //secondary constructor
    @Suppress("UNCHECKED_CAST")
    constructor(
        key: String,
        title: String,
        text: String,
        primaryActionButtonText: String,
        secondaryActionButtonText: String?
    ) : this(
        key,
        title,
        text,
        primaryActionButtonText,
        secondaryActionButtonText,
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdProperty<Boolean?>(null, __BoolNullableSerializer)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("GatewayExitCustomizationInfo (")
        printer.indent {
            print("key = "); key.print(printer); println()
            print("title = "); title.print(printer); println()
            print("text = "); text.print(printer); println()
            print("primaryActionButtonText = "); primaryActionButtonText.print(printer); println()
            print("secondaryActionButtonText = "); secondaryActionButtonText.print(printer); println()
            // The backing properties print themselves, including their current value state.
            print("primaryActionWillExit = "); _primaryActionWillExit.print(printer); println()
            print("secondaryActionWillExit = "); _secondaryActionWillExit.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): GatewayExitCustomizationInfo   {
        // The strings are immutable and reused, but each property is deep-cloned, so changing a
        // flag on the copy leaves the original unchanged.
        return GatewayExitCustomizationInfo(
            key,
            title,
            text,
            primaryActionButtonText,
            secondaryActionButtonText,
            _primaryActionWillExit.deepClonePolymorphic(),
            _secondaryActionWillExit.deepClonePolymorphic()
        )
    }
}
