/*
 * Offers a quick fix that sets the PHP version constraint in the project's composer config to a
 * target language level. The public factory checks a cached per-file gist. If the constraint can
 * be replaced automatically, it returns the plain fix, which rewrites the string literal in place.
 * Otherwise it returns, only in on-the-fly mode, a manual variant that opens the file and starts a
 * live template on the value. Both variants share applyFix: it re-finds the root "require"
 * object's PHP entry through ComposerDataService and passes its string literal to the overridable
 * doFix.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInsight.template.TemplateBuilderImpl;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.ide.util.EditorHelper;
import com.intellij.json.psi.JsonElementGenerator;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonPsiUtil;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.ObjectUtils;
import com.intellij.util.gist.GistManager;
import com.intellij.util.gist.PsiFileGist;
import com.intellij.util.io.BooleanDataDescriptor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerConfigUtils;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.composer.LanguageLevelComposerParser;

import java.util.Objects;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSwitchComposerLanguageLevelQuickFix implements LocalQuickFix {
  /**
   * Level written into the constraint; its presentable name becomes the new version text.
   */
  protected final PhpLanguageLevel myTargetLevel;
  protected final @Nls String myMessage;

  /**
   * Instances come from the static factories, which also build the localized message used as the
   * family name.
   */
  protected PhpSwitchComposerLanguageLevelQuickFix(PhpLanguageLevel level, @Nls String message) {
    myTargetLevel = level;
    myMessage = message;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return myMessage;
  }

  /**
   * Re-parses the current value at apply time, so a value that no longer parses as a single level
   * is left untouched. When it does parse, the result keeps the parsed prefix: a prefix P with
   * target name N produces the literal P followed by N.
   */
  protected void doFix(@NotNull JsonProperty phpRequireProperty, @NotNull JsonStringLiteral phpRequirePropertyValue) {
    LanguageLevelComposerParser.ParsedComposerLanguageLevel level = LanguageLevelComposerParser.parseSingleLanguageLevel(phpRequirePropertyValue.getValue());
    if (level == null) {
      return;
    }
    JsonStringLiteral updatedVersionLiteral = new JsonElementGenerator(phpRequireProperty.getProject()).createStringLiteral(level.getPrefix() + myTargetLevel.getPresentableName());
    // Swaps the PSI literal. This relies on LocalQuickFix running applyFix in a write action by
    // default, which this class does not override.
    phpRequirePropertyValue.replace(updatedVersionLiteral);
  }

  @Nullable
  public static JsonProperty findPhpProperty(final PsiFile file) {
    if (!(file instanceof JsonFile)) {
      return null;
    }
    JsonObject jsonObject = ObjectUtils.tryCast(file.getFirstChild(), JsonObject.class);
    if (jsonObject == null) {
      return null;
    }
    JsonProperty requireProperty = findPropertyByAnyName(jsonObject, "require");
    JsonObject requirePropertyBody = requireProperty != null ? ObjectUtils.tryCast(requireProperty.getValue(), JsonObject.class) : null;
    if (requirePropertyBody == null) {
      return null;
    }
    return findPropertyByAnyName(requirePropertyBody, ComposerConfigUtils.PHP_PROPERTIES_NAMES);
  }

  @Nullable
  private static JsonProperty findPropertyByAnyName(JsonObject jsonObject, String... names) {
    // The order of names sets the priority: the first name with a matching property wins, and null
    // is returned if none match.
    return StreamEx.of(names)
      .map(jsonObject::findProperty)
      .findFirst(Objects::nonNull)
      .orElse(null);
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // The descriptor is not used; the property is resolved again from the project's config file,
    // so the fix always edits that file.
    JsonProperty property = getComposerPhpLevelProperty(project);
    if (property == null) {
      return;
    }
    // A non-string value, such as an object or number, makes the fix do nothing.
    JsonStringLiteral propertyValue = ObjectUtils.tryCast(property.getValue(), JsonStringLiteral.class);
    if (propertyValue == null) {
      return;
    }
    doFix(property, propertyValue);
  }

  @Nullable
  public static JsonProperty getComposerPhpLevelProperty(@NotNull Project project) {
    VirtualFile file = ComposerDataService.getInstance(project).getConfigFile();
    // Null when the project has no composer config registered. A null PsiFile from findFile is
    // passed on and rejected by findPhpProperty.
    if (file == null) {
      return null;
    }
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    return findPhpProperty(psiFile);
  }

  @NotNull
  private static LocalQuickFix getManualInstance(@NotNull PhpLanguageLevel level) {
    return new PhpSwitchComposerLanguageLevelManuallyQuickFix(level, PhpBundle.message("inspection.language.level.quick.fix.switch.language.level.in.composer.manually.0", level.getPresentableName()));
  }

  @NotNull
  private static LocalQuickFix getInstance(@NotNull PhpLanguageLevel level) {
    return new PhpSwitchComposerLanguageLevelQuickFix(level, PhpBundle.message("inspection.language.level.quick.fix.switch.language.level.in.composer.0", level.getPresentableName()));
  }

  private static boolean composerLanguageLevelCanBeSafelyReplaced(@NotNull Project project) {
    VirtualFile virtualFileConfig = ComposerDataService.getInstance(project).getConfigFile();
    PsiFile file = virtualFileConfig != null ? PsiManager.getInstance(project).findFile(virtualFileConfig) : null;
    // Comparing with Boolean.TRUE treats a missing gist value as not replaceable.
    return file != null && COMPOSER_LANGUAGE_LEVEL_VERSION_CAN_BE_REPLACED.getFileData(file) == Boolean.TRUE;
  }

  /**
   * Returns null when automatic replacement is not possible and the call is not on the fly,
   * because the manual variant needs an editor and a user.
   */
  public static LocalQuickFix getInstance(@NotNull Project project, @NotNull PhpLanguageLevel preferableLanguageLevel, boolean onTheFly) {
    if (composerLanguageLevelCanBeSafelyReplaced(project)) {
      return getInstance(preferableLanguageLevel);
    }
    return onTheFly ? getManualInstance(preferableLanguageLevel) : null;
  }

  /**
   * Opens the composer config and starts a live template on the php version, letting the user enter the expected value.
   */
  private static class PhpSwitchComposerLanguageLevelManuallyQuickFix extends PhpSwitchComposerLanguageLevelQuickFix {
    protected PhpSwitchComposerLanguageLevelManuallyQuickFix(PhpLanguageLevel targetLevel, @Nls String message) {
      super(targetLevel, message);
    }

    @Override
    protected void doFix(@NotNull JsonProperty phpRequireProperty, @NotNull JsonStringLiteral phpRequirePropertyValue) {
      // If the property cannot be opened in an editor, the fix ends without changes.
      Editor editor = EditorHelper.openInEditor(phpRequireProperty);
      if (editor == null) {
        return;
      }
      // Only the template start holds write access; opening the editor above runs outside it
      // because startInWriteAction returns false.
      WriteAction.run(() -> runLiveTemplateOnPhpProperty(phpRequireProperty, phpRequirePropertyValue, editor));
    }

    private void runLiveTemplateOnPhpProperty(JsonProperty property, JsonStringLiteral propertyValue, Editor editor) {
      String text = propertyValue.getText();
      // The text includes the quotes, so a length of 2 or less is an empty literal with nothing to
      // edit. A 7-character text gives the range 1 to 6, which covers the 5 characters between the
      // quotes.
      if (text.length() <= 2) {
        return;
      }
      TemplateBuilderImpl builder = new TemplateBuilderImpl(property);
      builder.replaceElement(propertyValue, TextRange.create(1, text.length() - 1), getExpression(text));
      TemplateManager.getInstance(property.getProject())
        .startTemplate(editor, builder.buildInlineTemplate());
    }

    @NotNull
    private ConstantNode getExpression(String text) {
      // In unit tests the template's default is the target level, so the result matches the
      // automatic fix without user input. Otherwise the current unquoted value stays as the
      // default and the target level is offered as a lookup item.
      if (ApplicationManager.getApplication().isUnitTestMode()) return new ConstantNode(myTargetLevel.getPresentableName());

      return new ConstantNode(JsonPsiUtil.stripQuotes(text)).withLookupStrings(myTargetLevel.getPresentableName());
    }

    @Override
    public boolean startInWriteAction() {
      // Stops the framework from wrapping applyFix in a write action, so doFix can open the editor
      // first.
      return false;
    }
  }

  private static final String GIST_ID = "PhpComposerLanguageLevelVersionCanBeReplaced";
  /**
   * Gist version; cached results stored under an older version are recomputed.
   */
  private static final int VERSION = 1;

  /**
   * Computed per composer PSI file and cached by the gist. It is true only when the PHP entry is a
   * string literal that parses as a single level, names a concrete version and reports
   * isInclusiveHigher.
   */
  private static final PsiFileGist<Boolean> COMPOSER_LANGUAGE_LEVEL_VERSION_CAN_BE_REPLACED = GistManager.getInstance().newPsiFileGist(
    GIST_ID,
    VERSION,
    BooleanDataDescriptor.INSTANCE,
    file -> {
      JsonProperty property = findPhpProperty(file);
      if (property == null) {
        return false;
      }
      JsonStringLiteral propertyValue = ObjectUtils.tryCast(property.getValue(), JsonStringLiteral.class);
      if (propertyValue == null) {
        return false;
      }
      String data = propertyValue.getValue();
      LanguageLevelComposerParser.ParsedComposerLanguageLevel singleLanguageLevel = LanguageLevelComposerParser.parseSingleLanguageLevel(data);
      return singleLanguageLevel != null && singleLanguageLevel.isConcreteVersionSpecified() && singleLanguageLevel.isInclusiveHigher();
    }
  );
}
