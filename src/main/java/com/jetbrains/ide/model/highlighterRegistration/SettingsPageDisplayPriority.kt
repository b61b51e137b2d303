/*
 * Names seven display priority levels for settings pages, from general and font settings through
 * language settings to other settings, with an enum marshaller.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.FrameworkMarshallers

enum class SettingsPageDisplayPriority {
    GENERAL_SETTINGS, 
    FONT_SETTINGS, 
    COMMON_SETTINGS, 
    CODE_SETTINGS, 
    KEY_LANGUAGE_SETTINGS, 
    LANGUAGE_SETTINGS, 
    OTHER_SETTINGS;
    
    
    companion object {
        val marshaller = FrameworkMarshallers.enum<SettingsPageDisplayPriority>()
    }
    
}
