/*
 * Models a bindable protocol node with two optional reactive properties: a startup result and a
 * ready-for-typing flag. The companion marshaller writes the node id and then both properties, and
 * read must consume them in that same order or the buffer falls out of step. The public
 * constructor creates fresh unset properties, while read and deepClone pass in existing ones
 * through the private constructor.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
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

class SolutionLifecycle private constructor(
    private val _fullStartupFinished: RdOptionalProperty<RdStartupResult>,
    private val _isReadyForTyping: RdOptionalProperty<Boolean>
) : RdBindableBase() {
    companion object : IMarshaller<SolutionLifecycle> {
        override val _type: KClass<SolutionLifecycle> = SolutionLifecycle::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SolutionLifecycle  {
            val _id = RdId.read(buffer)
            val _fullStartupFinished = RdOptionalProperty.read(ctx, buffer, RdStartupResult)
            val _isReadyForTyping = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.bool)
            val res = SolutionLifecycle(_fullStartupFinished, _isReadyForTyping)
            // The id read first is attached to the rebuilt node, so the deserialized node carries
            // the same id as the node that was written.
            return res.withId(_id) as SolutionLifecycle
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SolutionLifecycle)  {
            value.rdid.write(buffer)
            RdOptionalProperty.write(ctx, buffer, value._fullStartupFinished)
            RdOptionalProperty.write(ctx, buffer, value._isReadyForTyping)
        }
        
        
    }
    //fields
    val fullStartupFinished: IOptProperty<RdStartupResult> get() = _fullStartupFinished
    val isReadyForTyping: IOptProperty<Boolean> get() = _isReadyForTyping
    //initializer
    init {
        _isReadyForTyping.optimizeNested = true
    }
    
    init {
        // Registering both properties as named bindable children lets them be bound and unbound
        // together with this node.
        bindableChildren.add("fullStartupFinished" to _fullStartupFinished)
        bindableChildren.add("isReadyForTyping" to _isReadyForTyping)
    }
    
    //constructor
    constructor(
    ) : this(
        RdOptionalProperty<RdStartupResult>(RdStartupResult),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.bool)
    )
    
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("SolutionLifecycle (")
        printer.indent {
            // Each property prints its own current value, inside an indented block between the
            // opening and closing lines.
            print("fullStartupFinished = "); _fullStartupFinished.print(printer); println()
            print("isReadyForTyping = "); _isReadyForTyping.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Both properties are cloned, but no id is copied, so the clone is a separate node with no id
     * assigned.
     */
    override fun deepClone(): SolutionLifecycle   {
        return SolutionLifecycle(
            _fullStartupFinished.deepClonePolymorphic(),
            _isReadyForTyping.deepClonePolymorphic()
        )
    }
}
