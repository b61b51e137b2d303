/*
 * Holds markup state as three signals that report highlighters added, updated and removed,
 * together with a daemon model and a list of extensions. The companion marshaller writes the rd
 * id, the three signals, the daemon and the extensions in that order. Read takes them back in the
 * same order and then restores the id. The init block registers each child with the bindable base.
 * Read and deepClone go through the private constructor, while outside code uses the public one,
 * which starts with fresh signals and a new daemon.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdMarkupModel private constructor(
    private val _highlightersAdded: RdSignal<HighlighterList>,
    private val _highlightersUpdated: RdSignal<HighlighterList>,
    private val _highlightersRemoved: RdSignal<HighlighterIdList>,
    val daemon: RdDaemonModel,
    val extensions: List<MarkupModelExtension>
) : RdMarkupModelBase() {
    //companion
    
    companion object : IMarshaller<RdMarkupModel> {
        override val _type: KClass<RdMarkupModel> = RdMarkupModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdMarkupModel  {
            // The id is read first but attached only after construction, through withId on the
            // finished object.
            val _id = RdId.read(buffer)
            val _highlightersAdded = RdSignal.read(ctx, buffer, HighlighterList)
            val _highlightersUpdated = RdSignal.read(ctx, buffer, HighlighterList)
            val _highlightersRemoved = RdSignal.read(ctx, buffer, HighlighterIdList)
            val daemon = RdDaemonModel.read(ctx, buffer)
            // Extensions are read one by one through the context's polymorphic serializers, so
            // each element's concrete type comes from the stream, with
            // MarkupModelExtension.Companion passed as the declared base.
            val extensions = buffer.readList { ctx.serializers.readPolymorphic(ctx, buffer, MarkupModelExtension.Companion) }
            return RdMarkupModel(_highlightersAdded, _highlightersUpdated, _highlightersRemoved, daemon, extensions).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdMarkupModel)  {
            value.rdid.write(buffer)
            RdSignal.write(ctx, buffer, value._highlightersAdded)
            RdSignal.write(ctx, buffer, value._highlightersUpdated)
            RdSignal.write(ctx, buffer, value._highlightersRemoved)
            RdDaemonModel.write(ctx, buffer, value.daemon)
            buffer.writeList(value.extensions) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
        }
        
        
    }
    //fields
    val highlightersAdded: ISignal<HighlighterList> get() = _highlightersAdded
    val highlightersUpdated: ISignal<HighlighterList> get() = _highlightersUpdated
    val highlightersRemoved: ISignal<HighlighterIdList> get() = _highlightersRemoved
    //initializer
    init {
        // Each child is added under a name so the bindable base can bind it together with this
        // model, and the names match the public property names.
        bindableChildren.add("highlightersAdded" to _highlightersAdded)
        bindableChildren.add("highlightersUpdated" to _highlightersUpdated)
        bindableChildren.add("highlightersRemoved" to _highlightersRemoved)
        bindableChildren.add("daemon" to daemon)
        bindableChildren.add("extensions" to extensions)
    }
    //secondary constructor
    constructor(
        extensions: List<MarkupModelExtension>
    ) : this(
        RdSignal(HighlighterList),
        RdSignal(HighlighterList),
        RdSignal(HighlighterIdList),
        RdDaemonModel(),
        extensions
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdMarkupModel (")
        printer.indent {
            print("highlightersAdded = "); _highlightersAdded.print(printer); println()
            print("highlightersUpdated = "); _highlightersUpdated.print(printer); println()
            print("highlightersRemoved = "); _highlightersRemoved.print(printer); println()
            print("daemon = "); daemon.print(printer); println()
            print("extensions = "); extensions.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdMarkupModel   {
        // Each child is deep-cloned and no withId call is made, so the copy gets its own signals
        // and daemon and does not carry this model's rd id.
        return RdMarkupModel(
            _highlightersAdded.deepClonePolymorphic(),
            _highlightersUpdated.deepClonePolymorphic(),
            _highlightersRemoved.deepClonePolymorphic(),
            daemon.deepClonePolymorphic(),
            extensions.deepClonePolymorphic()
        )
    }
}
