/*
 * Registers the console content types used to colour Composer log output. Each type is backed by a
 * text attributes key named COMPOSER_LOG_ plus its suffix and a key named CONSOLE_LOG_ plus the
 * suffix plus _KEY. The constants are created while the class initializes, so registration happens
 * once per class load.
 */
package com.jetbrains.php.composer.actions.log.lang.highlighter;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.Key;

import org.jetbrains.annotations.NonNls;

public class ComposerLogHighlighter {
    public static final ConsoleViewContentType DEFAULT_CONTENT_TYPE = create("DEFAULT_CONTENT");

    public static final ConsoleViewContentType SUCCESSFUL_COMMAND_CONTENT_TYPE = create("SUCCESSFUL_COMMAND_TEXT");
    public static final ConsoleViewContentType FAILED_COMMAND_CONTENT_TYPE = create("FAILED_COMMAND_TEXT");

    /**
     * Unless a colour scheme sets its own colours, summary text inherits the platform system
     * output colours on success and the error output colours on failure.
     */
    public static final ConsoleViewContentType SUCCESSFUL_SUMMARY_TEXT_CONTENT_TYPE = create("SUMMARY_TEXT", ConsoleViewContentType.SYSTEM_OUTPUT_KEY);
    public static final ConsoleViewContentType FAILED_SUMMARY_TEXT_CONTENT_TYPE = create("FAILED_SUMMARY_TEXT", ConsoleViewContentType.ERROR_OUTPUT_KEY);


    private static ConsoleViewContentType create(@NonNls String externalName) {
        final TextAttributesKey attrs = TextAttributesKey.createTextAttributesKey("COMPOSER_LOG_" + externalName);
        final Key key = new Key("CONSOLE_LOG_" + externalName + "_KEY");
        return ConsoleViewContentType.registerNewConsoleViewType(key, attrs);
    }

    private static ConsoleViewContentType create(@NonNls String externalName, TextAttributesKey fallbackAttribute) {
        final TextAttributesKey attrs = TextAttributesKey.createTextAttributesKey("COMPOSER_LOG_" + externalName, fallbackAttribute);
        final Key key = new Key("CONSOLE_LOG_" + externalName + "_KEY");
        return ConsoleViewContentType.registerNewConsoleViewType(key, attrs);
    }
}
