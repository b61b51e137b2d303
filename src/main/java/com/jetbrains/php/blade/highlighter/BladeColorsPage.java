/*
 * Supplies the settings page where users pick Blade colors: a highlighter, a preview text read
 * from the classpath, and the list of editable keys. The static initializer fills DEMO_TEXT and
 * ATTRS when the class loads. Each getter then hands back those same shared objects, so the
 * preview text and descriptors are built once per class load rather than on every page request.
 */
package com.jetbrains.php.blade.highlighter;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ResourceUtil;
import com.jetbrains.php.blade.BladeFileType;
import com.jetbrains.php.blade.BladeLanguage;

import java.io.IOException;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.php.blade.BladeBundle.message;
import static java.util.Objects.requireNonNull;

public final class BladeColorsPage implements ColorSettingsPage {

    /**
     * Looked up with no project and no file, and shared by every call to getHighlighter.
     */
    private static final SyntaxHighlighter SYNTAX_HIGHLIGHTER = SyntaxHighlighterFactory.getSyntaxHighlighter(BladeLanguage.INSTANCE, null, null);
    private static final String DEMO_TEXT;
    private static final AttributesDescriptor[] ATTRS;


    static {
        try {
            // A missing resource makes requireNonNull throw, and an IOException is rethrown
            // unchecked; either way class initialization fails and the page cannot load.
            String text = ResourceUtil.loadText(
                    requireNonNull(BladeColorsPage.class.getClassLoader().
                            getResourceAsStream("misc/SampleText.blade.php")));
            // Turns every line separator into "\n", which is the only form IntelliJ editor
            // documents accept, whatever endings the resource file was saved with.
            DEMO_TEXT = StringUtil.convertLineSeparators(text);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Each entry pairs a label from the message bundle with a key from BladeHighlighter, so a
        // key added there only becomes editable once it also has an entry here.
        ATTRS = new AttributesDescriptor[]{
                new AttributesDescriptor(message("colors.page.displayName.directive"), BladeHighlighter.DIRECTIVE),
                new AttributesDescriptor(message("colors.page.displayName.comment"), BladeHighlighter.COMMENT),
                new AttributesDescriptor(message("colors.page.displayName.text.block.delimiter"), BladeHighlighter.TEXT_BLOCK_BOUNDARY),
                new AttributesDescriptor(message("colors.page.displayName.bad.character"), BladeHighlighter.BAD_CHARACTER),
                new AttributesDescriptor(message("colors.page.displayName.background"), BladeHighlighter.BACKGROUND)
        };
    }

    @Override
    public @Nullable Icon getIcon() {
        return BladeFileType.INSTANCE.getIcon();
    }

    @Override
    public @NotNull SyntaxHighlighter getHighlighter() {
        return SYNTAX_HIGHLIGHTER;
    }

    @Override
    public @NotNull String getDemoText() {
        return DEMO_TEXT;
    }

    @Override
    public @Nullable Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap() {
        // Returning null means no markup tags in the demo text map to keys, so all preview
        // coloring comes from the highlighter's token mapping.
        return null;
    }

    @Override
    public AttributesDescriptor @NotNull [] getAttributeDescriptors() {
        return ATTRS;
    }

    @Override
    public ColorDescriptor @NotNull [] getColorDescriptors() {
        // Only text attribute keys are configurable; no standalone colors are offered.
        return ColorDescriptor.EMPTY_ARRAY;
    }

    @Override
    public @NotNull String getDisplayName() {
        return message("language.name");
    }
}
