/*
 * Registers the serializers of the IDE protocol models with one shared ISerializers registry.
 * IdeRoot's own registration comes first, followed by the models in the same package and in
 * several com.jetbrains.ide.model subpackages. Each call passes along the same registry object, so
 * everything ends up registered in one place. The register override only delegates to the
 * inherited implementation and adds nothing of its own.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.highlighterRegistration.HighlighterRegistrationHostModel
import com.jetbrains.ide.model.loggers.LoggerModel
import com.jetbrains.ide.model.notifications.NotificationsModel
import com.jetbrains.ide.model.popups.PopupInteractionModel
import com.jetbrains.ide.model.tooltips.TooltipsModel
import com.jetbrains.ide.model.uiautomation.ScreenPositionModel
import com.jetbrains.ide.model.uiautomation.UIAutomationInteractionModel
import com.jetbrains.ide.model.uiautomation.UICustomAutomationInteractionModel
import com.jetbrains.ide.model.uicontext.UiContextModel
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner

@Suppress("NestedLambdaShadowedImplicitParameter", "RedundantSemicolon")
object IdeRoot : ISerializersOwner {
    /**
     * Every line here is a single register call on the same registry. A model left out of this
     * list is not registered through IdeRoot, so registering a new model means adding its call
     * here.
     */
    override fun registerSerializersCore(serializers: ISerializers)  {
        // IdeRoot registers itself before any of the listed models.
        IdeRoot.register(serializers)
        ActionsModel.register(serializers)
        SolutionModel.register(serializers)
        PopupInteractionModel.register(serializers)
        AsyncActionsModel.register(serializers)
        UIAutomationInteractionModel.register(serializers)
        BlockInlaysModel.register(serializers)
        CWMExternalSystemModel.register(serializers)
        CodeLensSettingsModel.register(serializers)
        Colors.register(serializers)
        DebuggerModelBase.register(serializers)
        FileTransmissionModel.register(serializers)
        HighlighterRegistrationHostModel.register(serializers)
        InlayWithPresentationModel.register(serializers)
        LoggerModel.register(serializers)
        NotificationsModel.register(serializers)
        ShellModel.register(serializers)
        SettingsModel.register(serializers)
        StatusBarModel.register(serializers)
        TestModel.register(serializers)
        TextModel.register(serializers)
        ThinClientBuildModel.register(serializers)
        TooltipsModel.register(serializers)
        UICustomAutomationInteractionModel.register(serializers)
        UiContextModel.register(serializers)
        UndoReportModel.register(serializers)
        AltEnterModel.register(serializers)
        CodeLensModel.register(serializers)
        CodeStructureTreeModel.register(serializers)
        ColorChooserModel.register(serializers)
        CompletionModel.register(serializers)
        DiagramsModel.register(serializers)
        FileEditorsModel.register(serializers)
        FilterProviderModel.register(serializers)
        FindUsagesModel.register(serializers)
        GotoModel.register(serializers)
        HyperlinkHighlightingModel.register(serializers)
        LiveTemplateModel.register(serializers)
        LookupModel.register(serializers)
        NavigationModel.register(serializers)
        ParameterInfoModel.register(serializers)
        QuickDocHostModel.register(serializers)
        RunConfigurationModel.register(serializers)
        ScreenPositionModel.register(serializers)
        ShowImplementationsModel.register(serializers)
        ToolWindowModel.register(serializers)
        TypeHierarchyModel.register(serializers)
        TypingAssistModel.register(serializers)
        VcsModel.register(serializers)
    }
    
    /**
     * The only step is the inherited register. Any work IdeRoot contributes happens in
     * registerSerializersCore above.
     */
    override fun register(serializers: ISerializers)  {
        super.register(serializers)
        
    }
    
}
