/*
 * Defines the quick-documentation extension that both sides of an rd connection share:
 * asynchronous calls that start sessions, compute hover tooltips, fetch element info by link and
 * navigate, plus a property holding the current hover session and a map of sessions keyed by Int.
 * The companion registers the marshallers for every payload type and supplies the hash that the
 * instance reports. Public properties expose the private members, giving the property as IProperty
 * and the map as IMutableViewableMap. Every construction path runs both init blocks, which set the
 * async flags and then register all eight members as named bindable children.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter

/** #### Generation info:
  * Class                   : com.jetbrains.rd.ide.model.QuickDocHostModel
  * Package                 : com.jetbrains.rd.ide.model
  */
class QuickDocHostModel private constructor(
    private val _startQuickDocSession: RdCall<SessionRequest, QuickDocSession?>,
    private val _calcHoverTooltip: RdCall<Int, HoverTooltip?>,
    private val _startHoverDocSession: RdCall<Int, Unit>,
    private val _hoverDocSession: RdProperty<QuickDocSession?>,
    private val _startHoverDocSessionWithResult: RdCall<Int, LightweightQuickDocSession?>,
    private val _quickDocSessions: RdMap<Int, QuickDocSession>,
    private val _fetchInfoByLinkLight: RdCall<String, QuickDocElementInfo?>,
    private val _navigateLight: RdCall<QuickDocNavigationArgs, Unit>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Nullable wrappers let the calls and the property carry a null result or value. They are
         * built once here and shared by the secondary constructor.
         */
        private val __QuickDocSessionNullableSerializer = QuickDocSession.nullable()
        private val __HoverTooltipNullableSerializer = HoverTooltip.nullable()
        private val __LightweightQuickDocSessionNullableSerializer = LightweightQuickDocSession.nullable()
        
        /**
         * Registers the six payload types whose values the calls, property and map carry.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(QuickDocElementInfo)
            serializers.register(QuickDocNavigationArgs)
            serializers.register(QuickDocSession)
            serializers.register(LightweightQuickDocSession)
            serializers.register(HoverTooltip)
            serializers.register(SessionRequest)
        }
        
        
        /**
         * Fixed constant that the serializationHash override below returns for every instance.
         */
        const val serializationHash = -8224539790429321257L
        
    }
    /**
     * Points the framework at the companion, so registerSerializersCore above is the registration
     * used for this extension.
     */
    override val serializersOwner: ISerializersOwner get() = QuickDocHostModel
    override val serializationHash: Long get() = QuickDocHostModel.serializationHash
    
    //fields
    val startQuickDocSession: RdCall<SessionRequest, QuickDocSession?> get() = _startQuickDocSession
    val calcHoverTooltip: RdCall<Int, HoverTooltip?> get() = _calcHoverTooltip
    val startHoverDocSession: RdCall<Int, Unit> get() = _startHoverDocSession
    /**
     * Mutable view of the current hover session; the secondary constructor starts it at null.
     */
    val hoverDocSession: IProperty<QuickDocSession?> get() = _hoverDocSession
    val startHoverDocSessionWithResult: RdCall<Int, LightweightQuickDocSession?> get() = _startHoverDocSessionWithResult
    val quickDocSessions: IMutableViewableMap<Int, QuickDocSession> get() = _quickDocSessions
    val fetchInfoByLinkLight: RdCall<String, QuickDocElementInfo?> get() = _fetchInfoByLinkLight
    val navigateLight: RdCall<QuickDocNavigationArgs, Unit> get() = _navigateLight
    //initializer
    init {
        // Five of the six calls get the async flag; navigateLight is the only call left without
        // it, and the property and map have no such setting.
        _startQuickDocSession.async = true
        _calcHoverTooltip.async = true
        _startHoverDocSession.async = true
        _startHoverDocSessionWithResult.async = true
        _fetchInfoByLinkLight.async = true
    }
    
    init {
        // Each string key names a child inside this extension; print and deepClone cover the same
        // eight members.
        bindableChildren.add("startQuickDocSession" to _startQuickDocSession)
        bindableChildren.add("calcHoverTooltip" to _calcHoverTooltip)
        bindableChildren.add("startHoverDocSession" to _startHoverDocSession)
        bindableChildren.add("hoverDocSession" to _hoverDocSession)
        bindableChildren.add("startHoverDocSessionWithResult" to _startHoverDocSessionWithResult)
        bindableChildren.add("quickDocSessions" to _quickDocSessions)
        bindableChildren.add("fetchInfoByLinkLight" to _fetchInfoByLinkLight)
        bindableChildren.add("navigateLight" to _navigateLight)
    }
    
    //secondary constructor
    internal constructor(
    ) : this(
        RdCall(SessionRequest, __QuickDocSessionNullableSerializer),
        RdCall(FrameworkMarshallers.Int, __HoverTooltipNullableSerializer),
        RdCall(FrameworkMarshallers.Int, FrameworkMarshallers.Void),
        RdProperty<QuickDocSession?>(null, __QuickDocSessionNullableSerializer),
        RdCall(FrameworkMarshallers.Int, __LightweightQuickDocSessionNullableSerializer),
        RdMap(FrameworkMarshallers.Int, QuickDocSession),
        RdCall(FrameworkMarshallers.String, QuickDocElementInfo.nullable()),
        RdCall(QuickDocNavigationArgs, FrameworkMarshallers.Void)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints each member inside an indented block, then closes with a parenthesis on the outer
        // level.
        printer.println("QuickDocHostModel (")
        printer.indent {
            print("startQuickDocSession = "); _startQuickDocSession.print(printer); println()
            print("calcHoverTooltip = "); _calcHoverTooltip.print(printer); println()
            print("startHoverDocSession = "); _startHoverDocSession.print(printer); println()
            print("hoverDocSession = "); _hoverDocSession.print(printer); println()
            print("startHoverDocSessionWithResult = "); _startHoverDocSessionWithResult.print(printer); println()
            print("quickDocSessions = "); _quickDocSessions.print(printer); println()
            print("fetchInfoByLinkLight = "); _fetchInfoByLinkLight.print(printer); println()
            print("navigateLight = "); _navigateLight.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): QuickDocHostModel   {
        // Each member is cloned and passed to the private constructor, so both init blocks run
        // again and the copy gets its own async flags and bindable children.
        return QuickDocHostModel(
            _startQuickDocSession.deepClonePolymorphic(),
            _calcHoverTooltip.deepClonePolymorphic(),
            _startHoverDocSession.deepClonePolymorphic(),
            _hoverDocSession.deepClonePolymorphic(),
            _startHoverDocSessionWithResult.deepClonePolymorphic(),
            _quickDocSessions.deepClonePolymorphic(),
            _fetchInfoByLinkLight.deepClonePolymorphic(),
            _navigateLight.deepClonePolymorphic()
        )
    }
}
