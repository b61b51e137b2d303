/*
 * Models an IDE tool window as a bindable rd object. It wraps a BeToolWindow and adds reactive
 * properties for two header toolbars, availability, access level, shared access and stripe-button
 * display. The companion marshaller reads and writes the id followed by each child in one fixed
 * order, and read reattaches the id with withId. The init block sets optimizeNested on the
 * non-list properties and registers every child in bindableChildren, so binding this object
 * reaches them. Outside code sees the properties only through public IProperty and IOptProperty
 * views, and print and deepClone walk the same fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeBackendIdeAction
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class BeIdeaToolWindow private constructor(
    val toolWindow: BeToolWindow,
    private val _headerToolbar: RdOptionalProperty<List<BeBackendIdeAction>>,
    private val _headerToolbarWest: RdOptionalProperty<List<BeBackendIdeAction>>,
    private val _available: RdProperty<Boolean>,
    private val _accessLevel: RdOptionalProperty<RdToolWindowAccessLevel>,
    private val _isSharedAccess: RdOptionalProperty<Boolean>,
    private val _isShowStripeButton: RdProperty<Boolean>,
    private val _isVisibleOnLargeStripe: RdProperty<Boolean>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeIdeaToolWindow> {
        override val _type: KClass<BeIdeaToolWindow> = BeIdeaToolWindow::class
        /**
         * A single action-list serializer is shared by both header toolbar properties, both in
         * read and in the secondary constructor.
         */
        private val __BeBackendIdeActionListSerializer = BeBackendIdeAction.list()
        
        
        /**
         * Fields must be consumed in exactly the order write emits them. A swap, such as reading
         * available before headerToolbarWest, would decode one property's bytes with another
         * property's serializer.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeIdeaToolWindow  {
            val _id = RdId.read(buffer)
            val toolWindow = BeToolWindow.read(ctx, buffer)
            val _headerToolbar = RdOptionalProperty.read(ctx, buffer, __BeBackendIdeActionListSerializer)
            val _headerToolbarWest = RdOptionalProperty.read(ctx, buffer, __BeBackendIdeActionListSerializer)
            val _available = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _accessLevel = RdOptionalProperty.read(ctx, buffer, RdToolWindowAccessLevel.marshaller)
            val _isSharedAccess = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _isShowStripeButton = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _isVisibleOnLargeStripe = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // The id read first is attached to the new object through withId before the object is
            // returned.
            return BeIdeaToolWindow(toolWindow, _headerToolbar, _headerToolbarWest, _available, _accessLevel, _isSharedAccess, _isShowStripeButton, _isVisibleOnLargeStripe).withId(_id) as BeIdeaToolWindow
        }
        
        /**
         * Writes rdid and then the eight children, in the same order that read expects.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeIdeaToolWindow)  {
            value.rdid.write(buffer)
            BeToolWindow.write(ctx, buffer, value.toolWindow)
            RdOptionalProperty.write(ctx, buffer, value._headerToolbar)
            RdOptionalProperty.write(ctx, buffer, value._headerToolbarWest)
            RdProperty.write(ctx, buffer, value._available)
            RdOptionalProperty.write(ctx, buffer, value._accessLevel)
            RdOptionalProperty.write(ctx, buffer, value._isSharedAccess)
            RdProperty.write(ctx, buffer, value._isShowStripeButton)
            RdProperty.write(ctx, buffer, value._isVisibleOnLargeStripe)
        }
        
        
    }
    //fields
     val headerToolbar : IOptProperty<List<BeBackendIdeAction>> get() = _headerToolbar
     val headerToolbarWest : IOptProperty<List<BeBackendIdeAction>> get() = _headerToolbarWest
     /**
      * Each view returns the private property object itself, so a value set through it changes the
      * same object that is serialized and bound. With the one-argument constructor, available,
      * isShowStripeButton and isVisibleOnLargeStripe start as true, while the four optional
      * properties start with no value.
      */
     val available : IProperty<Boolean> get() = _available
     val accessLevel : IOptProperty<RdToolWindowAccessLevel> get() = _accessLevel
     val isSharedAccess : IOptProperty<Boolean> get() = _isSharedAccess
     val isShowStripeButton : IProperty<Boolean> get() = _isShowStripeButton
     val isVisibleOnLargeStripe : IProperty<Boolean> get() = _isVisibleOnLargeStripe
    //initializer
    init {
        // This flag is set only on the five Boolean and access-level properties; the two
        // action-list properties are left unchanged.
        _available.optimizeNested = true
        _accessLevel.optimizeNested = true
        _isSharedAccess.optimizeNested = true
        _isShowStripeButton.optimizeNested = true
        _isVisibleOnLargeStripe.optimizeNested = true
        
        // The strings are the names each child is registered under. All eight fields are added,
        // toolWindow included.
        bindableChildren.add("toolWindow" to toolWindow)
        bindableChildren.add("headerToolbar" to _headerToolbar)
        bindableChildren.add("headerToolbarWest" to _headerToolbarWest)
        bindableChildren.add("available" to _available)
        bindableChildren.add("accessLevel" to _accessLevel)
        bindableChildren.add("isSharedAccess" to _isSharedAccess)
        bindableChildren.add("isShowStripeButton" to _isShowStripeButton)
        bindableChildren.add("isVisibleOnLargeStripe" to _isVisibleOnLargeStripe)
    }
    
    //secondary constructor
    constructor(
        toolWindow: BeToolWindow
    ) : this(
        toolWindow,
        RdOptionalProperty<List<BeBackendIdeAction>>(__BeBackendIdeActionListSerializer),
        RdOptionalProperty<List<BeBackendIdeAction>>(__BeBackendIdeActionListSerializer),
        RdProperty<Boolean>(true, FrameworkMarshallers.Bool),
        RdOptionalProperty<RdToolWindowAccessLevel>(RdToolWindowAccessLevel.marshaller),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdProperty<Boolean>(true, FrameworkMarshallers.Bool),
        RdProperty<Boolean>(true, FrameworkMarshallers.Bool)
    )
    
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // The output is "BeIdeaToolWindow (", then one indented "name = value" line per field,
        // then a closing ")".
        printer.println("BeIdeaToolWindow (")
        printer.indent {
            print("toolWindow = "); toolWindow.print(this); println()
            print("headerToolbar = "); _headerToolbar.print(this); println()
            print("headerToolbarWest = "); _headerToolbarWest.print(this); println()
            print("available = "); _available.print(this); println()
            print("accessLevel = "); _accessLevel.print(this); println()
            print("isSharedAccess = "); _isSharedAccess.print(this); println()
            print("isShowStripeButton = "); _isShowStripeButton.print(this); println()
            print("isVisibleOnLargeStripe = "); _isVisibleOnLargeStripe.print(this); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeIdeaToolWindow   {
        // The copy is built through the private constructor from cloned children. No withId call
        // is made, so the clone does not get this object's id from this method.
        return BeIdeaToolWindow(
            toolWindow.deepClonePolymorphic(),
            _headerToolbar.deepClonePolymorphic(),
            _headerToolbarWest.deepClonePolymorphic(),
            _available.deepClonePolymorphic(),
            _accessLevel.deepClonePolymorphic(),
            _isSharedAccess.deepClonePolymorphic(),
            _isShowStripeButton.deepClonePolymorphic(),
            _isVisibleOnLargeStripe.deepClonePolymorphic()
        )
    }
}
