// Stand-in for the IDE platform's CodeStyleSettings: the code style of a project, with the shared options per language and each language's own options.
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

public class CodeStyleSettings {
  public static final int END_OF_LINE = CommonCodeStyleSettings.END_OF_LINE;
  public static final int NEXT_LINE = CommonCodeStyleSettings.NEXT_LINE;
  public static final int NEXT_LINE_SHIFTED = CommonCodeStyleSettings.NEXT_LINE_SHIFTED;
  public static final int NEXT_LINE_SHIFTED2 = CommonCodeStyleSettings.NEXT_LINE_SHIFTED2;
  public static final int NEXT_LINE_IF_WRAPPED = CommonCodeStyleSettings.NEXT_LINE_IF_WRAPPED;
  public static final int DO_NOT_FORCE = CommonCodeStyleSettings.DO_NOT_FORCE;
  public static final int FORCE_BRACES_IF_MULTILINE = CommonCodeStyleSettings.FORCE_BRACES_IF_MULTILINE;
  public static final int FORCE_BRACES_ALWAYS = CommonCodeStyleSettings.FORCE_BRACES_ALWAYS;
  public static final int DO_NOT_WRAP = CommonCodeStyleSettings.DO_NOT_WRAP;
  public static final int WRAP_AS_NEEDED = CommonCodeStyleSettings.WRAP_AS_NEEDED;
  public static final int WRAP_ALWAYS = CommonCodeStyleSettings.WRAP_ALWAYS;
  public static final int WRAP_ON_EVERY_ITEM = CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM;
  private final Map<Class<?>, CustomCodeStyleSettings> myCustomSettings = new HashMap<>();
  private final Map<Language, CommonCodeStyleSettings> myCommonSettings = new HashMap<>();

  /** The options of the class, made with its (CodeStyleSettings) constructor on first request. */
  public synchronized <T extends CustomCodeStyleSettings> @NotNull T getCustomSettings(@NotNull Class<T> aClass) {
    CustomCodeStyleSettings settings = myCustomSettings.get(aClass);
    if (settings == null) {
      try {
        java.lang.reflect.Constructor<T> constructor = aClass.getDeclaredConstructor(CodeStyleSettings.class);
        constructor.setAccessible(true);
        settings = constructor.newInstance(this);
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("cannot create " + aClass.getName(), e);
      }
      myCustomSettings.put(aClass, settings);
    }
    return aClass.cast(settings);
  }

  public synchronized @NotNull CommonCodeStyleSettings getCommonSettings(@NotNull Language language) {
    CommonCodeStyleSettings settings = myCommonSettings.get(language);
    if (settings == null) {
      // Fresh settings carry the defaults of the language's code style provider.
      LanguageCodeStyleSettingsProvider provider = LanguageCodeStyleSettingsProvider.forLanguage(language);
      settings = provider != null ? provider.getDefaultCommonSettings() : new CommonCodeStyleSettings(language);
      myCommonSettings.put(language, settings);
    }
    return settings;
  }

  public final CommonCodeStyleSettings.IndentOptions OTHER_INDENT_OPTIONS = new CommonCodeStyleSettings.IndentOptions();

  /** The indent options of the file type's language, else the options for other files. */
  public @NotNull CommonCodeStyleSettings.IndentOptions getIndentOptions(@org.jetbrains.annotations.Nullable com.intellij.openapi.fileTypes.FileType fileType) {
    if (fileType instanceof com.intellij.openapi.fileTypes.LanguageFileType) {
      return getCommonSettings(((com.intellij.openapi.fileTypes.LanguageFileType)fileType).getLanguage()).getIndentOptions();
    }
    return OTHER_INDENT_OPTIONS;
  }

  public @NotNull CommonCodeStyleSettings.IndentOptions getIndentOptions() { return OTHER_INDENT_OPTIONS; }

  public @NotNull CommonCodeStyleSettings.IndentOptions getIndentOptionsByFile(@org.jetbrains.annotations.Nullable com.intellij.psi.PsiFile file) {
    return file == null ? OTHER_INDENT_OPTIONS : getIndentOptions(file.getFileType());
  }

  public int getRightMargin(@org.jetbrains.annotations.Nullable Language language) {
    if (language != null) {
      int margin = getCommonSettings(language).RIGHT_MARGIN;
      if (margin >= 0) return margin;
    }
    // Fixed at 120 in this stub; the platform falls back to the scheme's own RIGHT_MARGIN, which a
    // project can change.
    return 120;
  }

  /**
   * Always 120 here, whereas the platform returns the settings' RIGHT_MARGIN field.
   */
  public int getDefaultRightMargin() { return 120; }

  /**
   * Reads a code scheme as a project's code style file holds it: each language's shared options ({@code codeStyleSettings}
   * with its {@code indentOptions}) and each language's own options under their tag, as {@code option} name and value.
   */
  public void readExternal(@NotNull org.jdom.Element scheme) {
    for (org.jdom.Element child : scheme.getChildren()) {
      if (child.getName().equals("codeStyleSettings")) {
        Language language = Language.findLanguageByID(child.getAttributeValue("language"));
        if (language == null) continue;
        CommonCodeStyleSettings common = getCommonSettings(language);
        readOptions(child, common);
        org.jdom.Element indentOptions = child.getChild("indentOptions");
        if (indentOptions != null) readOptions(indentOptions, common.getIndentOptions());
        continue;
      }
      for (CodeStyleSettingsProvider provider : providers()) {
        CustomCodeStyleSettings custom = provider.createCustomSettings(this);
        if (custom != null && custom.getTagName().equals(child.getName())) {
          readOptions(child, custom);
          synchronized (this) { myCustomSettings.put(custom.getClass(), custom); }
          break;
        }
      }
    }
  }

  private static java.util.List<CodeStyleSettingsProvider> providers() {
    java.util.List<CodeStyleSettingsProvider> providers = new java.util.ArrayList<>(CodeStyleSettingsProvider.EXTENSION_POINT_NAME.getExtensionList());
    providers.addAll(LanguageCodeStyleSettingsProvider.EP_NAME.getExtensionList());
    return providers;
  }

  /** Sets the public fields named by the element's options (numbers, flags, names of constants and text). */
  private static void readOptions(@NotNull org.jdom.Element element, @NotNull Object target) {
    for (org.jdom.Element option : element.getChildren("option")) {
      String value = option.getAttributeValue("value");
      try {
        java.lang.reflect.Field field = target.getClass().getField(option.getAttributeValue("name"));
        Class<?> type = field.getType();
        if (type == int.class) field.setInt(target, Integer.parseInt(value));
        else if (type == boolean.class) field.setBoolean(target, Boolean.parseBoolean(value));
        else if (type.isEnum()) {
          for (Object constant : type.getEnumConstants()) if (((Enum<?>)constant).name().equals(value)) field.set(target, constant);
        }
        else if (type == String.class) field.set(target, value);
      }
      catch (ReflectiveOperationException | IllegalArgumentException e) {
        // an option this version does not have, or a value of another form, is left at its default, as the IDE does
      }
    }
  }
}
