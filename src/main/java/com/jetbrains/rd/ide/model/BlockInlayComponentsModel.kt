/*
 * Shares a map of block inlay UI controls, keyed by Long, as an extension of a markup model. The
 * map is registered as a bindable child so it binds together with the model. The companion
 * marshaller writes the id, then the key, then the map, and reads them back in the same order.
 * Pretty-printing and deep cloning cover both the map and the key.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The private constructor takes a ready map, so that read and deepClone can rebuild an instance
 * around existing contents.
 */
class BlockInlayComponentsModel private constructor(
    private val _blockInlayComponents: RdMap<Long, BeControl>,
    key: String
) : MarkupModelExtension(key)
{
    init {
        bindableChildren.add("blockInlayComponents" to _blockInlayComponents)
    }

    /**
     * Starts with an empty map whose keys use the Long marshaller and whose values are serialized
     * polymorphically as BeControl subtypes.
     */
    constructor(key: String) : this(
        RdMap<Long, BeControl>(FrameworkMarshallers.Long, AbstractPolymorphic(BeControl)),
        key
    )

    val blockInlayComponents: IMutableViewableMap<Long, BeControl> get() = _blockInlayComponents

    //companion

    companion object : IMarshaller<BlockInlayComponentsModel> {
        override val _type: KClass<BlockInlayComponentsModel> = BlockInlayComponentsModel::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BlockInlayComponentsModel {
            // Fields must be read in exactly the order write emits them (id, key, map), or the
            // buffer will be misparsed.
            val _id = RdId.read(buffer)
            val key = buffer.readString()
            val _blockInlayComponents = RdMap.read(ctx, buffer, FrameworkMarshallers.Long, AbstractPolymorphic(
                BeControl))
            // withId gives the rebuilt model the id read from the stream.
            return BlockInlayComponentsModel(_blockInlayComponents, key).withId(_id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BlockInlayComponentsModel) {
            value.rdid.write(buffer)
            buffer.writeString(value.key)
            RdMap.write(ctx, buffer, value._blockInlayComponents)
        }

    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("BlockInlayComponentsModel (")
        printer.indent {
            print("blockInlayComponents = "); _blockInlayComponents.print(printer); println()
            print("key = "); key.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BlockInlayComponentsModel   {
        // The map is cloned polymorphically so that each BeControl value keeps its concrete
        // subtype, and the key string is reused.
        return BlockInlayComponentsModel(
            _blockInlayComponents.deepClonePolymorphic(),
            key
        )
    }
}
