/*
 * Defines a reactive model node that carries one optional, polymorphic content value and can be
 * sent between protocol peers. The companion marshaller writes the node's id and then the
 * property, and reads them back in that same order, so the two methods must stay in step. The init
 * block registers the property as a bindable child so that binding this node also reaches its
 * content.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class ConfigurableComponent private constructor(
    private val _content: RdOptionalProperty<ConfigurableComponentContent>
) : RdBindableBase() {
    
    companion object : IMarshaller<ConfigurableComponent> {
        override val _type: KClass<ConfigurableComponent> = ConfigurableComponent::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ConfigurableComponent  {
            val _id = RdId.read(buffer)
            // The polymorphic serializer picks the concrete ConfigurableComponentContent subtype
            // from the type id in the stream, and falls back to that companion's
            // readUnknownInstance for ids it does not know.
            val _content = RdOptionalProperty.read(ctx, buffer, AbstractPolymorphic<ConfigurableComponentContent>(ConfigurableComponentContent))
            // withId restores the id read first, so the rebuilt node keeps the sender's identity.
            return ConfigurableComponent(_content).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ConfigurableComponent)  {
            value.rdid.write(buffer)
            RdOptionalProperty.write(ctx, buffer, value._content)
        }
    }
    //fields
    val content: IOptProperty<ConfigurableComponentContent> get() = _content
    //initializer
    init {
        // Without this entry the content property would not be bound together with this node.
        bindableChildren.add("content" to _content)
    }
    
    //secondary constructor
    constructor(
    ) : this(
        RdOptionalProperty<ConfigurableComponentContent>(AbstractPolymorphic(ConfigurableComponentContent))
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("ConfigurableComponent (")
        printer.indent {
            print("content = "); _content.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ConfigurableComponent   {
        // The property is cloned polymorphically, so the copy gets its own content value rather
        // than sharing the original's.
        return ConfigurableComponent(
            _content.deepClonePolymorphic()
        )
    }
}
