/*
 * Models one row of the span grid as a fixed size plus an optional reactive list of column
 * elements. The companion marshaller writes the rd id, the content property and then the size, and
 * read takes them back in the same order. Only content is registered as a bindable child.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The public constructor starts content unset, so it holds no list until one is set or received.
 */
class BeSpanRowElement private constructor(
    private val _content: RdOptionalProperty<List<BeSpanColumnElement>>,
    val size: BeUnitSize
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeSpanRowElement> {
        override val _type: KClass<BeSpanRowElement> = BeSpanRowElement::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeSpanRowElement  {
            // Must mirror write: id, then content, then size.
            val _id = RdId.read(buffer)
            val _content = RdOptionalProperty.read(ctx, buffer, __BeSpanColumnElementListSerializer)
            val size = BeUnitSize.read(ctx, buffer)
            return BeSpanRowElement(_content, size).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeSpanRowElement)  {
            value.rdid.write(buffer)
            RdOptionalProperty.write(ctx, buffer, value._content)
            BeUnitSize.write(ctx, buffer, value.size)
        }
        
        
        /**
         * Shared list marshaller used by read, write and the public constructor for content.
         */
        private val __BeSpanColumnElementListSerializer = BeSpanColumnElement.list()
    }
    //fields
    val content: IOptProperty<List<BeSpanColumnElement>> get() = _content
    //initializer
    init {
        // Registering content lets it bind along with this row; size is a plain value and is not
        // registered.
        bindableChildren.add("content" to _content)
    }
    
    //secondary constructor

    constructor(size: BeUnitSize) : this(
        RdOptionalProperty(__BeSpanColumnElementListSerializer),
        size
    )

    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeSpanRowElement (")
        printer.indent {
            print("content = "); _content.print(printer); println()
            print("size = "); size.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeSpanRowElement   {
        // Clones content deeply but passes the same size value.
        return BeSpanRowElement(
            _content.deepClonePolymorphic(),
            size
        )
    }
}
