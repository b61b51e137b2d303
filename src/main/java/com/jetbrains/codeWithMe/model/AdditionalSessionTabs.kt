/*
 * Holds a synchronized list of session tabs and a nullable selected-tab index as bindable rd model
 * state. The list is kept in an RdList and the index in an RdProperty, and init registers both as
 * bindable children, so binding this object also binds them under the keys "tabs" and
 * "selectedTab". The marshaller writes the object's id, then the list, then the property, and read
 * restores them in that order before it attaches the id with withId. Callers reach the state
 * through the typed views tabs and selectedTab.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class AdditionalSessionTabs private constructor(
    private val _tabs: RdList<SessionTabInfo>,
    private val _selectedTab: RdProperty<Int?>
) : RdBindableBase() {
    
    companion object : IMarshaller<AdditionalSessionTabs> {
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<AdditionalSessionTabs> = AdditionalSessionTabs::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): AdditionalSessionTabs  {
            val id = RdId.read(buffer)
            val tabs = RdList.read(ctx, buffer, SessionTabInfo)
            // Null is also the starting value that the no-argument constructor gives this
            // property.
            val selectedTab = RdProperty.read(ctx, buffer, __IntNullableSerializer)
            return AdditionalSessionTabs(tabs, selectedTab).withId(id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: AdditionalSessionTabs)  {
            value.rdid.write(buffer)
            RdList.write(ctx, buffer, value._tabs)
            RdProperty.write(ctx, buffer, value._selectedTab)
        }
        
        /**
         * Nullable wrapper around the framework Int marshaller. Both read and the no-argument
         * constructor use it.
         */
        private val __IntNullableSerializer: ISerializer<Int?> = FrameworkMarshallers.Int.nullable()
    }
    val tabs: IMutableViewableList<SessionTabInfo> get() = _tabs
    val selectedTab: IProperty<Int?> get() = _selectedTab
    init {
        _selectedTab.optimizeNested = true
        bindableChildren.add("tabs" to _tabs)
        bindableChildren.add("selectedTab" to _selectedTab)
    }
    
    /**
     * The public way to build an instance: it starts with an empty tab list and selectedTab set to
     * null.
     */
    constructor(
    ) : this(
        RdList(SessionTabInfo),
        RdProperty(null, __IntNullableSerializer)
    )
    
    override fun print(printer: PrettyPrinter) {
        printer.println("AdditionalSessionTabs (")
        printer.indent {
            print("tabs = "); _tabs.print(printer); println()
            print("selectedTab = "); _selectedTab.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Copies the list and the property into a new instance. It does not call withId, unlike read.
     */
    override fun deepClone(): AdditionalSessionTabs   {
        return AdditionalSessionTabs(
            _tabs.deepClonePolymorphic(),
            _selectedTab.deepClonePolymorphic()
        )
    }
}
