/*
 * Holds a bindable node made of a reactive list of ImmutableListChildrenWrapper, an optional Int
 * property named tooManyChildren and a Unit signal named getNextChildren. The companion marshaller
 * writes the node's id and then the three members in a fixed order, and read consumes them in that
 * same order before reattaching the id. The init blocks set flags on the property and the signal,
 * then register all three as bindable children so binding the node binds them too.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter

import kotlin.Unit
import kotlin.reflect.KClass

class CodeWithMeChildrenListLive private constructor(
    private val _children: RdList<ImmutableListChildrenWrapper>,
    private val _tooManyChildren: RdOptionalProperty<Int>,
    private val _getNextChildren: RdSignal<Unit>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<CodeWithMeChildrenListLive> {
        /**
         * Type reported by this marshaller for the value it reads and writes.
         */
        override val _type: KClass<CodeWithMeChildrenListLive> = CodeWithMeChildrenListLive::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeWithMeChildrenListLive  {
            val id = RdId.read(buffer)
            val children = RdList.read(ctx, buffer, ImmutableListChildrenWrapper)
            val tooManyChildren = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val getNextChildren = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            return CodeWithMeChildrenListLive(children, tooManyChildren, getNextChildren).withId(id)
        }
        
        /**
         * The id goes first so that read can recover it before decoding the members.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeWithMeChildrenListLive)  {
            value.rdid.write(buffer)
            RdList.write(ctx, buffer, value._children)
            RdOptionalProperty.write(ctx, buffer, value._tooManyChildren)
            RdSignal.write(ctx, buffer, value._getNextChildren)
        }
        
        
        
        
    }
    //fields
    val children: IMutableViewableList<ImmutableListChildrenWrapper> get() = _children
    /**
     * Read-only views: tooManyChildren may hold no value, and getNextChildren carries no payload.
     */
    val tooManyChildren: IOptProperty<Int> get() = _tooManyChildren
    val getNextChildren: IAsyncSignal<Unit> get() = _getNextChildren
    //initializer
    init {
        // These flags are set in init, before any bind; children gets neither flag.
        _tooManyChildren.optimizeNested = true
        _tooManyChildren.async = true
        _getNextChildren.async = true
    }
    
    init {
        // Each member is bound under the name paired with it here.
        bindableChildren.add("children" to _children)
        bindableChildren.add("tooManyChildren" to _tooManyChildren)
        bindableChildren.add("getNextChildren" to _getNextChildren)
    }
    
    //secondary constructor
    constructor(
    ) : this(
        RdList(ImmutableListChildrenWrapper),
        RdOptionalProperty(FrameworkMarshallers.Int),
        RdSignal(FrameworkMarshallers.Void)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CodeWithMeChildrenListLive (")
        printer.indent {
            print("children = "); _children.print(printer); println()
            print("tooManyChildren = "); _tooManyChildren.print(printer); println()
            print("getNextChildren = "); _getNextChildren.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CodeWithMeChildrenListLive   {
        // Returns a new unbound node built from polymorphic deep copies of the three members.
        return CodeWithMeChildrenListLive(
            _children.deepClonePolymorphic(),
            _tooManyChildren.deepClonePolymorphic(),
            _getNextChildren.deepClonePolymorphic()
        )
    }
}
