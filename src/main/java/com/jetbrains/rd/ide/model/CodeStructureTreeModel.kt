/*
 * A reactive model extension for the rd protocol that holds an optional tool-window visibility
 * flag, an optional list of code-structure tree nodes and a signal that carries navigation
 * requests. The companion registers the marshallers for the node-list, navigate-to and node types,
 * and both serialization overrides point back to it. Each member is added to bindableChildren
 * under a fixed name, so binding the extension also binds these three. deepClone builds a new
 * instance through the private constructor, so the init blocks run again on the copy.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter

class CodeStructureTreeModel private constructor(
    private val _toolWindowVisible: RdOptionalProperty<Boolean>,
    private val _treeNodes: RdOptionalProperty<CodeStructureTreeNodesList>,
    private val _navigateTo: RdSignal<CodeStructureNavigateTo>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers each marshaller object with the shared serializers, so that polymorphic reads
         * and writes can look these three types up.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(CodeStructureTreeNodesList)
            serializers.register(CodeStructureNavigateTo)
            serializers.register(CodeStructureTreeNode)
        }
        
        
        
        
        /**
         * The serializationHash override below returns this constant, so every instance reports
         * the same value.
         */
        const val serializationHash = -4979378072575974101L
        
    }
    /**
     * Points the framework at the companion, so registerSerializersCore above supplies this
     * model's serializers.
     */
    override val serializersOwner: ISerializersOwner get() = CodeStructureTreeModel
    override val serializationHash: Long get() = CodeStructureTreeModel.serializationHash
    
    //fields
    val toolWindowVisible: IOptProperty<Boolean> get() = _toolWindowVisible
    val treeNodes: IOptProperty<CodeStructureTreeNodesList> get() = _treeNodes
    val navigateTo: ISignal<CodeStructureNavigateTo> get() = _navigateTo
    //initializer
    init {
        _toolWindowVisible.optimizeNested = true
        _treeNodes.optimizeNested = true
        // Only treeNodes is marked async; the other two members keep the property default.
        _treeNodes.async = true
        
    }
    
    init {
        // Binding this extension binds its bindableChildren, so a member left out of this list
        // would never be connected; the names here match the labels used in print.
        bindableChildren.add("toolWindowVisible" to _toolWindowVisible)
        bindableChildren.add("treeNodes" to _treeNodes)
        bindableChildren.add("navigateTo" to _navigateTo)
    }
    
    //secondary constructor
    constructor(
    ) : this(
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<CodeStructureTreeNodesList>(CodeStructureTreeNodesList),
        RdSignal<CodeStructureNavigateTo>(CodeStructureNavigateTo)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CodeStructureTreeModel (")
        printer.indent {
            print("toolWindowVisible = "); _toolWindowVisible.print(printer); println()
            print("treeNodes = "); _treeNodes.print(printer); println()
            print("navigateTo = "); _navigateTo.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CodeStructureTreeModel   {
        // Each child is cloned separately, and the private constructor reruns both init blocks, so
        // the copy gets the same flags and child registrations.
        return CodeStructureTreeModel(
            _toolWindowVisible.deepClonePolymorphic(),
            _treeNodes.deepClonePolymorphic(),
            _navigateTo.deepClonePolymorphic()
        )
    }
}
