/*
 * Holds four rd signals as one bindable registry model: a color scheme, a list of demo text tags
 * paired with attribute keys, a color settings page and a list of highlight severities. The init
 * block registers each signal as a named bindable child, and the public properties expose the
 * signals only as ISignal. The companion marshaller writes the model's rd id and then the four
 * signals in declaration order. read restores the signals in that order and reattaches the id.
 * deepClone and print walk the same four signals.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class DefaultRegistryModel private constructor(
    private val _colorsScheme: RdSignal<ColorsSchemeModel>,
    private val _demoTextTagsMap: RdSignal<List<DemoTextTagAndTextAttributesKey>>,
    private val _colorSettingsPage: RdSignal<ColorSettingsPageModel>,
    private val _severities: RdSignal<List<HighlightSeverityModel>>
) : AbstractRegistryModel()
{
    //companion
    
    companion object : IMarshaller<DefaultRegistryModel> {
        override val _type: KClass<DefaultRegistryModel> = DefaultRegistryModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DefaultRegistryModel  {
            // The id comes first on the wire, matching write. It is reapplied with withId after
            // construction so that the model read from the buffer keeps the sender's identity.
            val _id = RdId.read(buffer)
            val _colorsScheme = RdSignal.read(ctx, buffer, ColorsSchemeModel)
            val _demoTextTagsMap = RdSignal.read(ctx, buffer, __DemoTextTagAndTextAttributesKeyListSerializer)
            val _colorSettingsPage = RdSignal.read(ctx, buffer, ColorSettingsPageModel)
            val _severities = RdSignal.read(ctx, buffer, __HighlightSeverityModelListSerializer)
            val res = DefaultRegistryModel(_colorsScheme, _demoTextTagsMap, _colorSettingsPage, _severities)
            res.withId(_id)
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DefaultRegistryModel)  {
            value.rdid.write(buffer)
            RdSignal.write(ctx, buffer, value._colorsScheme)
            RdSignal.write(ctx, buffer, value._demoTextTagsMap)
            RdSignal.write(ctx, buffer, value._colorSettingsPage)
            RdSignal.write(ctx, buffer, value._severities)
        }
        
        
        /**
         * These list serializers are built once in the companion. Both read and the public
         * constructor use them for the two list-valued signals.
         */
        private val __DemoTextTagAndTextAttributesKeyListSerializer = DemoTextTagAndTextAttributesKey.list()
        private val __HighlightSeverityModelListSerializer = HighlightSeverityModel.list()
    }
    
    
    //fields
    val colorsScheme: ISignal<ColorsSchemeModel> get() = _colorsScheme
    val demoTextTagsMap: ISignal<List<DemoTextTagAndTextAttributesKey>> get() = _demoTextTagsMap
    val colorSettingsPage: ISignal<ColorSettingsPageModel> get() = _colorSettingsPage
    val severities: ISignal<List<HighlightSeverityModel>> get() = _severities
    //initializer
    init {
        // Each signal is added under its property name so that it is bound along with this model.
        bindableChildren.add("colorsScheme" to _colorsScheme)
        bindableChildren.add("demoTextTagsMap" to _demoTextTagsMap)
        bindableChildren.add("colorSettingsPage" to _colorSettingsPage)
        bindableChildren.add("severities" to _severities)
    }
    
    /**
     * The public no-argument constructor creates fresh signals, each with the serializer that
     * matches its value type. The private constructor is used by read and deepClone to supply
     * signals that already exist.
     */
    constructor() : this(
        RdSignal<ColorsSchemeModel>(ColorsSchemeModel),
        RdSignal<List<DemoTextTagAndTextAttributesKey>>(__DemoTextTagAndTextAttributesKeyListSerializer),
        RdSignal<ColorSettingsPageModel>(ColorSettingsPageModel),
        RdSignal<List<HighlightSeverityModel>>(__HighlightSeverityModelListSerializer)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DefaultRegistryModel (")
        printer.indent {
            print("colorsScheme = "); _colorsScheme.print(printer); println()
            print("demoTextTagsMap = "); _demoTextTagsMap.print(printer); println()
            print("colorSettingsPage = "); _colorSettingsPage.print(printer); println()
            print("severities = "); _severities.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): DefaultRegistryModel   {
        // Each signal is cloned on its own and passed in declaration order, so the copy gets new
        // signals. No withId call is made here, so the copy does not take this model's id.
        return DefaultRegistryModel(
            _colorsScheme.deepClonePolymorphic(),
            _demoTextTagsMap.deepClonePolymorphic(),
            _colorSettingsPage.deepClonePolymorphic(),
            _severities.deepClonePolymorphic()
        )
    }
}
