package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * One line of a tree grid: its cell controls, its child lines and whether it is expanded and selected.
 */
class BeTreeGridLine private constructor(
    val cells: List<BeControl>,
    private val _children: RdList<BeTreeGridLine>,
    private val _isExpanded: RdProperty<Boolean>,
    private val _isSelected: RdProperty<Boolean>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeTreeGridLine> {
        override val _type: KClass<BeTreeGridLine> = BeTreeGridLine::class
        
        /**
         * Fields are read in the order write emits them: id, cells, children, isExpanded,
         * isSelected. Changing one order without the other misreads the stream.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeTreeGridLine  {
            val _id = RdId.read(buffer)
            // Each cell is read polymorphically, so the concrete BeControl subtype comes back with
            // it.
            val cells = buffer.readList { ctx.serializers.readPolymorphic<BeControl>(ctx, buffer, BeControl) }
            // Child lines use this same marshaller, so lines nest to any depth.
            val _children = RdList.read(ctx, buffer, BeTreeGridLine)
            val _isExpanded = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _isSelected = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            return BeTreeGridLine(cells, _children, _isExpanded, _isSelected).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeTreeGridLine)  {
            value.rdid.write(buffer)
            // cells is a plain list, not a reactive one, so its contents are fixed once the line
            // is built.
            buffer.writeList(value.cells) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
            RdList.write(ctx, buffer, value._children)
            RdProperty.write(ctx, buffer, value._isExpanded)
            RdProperty.write(ctx, buffer, value._isSelected)
        }
    }
    //fields
    val children: IMutableViewableList<BeTreeGridLine> get() = _children
    val isExpanded: IProperty<Boolean> get() = _isExpanded
    val isSelected: IProperty<Boolean> get() = _isSelected
    //initializer
    init {
        _isExpanded.optimizeNested = true
        _isSelected.optimizeNested = true
    }
    
    init {
        // Registering all four as bindable children lets binding reach the cells and the child
        // lines as well as the two flags.
        bindableChildren.add("cells" to cells)
        bindableChildren.add("children" to _children)
        bindableChildren.add("isExpanded" to _isExpanded)
        bindableChildren.add("isSelected" to _isSelected)
    }
    //secondary constructor
    constructor(
        cells: List<BeControl>
    ) : this(
        cells,
        RdList<BeTreeGridLine>(BeTreeGridLine),
        RdProperty<Boolean>(false, FrameworkMarshallers.Bool),
        RdProperty<Boolean>(false, FrameworkMarshallers.Bool)
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeTreeGridLine (")
        printer.indent {
            print("cells = "); cells.print(printer); println()
            print("children = "); _children.print(printer); println()
            print("isExpanded = "); _isExpanded.print(printer); println()
            print("isSelected = "); _isSelected.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeTreeGridLine   {
        // The clone copies cells, children and both flags deeply, but takes no RdId.
        return BeTreeGridLine(
            cells.deepClonePolymorphic(),
            _children.deepClonePolymorphic(),
            _isExpanded.deepClonePolymorphic(),
            _isSelected.deepClonePolymorphic()
        )
    }
}
