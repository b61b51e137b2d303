/*
 * Describes a window model that combines an optional String title, a fixed integer windowId, a
 * nested LocalChangesTreeModel and an RdCall that takes an Int and returns Unit. The marshaller
 * writes the id, title, windowId as a raw int, the tree through its own marshaller, and then the
 * call; read restores them in the same order. windowId is a plain immutable value and is not a
 * bindable child, while title, tree and showDiff are. The one-argument constructor creates a fresh
 * empty title, tree and call for the given windowId.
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
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class LocalChangesWindowModel private constructor(
    private val _title: RdOptionalProperty<String>,
    val windowId: Int,
    val tree: LocalChangesTreeModel,
    private val _showDiff: RdCall<Int, Unit>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<LocalChangesWindowModel> {
        override val _type: KClass<LocalChangesWindowModel> = LocalChangesWindowModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LocalChangesWindowModel  {
            val _id = RdId.read(buffer)
            val _title = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.String)
            // windowId sits between title and tree in the stream, matching the writeInt in write;
            // reordering either side breaks every field after it.
            val windowId = buffer.readInt()
            // The nested tree is decoded inline by its own marshaller, so its id and children are
            // read from within this buffer.
            val tree = LocalChangesTreeModel.read(ctx, buffer)
            // FrameworkMarshallers.Void serializes the Unit result of the call.
            val _showDiff = RdCall.read(ctx, buffer, FrameworkMarshallers.Int, FrameworkMarshallers.Void)
            return LocalChangesWindowModel(_title, windowId, tree, _showDiff).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LocalChangesWindowModel)  {
            value.rdid.write(buffer)
            RdOptionalProperty.write(ctx, buffer, value._title)
            buffer.writeInt(value.windowId)
            LocalChangesTreeModel.write(ctx, buffer, value.tree)
            RdCall.write(ctx, buffer, value._showDiff)
        }
        
        
    }
    //fields
    val title: IOptProperty<String> get() = _title
    
    val showDiff: RdCall<Int, Unit> get() = _showDiff
    
    //initializer
    init {
        // Only the title property gets optimizeNested here; the tree sets this on its own children
        // in its init.
        _title.optimizeNested = true
    }
    
    init {
        bindableChildren.add("title" to _title)
        // The tree is added as a child so that binding this window also binds the tree's roots and
        // nodes.
        bindableChildren.add("tree" to tree)
        bindableChildren.add("showDiff" to _showDiff)
    }
    
    //secondary constructor
    constructor(
        windowId: Int
    ) : this(
        RdOptionalProperty<String>(FrameworkMarshallers.String),
        windowId,
        LocalChangesTreeModel(),
        RdCall<Int, Unit>(FrameworkMarshallers.Int, FrameworkMarshallers.Void)
    )
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("LocalChangesWindowModel (")
        printer.indent {
            print("title = "); _title.print(printer); println()
            print("windowId = "); windowId.print(printer); println()
            print("tree = "); tree.print(printer); println()
            print("showDiff = "); _showDiff.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): LocalChangesWindowModel   {
        return LocalChangesWindowModel(
            _title.deepClonePolymorphic(),
            windowId,
            tree.deepClonePolymorphic(),
            _showDiff.deepClonePolymorphic()
        )
    }
}
