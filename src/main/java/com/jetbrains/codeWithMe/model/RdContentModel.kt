/*
 * Holds project structure as a bindable rd node: an optional project name and three reactive
 * string lists for module names, content roots and module roots. The no-argument constructor
 * starts with the name unset and all lists empty. The marshaller writes the node id and then the
 * four children in a fixed order, and read takes them back in that same order. Init blocks
 * configure each child and register it by name in bindableChildren, so binding this node reaches
 * the children.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * Private, so every instance passes through the init blocks below, with children supplied by the
 * no-argument constructor, by read or by deepClone.
 */
class RdContentModel private constructor(
    private val _projectName: RdOptionalProperty<String>,
    private val _moduleNames: RdList<String>,
    private val _contentRoots: RdList<String>,
    private val _moduleRoots: RdList<String>
) : RdBindableBase() {
    //fields
    val projectName: IOptProperty<String> get() = _projectName
    /**
     * Exposed as mutable viewable lists, so callers can change the contents but cannot swap out
     * the underlying RdList.
     */
    val moduleNames: IMutableViewableList<String> get() = _moduleNames
    val contentRoots: IMutableViewableList<String> get() = _contentRoots
    val moduleRoots: IMutableViewableList<String> get() = _moduleRoots
    //primary constructor
    init {
        // Set in init so it applies on every construction path, deserialization and cloning
        // included.
        _projectName.optimizeNested = true
        _moduleNames.optimizeNested = true
        _contentRoots.optimizeNested = true
        _moduleRoots.optimizeNested = true
    }

    init {
        bindableChildren.add("projectName" to _projectName)
        bindableChildren.add("moduleNames" to _moduleNames)
        bindableChildren.add("contentRoots" to _contentRoots)
        bindableChildren.add("moduleRoots" to _moduleRoots)
    }

    //secondary constructor
    constructor() : this(
        RdOptionalProperty(FrameworkMarshallers.String),
        RdList(FrameworkMarshallers.String),
        RdList(FrameworkMarshallers.String),
        RdList(FrameworkMarshallers.String)
    )

    //companion
    companion object : IMarshaller<RdContentModel> {
        override val _type: KClass<RdContentModel> = RdContentModel::class

        // Reads the id first, then the children in write's order; any change to the order in one
        // method must be mirrored in the other.
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdContentModel {
            val _id = RdId.read(buffer)
            val _projectName = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _moduleNames = RdList.read(ctx, buffer, FrameworkMarshallers.String)
            val _contentRoots = RdList.read(ctx, buffer, FrameworkMarshallers.String)
            val _moduleRoots = RdList.read(ctx, buffer, FrameworkMarshallers.String)
            // withId gives the rebuilt node the id read from the buffer.
            return RdContentModel(_projectName, _moduleNames, _contentRoots, _moduleRoots).withId(_id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdContentModel) {
            value.rdid.write(buffer)
            RdOptionalProperty.write(ctx, buffer, value._projectName)
            RdList.write(ctx, buffer, value._moduleNames)
            RdList.write(ctx, buffer, value._contentRoots)
            RdList.write(ctx, buffer, value._moduleRoots)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdContentModel (")
        printer.indent {
            print("projectName = "); _projectName.print(printer); println()
            print("moduleNames = "); _moduleNames.print(printer); println()
            print("contentRoots = "); _contentRoots.print(printer); println()
            print("moduleRoots = "); _moduleRoots.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdContentModel {
        // Each child is cloned polymorphically, and the new node gets its configuration again from
        // init.
        return RdContentModel(
            _projectName.deepClonePolymorphic(),
            _moduleNames.deepClonePolymorphic(),
            _contentRoots.deepClonePolymorphic(),
            _moduleRoots.deepClonePolymorphic()
        )
    }
}
