/*
 * RdUsageTargetList is a bindable collection of RdUsageTarget entries with an optional title and a
 * navigateTo signal that carries RdUsageTargetNavigationData. Its marshaller writes the id, the
 * nullable title, then each item through RdUsageTarget's own marshaller, then the signal. Reading
 * consumes the same sequence and reattaches the id. The init block registers both the item list
 * and the signal as bindable children, so binding the list also binds every target and the signal
 * under it.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

class RdUsageTargetList private constructor(
        val title: String?,
        val items: List<RdUsageTarget>,
        private val _navigateTo: RdSignal<RdUsageTargetNavigationData>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<RdUsageTargetList> {
        override val _type = RdUsageTargetList::class
        
        /**
         * The order here must match write: id, nullable title, item list, signal.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUsageTargetList {
            val id = RdId.read(buffer)
            // A null title is carried only as the nullable marker, with no string following it.
            val title = buffer.readNullable { buffer.readString() }
            // Each element is decoded with RdUsageTarget.read, so each one brings its own id and
            // validity property. An empty list reads back as empty.
            val items = buffer.readList { RdUsageTarget.read(ctx,buffer) }
            val navigateTo = RdSignal.read(ctx, buffer, RdUsageTargetNavigationData)
            // withId gives the rebuilt list the id read from the buffer.
            return RdUsageTargetList(title, items, navigateTo).withId(id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUsageTargetList)  {
            value.rdid.write(buffer)
            buffer.writeNullable(value.title) { buffer.writeString(it) }
            buffer.writeList(value.items) { RdUsageTarget.write(ctx,buffer,it) }
            // The signal serializes its own state, and its payloads use the
            // RdUsageTargetNavigationData marshaller.
            RdSignal.write(ctx, buffer, value._navigateTo)
        }
        
        
    }
    //fields
    val navigateTo: ISignal<RdUsageTargetNavigationData>
        get() = _navigateTo
    //initializer
    init {
        // Registering the list under "items" makes each RdUsageTarget a child of this object.
        bindableChildren.add("items" to items)
        bindableChildren.add("navigateTo" to _navigateTo)
    }
    
    //secondary constructor
    constructor(
        title: String?,
        items: List<RdUsageTarget>
    ) : this(
        title,
        items,
        RdSignal<RdUsageTargetNavigationData>(RdUsageTargetNavigationData)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdUsageTargetList (")
        printer.indent {
            print("title = "); title.print(printer); println()
            print("items = "); items.print(printer); println()
            print("navigateTo = "); _navigateTo.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdUsageTargetList   {
        // The items and the signal are deep-cloned, while the title string is reused, so the copy
        // shares no bindable state with the original.
        return RdUsageTargetList(
            title,
            items.deepClonePolymorphic(),
            _navigateTo.deepClonePolymorphic()
        )
    }
}
