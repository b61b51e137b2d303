/*
 * Flags PHP class, doc-type, function, callable and constant references whose resolved targets all
 * lie inside one PHP extension's stub root while that extension is not declared as needed in
 * composer.json. buildVisitor reads the require, require-dev and suggest sections once, maps each
 * non-excluded library root to an "ext-" key, and returns a visitor that checks each reference
 * against that snapshot. A reference is skipped when data flow already proves it defined or finds
 * an extension_loaded guard. Otherwise a weak warning or problem is registered, with quick fixes
 * that edit the composer.json PSI and may move the caret to the changed property.
 */
package com.jetbrains.php.lang.inspections.stubs;

import com.intellij.DynamicBundle;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonElementGenerator;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonValue;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpDFAUtil;
import com.jetbrains.php.composer.ComposerConfigUtils;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.config.PhpExtensionsManager;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurableForm;
import com.jetbrains.php.config.library.PhpRuntimeLibraryRootsProvider;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.PhpSimpleFunctionDefinedDFAnalyzer;
import com.jetbrains.php.lang.inspections.PhpUndefinedClassInspection;
import com.jetbrains.php.lang.inspections.PhpUndefinedConstantInspection;
import com.jetbrains.php.lang.inspections.PhpUndefinedFunctionInspection;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpCallableFunction;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.awt.Insets;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpComposerExtensionStubsInspection extends PhpInspection {

  //region Options
  public boolean REQUIRE_BUNDLED_EXTENSIONS = true;

  /**
   * Each call builds a fresh panel bound to this inspection instance, so the checkbox writes
   * straight into that instance's option field.
   */
  @Override
  public JComponent createOptionsPanel() {
    return new OptionsPanel().getComponent();
  }

  /**
   * Non-static so the checkbox listener can write the enclosing inspection's
   * REQUIRE_BUNDLED_EXTENSIONS.
   */
  public class OptionsPanel {

    private JBCheckBox myRequireBundledExtensions;
    private JPanel myOptionsPanel;

    public OptionsPanel() {
      // Must run first: it creates the checkbox and panel, and it sets the checkbox to false,
      // which the next line then replaces with the stored option value.
      $$$setupUI$$$();
      myRequireBundledExtensions.setSelected(REQUIRE_BUNDLED_EXTENSIONS);
      // Every state change copies the checkbox into the field, so the option follows the UI
      // without a separate apply step.
      myRequireBundledExtensions.addChangeListener(e -> REQUIRE_BUNDLED_EXTENSIONS = myRequireBundledExtensions.isSelected());
    }

    public JPanel getComponent() {
      return myOptionsPanel;
    }

    // IDEA-generated code
    private void $$$setupUI$$$() {
      myOptionsPanel = new JPanel();
      // Two rows, one column: the checkbox sits in row 0 and a vertically growing spacer in row 1
      // pushes it to the top.
      myOptionsPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
      myRequireBundledExtensions = new JBCheckBox();
      myRequireBundledExtensions.setSelected(false);
      // The label comes from the PhpBundle resource key and is parsed for an '&' mnemonic by
      // $$$loadButtonText$$$.
      this.$$$loadButtonText$$$(myRequireBundledExtensions, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class).getString("inspection.missing.ext.require.bundled"));
      myOptionsPanel.add(myRequireBundledExtensions, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                                         GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
      final Spacer spacer1 = new Spacer();
      myOptionsPanel.add(spacer1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                                      GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                      GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
      return myOptionsPanel;
    }

    /**
     * Strips mnemonic markers from the label: the first '&' followed by another character marks
     * that character, and "&&" yields a literal '&'. For "Re&quire" the text becomes "Require",
     * the mnemonic is 'q' and its index is 2; "A&&B" becomes "A&B"; a trailing lone '&' is
     * dropped.
     */
    private void $$$loadButtonText$$$(AbstractButton component, String text) {
      StringBuffer result = new StringBuffer();
      boolean haveMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      for (int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '&') {
          i++;
          if (i == text.length()) break;
          if (!haveMnemonic && text.charAt(i) != '&') {
            haveMnemonic = true;
            mnemonic = text.charAt(i);
            // The index is taken before the character is appended, so it points at the marked
            // character in the stripped text.
            mnemonicIndex = result.length();
          }
        }
        result.append(text.charAt(i));
      }
      component.setText(result.toString());
      if (haveMnemonic) {
        component.setMnemonic(mnemonic);
        component.setDisplayedMnemonicIndex(mnemonicIndex);
      }
    }
  }
  //endregion

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    // CORE extensions are never checked; BUNDLED ones are checked only when the option is on.
    Set<PhpExtensionsManager.ExtensionCategory> excludedCategories = REQUIRE_BUNDLED_EXTENSIONS
                                                                     ? ContainerUtil.newHashSet(PhpExtensionsManager.ExtensionCategory.CORE)
                                                                     : ContainerUtil.newHashSet(PhpExtensionsManager.ExtensionCategory.CORE,
                                                                                                PhpExtensionsManager.ExtensionCategory.BUNDLED);

    ComposerDataService dataService = ComposerDataService.getInstance(holder.getProject());
    // Each missing piece (no Composer service, no config path, no file on disk, an unreadable
    // section) yields the empty visitor, so nothing is reported for that pass.
    if (dataService == null) return PsiElementVisitor.EMPTY_VISITOR;
    String path = dataService.getConfigPath();
    if (path == null) return PsiElementVisitor.EMPTY_VISITOR;
    final VirtualFile config = LocalFileSystem.getInstance().refreshAndFindFileByPath(path);
    if (config == null) return PsiElementVisitor.EMPTY_VISITOR;

    // The save is posted with invokeLater, so it runs after this visitor is built rather than
    // during it.
    saveLaterIfNeeded(config);
    final EnumMap<DependencyContext, Set<String>> extensions = getExtensions(config);
    if (extensions == null) return PsiElementVisitor.EMPTY_VISITOR;

    Map<String, PhpExtensionsManager.ExtensionCategory> extensionToCategory = PhpProjectConfigurableForm.getExtensionToCategory();
    // Keys are normalized Composer package names: a root named "Foo Bar" becomes "ext-foo-bar",
    // "json" becomes "ext-json". A root whose name has no known category gets null, which is not
    // in the excluded set, so it is kept. Two roots normalizing to the same key would make
    // Collectors.toMap throw IllegalStateException.
    final Map<String, VirtualFile> extensionMap = PhpRuntimeLibraryRootsProvider.getLibraryRoots(holder.getProject())
      .stream()
      .filter(ext -> !excludedCategories.contains(extensionToCategory.get(ext.getName())))
      .collect(Collectors.toMap(ext -> "ext-" + StringUtil.toLowerCase(ext.getName()).replace(' ', '-'), Function.identity()));

    return new PhpElementVisitor() {
      @Override
      public void visitPhpClassReference(ClassReference classReference) {
        inspect(classReference);
      }

      @Override
      public void visitPhpDocType(PhpDocType phpDocType) {
        inspect(phpDocType);
      }

      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        inspect(reference);
      }

      @Override
      public void visitPhpCallableFunction(PhpCallableFunction reference) {
        inspect(reference);
      }

      @Override
      public void visitPhpConstantReference(ConstantReference reference) {
        inspect(reference);
      }

      // Collects, for every resolve target, the extension key whose root contains it and that is
      // undeclared in the current context. It returns early as soon as one target is unresolved or
      // lies outside every such extension, so a warning is only possible when all targets point
      // into missing extensions.
      private void inspect(@NotNull PhpReference reference) {
        if (isDfaReachable(reference)) {
          return;
        }
        MultiMap<String, VirtualFile> missedExtensions = MultiMap.create();
        // References inside test sources use the DEV context, where an entry in require-dev counts
        // as declared; elsewhere only require counts.
        boolean dev = ProjectRootManager.getInstance(reference.getProject()).getFileIndex()
          .isInTestSourceContent(reference.getContainingFile().getVirtualFile());
        for (ResolveResult result : reference.multiResolve(false)) {
          PsiElement element = result.getElement();
          // An unresolved target stops the whole check for this reference rather than being
          // skipped.
          if (element == null) {
            return;
          }
          VirtualFile file = element.getContainingFile().getVirtualFile();
          String missedExtension = ContainerUtil.find(extensionMap.keySet(),
                                                      ext -> missedExtension(ext, file, dev ? DependencyContext.DEV : DependencyContext.ALL));
          if (missedExtension == null) {
            return;
          }
          else {
            missedExtensions.putValue(missedExtension, file);
          }
        }
        if (missedExtensions.size() == 0) {
          return;
        }
        // The code expects every target to fall under a single extension key.
        assert missedExtensions.size() == 1;
        String missedExtension = ContainerUtil.getFirstItem(missedExtensions.keySet());
        // Only a reference resolving to exactly one recorded file is reported; several files under
        // the same extension are left alone.
        if (missedExtensions.get(missedExtension).size() != 1) return;
        // Skips references guarded by an extension_loaded check for this extension, for example
        // inside if (extension_loaded('intl')).
        if (isExtensionDfaReachable(missedExtension, reference)) return;

        VirtualFile missedExtensionFile = ContainerUtil.getFirstItem(missedExtensions.get(missedExtension));
        // Reaching here means the extension is absent from the section for this context. If it is
        // not missed under DEV, the reference is outside tests and the extension sits in
        // require-dev, so the fix moves it to require.
        if (!missedExtension(missedExtension, missedExtensionFile, DependencyContext.DEV)) {
          String message = PhpBundle.message("inspection.ext.is.specified.in.require.dev.but.used.outside.tests", missedExtension);
          LocalQuickFix moveToRequireFix = MoveFromDevToRequireQuickFix.getInstance(missedExtension, DependencyContext.DEV, DependencyContext.ALL, isOnTheFly);
          holder.registerProblem(reference, message, ProblemHighlightType.WEAK_WARNING, reference.getRangeInElement(), moveToRequireFix);
        } else if (!missedExtension(missedExtension, missedExtensionFile, DependencyContext.SUGGEST)) {
          String message = PhpBundle.message("inspection.ext.is.specified.in.suggest", missedExtension);
          LocalQuickFix moveToRequireFix = MoveFromDevToRequireQuickFix.getInstance(missedExtension, DependencyContext.SUGGEST, DependencyContext.ALL, isOnTheFly);
          LocalQuickFix moveToDevFix = MoveFromDevToRequireQuickFix.getInstance(missedExtension, DependencyContext.SUGGEST, DependencyContext.DEV, isOnTheFly);
          LocalQuickFix[] fixes = dev ? new LocalQuickFix[]{moveToRequireFix, moveToDevFix} : new LocalQuickFix[]{moveToRequireFix};
          holder.registerProblem(reference, message, ProblemHighlightType.WEAK_WARNING, reference.getRangeInElement(), fixes);
        } else {
          String message = PhpBundle.message("inspection.missing.ext.composer.json", missedExtension);
          holder.registerProblem(reference, reference.getRangeInElement(), message, AddToComposerJsonQuickFix.getInstance(missedExtension, isOnTheFly, dev));
        }
      }

      /**
       * Check if {@code psiFile} belongs to {@code ext} that is missed in {@code composer.json}
       *
       * @param ext checked composer extension
       * @param psiFile containing file of contributor of PSI element this inspection checks to be undefined
       * @param context where do we search for extension
       * @return true if the file is located in the extension or its stub but extension is missed (in defined context) in our composer.json
       */
      private boolean missedExtension(String ext, VirtualFile psiFile, DependencyContext context) {
        if ("ext-json".equals(ext) && PhpLanguageLevel.current(holder.getProject()).isAtLeast(PhpLanguageLevel.PHP800)) {
          // ext-json is always available since PHP 8.
          return false;
        }
        // Missed means undeclared in require, undeclared in the given section, and the file under
        // that extension's root. With context ALL the first two tests check the same set. Callers
        // pass only keys of extensionMap, so the root lookup finds an entry.
        return  !extensions.get(DependencyContext.ALL).contains(ext)
                && !extensions.get(context).contains(ext)
                && VfsUtilCore.isAncestor(extensionMap.get(ext), psiFile, false);
      }
    };
  }

  /**
   * Only an open, modified composer.json document is saved; the save runs later on the event
   * dispatch thread via invokeLater.
   */
  private static void saveLaterIfNeeded(@NotNull VirtualFile config) {
    final FileDocumentManager documentManager = FileDocumentManager.getInstance();
    final Document document = documentManager.getDocument(config);
    if (document != null && documentManager.isDocumentUnsaved(document)) {
      ApplicationManager.getApplication().invokeLater(() -> documentManager.saveDocument(document));
    }
  }

  @Nullable
  private static EnumMap<DependencyContext, Set<String>> getExtensions(VirtualFile config) {
    EnumMap<DependencyContext, Set<String>> res = new EnumMap<>(DependencyContext.class);
    for (DependencyContext context : DependencyContext.values()) {
      Set<String> extensions = ComposerConfigUtils.getExtensions(config, context);
      if (extensions == null) {
        return null;
      }
      else {
        res.put(context, extensions);
      }
    }
    return res;
  }

  /**
   * Strips the "ext-" prefix ("ext-mbstring" becomes "mbstring") and runs reaching definitions
   * with an extension_loaded analyzer from the nearest control-flow instruction. The result is
   * true only if some path defines the extension and none leaves it undefined; with no instruction
   * found both flags stay false and the result is false.
   */
  private static boolean isExtensionDfaReachable(String extensionName, PhpReference reference) {
    PhpInstruction instruction = PhpUndefinedClassInspection.findNearestInstruction(reference);
    Ref<Boolean> canBeDefined = Ref.create(false);
    Ref<Boolean> canBeUndefined = Ref.create(false);
    if (instruction != null) {
      PhpDFAUtil.performReachingDefinitions(instruction, canBeDefined, canBeUndefined,
                                            StringUtil.trimStart(extensionName, "ext-"),
                                            new PhpSimpleFunctionDefinedDFAnalyzer("extension_loaded"));
    }
    return canBeDefined.get() && !canBeUndefined.get();
  }

  /**
   * Checks whether data flow analysis shows that the referenced element is always defined at this point.
   */
  private static boolean isDfaReachable(PsiElement reference) {
    // Each supported reference kind delegates to the matching undefined-element inspection;
    // PhpDocType and any other kind fall through to false, so they are always checked.
    if (reference instanceof ClassReference) {
      Ref<Boolean> canBeDefined = Ref.create(false);
      Ref<Boolean> canBeUndefined = Ref.create(false);
      PhpUndefinedClassInspection.processDfaReachability((ClassReference)reference, canBeDefined, canBeUndefined);
      return canBeDefined.get() && !canBeUndefined.get();
    }
    else if (reference instanceof FunctionReference || reference instanceof PhpCallableFunction) {
      // Comparing with Boolean.TRUE makes a null or false result count as not proven defined.
      return PhpUndefinedFunctionInspection.isDfaReachable((PhpReference)reference) == Boolean.TRUE;
    }
    else if (reference instanceof ConstantReference) {
      return PhpUndefinedConstantInspection.isDfaReachable((ConstantReference)reference) == Boolean.TRUE;
    }
    return false;
  }

  /**
   * Each constant names the composer.json section the quick fixes read and write; ALL maps to
   * "require".
   */
  public enum DependencyContext {
    ALL {
      @Override
      public String getSectionName() {
        return "require";
      }
    },
    DEV {
      @Override
      public String getSectionName() {
        return "require-dev";
      }
    },
    SUGGEST {
      @Override
      public String getSectionName() {
        return "suggest";
      }
    };

    public abstract String getSectionName();
  }

  /**
   * Moves one extension entry from the myFrom section to the myTo section of composer.json,
   * keeping its value text; the inspection uses it for require-dev to require and for suggest to
   * require or require-dev.
   */
  private static final class MoveFromDevToRequireQuickFix implements LocalQuickFix {
    private final String myExtension;
    private final DependencyContext myFrom;
    private final DependencyContext myTo;
    private final boolean myIsOnTheFly;

    private MoveFromDevToRequireQuickFix(String extension, DependencyContext from, DependencyContext to, boolean onTheFly) {
      myExtension = extension;
      myFrom = from;
      myTo = to;
      myIsOnTheFly = onTheFly;
    }

    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.move.from.to.composer.json.section", myExtension, myFrom.getSectionName(), myTo.getSectionName());
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // A null file is passed on; findRequireSectionValue then shows the not-found dialog and
      // returns null, ending the fix.
      VirtualFile file = AddToComposerJsonQuickFix.getComposerJsonFile(project);
      JsonProperty extensionFrom = findExtensionToMoveFrom(project, file);
      if (extensionFrom == null) return;

      // The value is captured before removal so its text can be copied into the target section.
      JsonValue extensionInDevValue = extensionFrom.getValue();
      if (extensionInDevValue == null) return;

      // Deletes the property together with an adjacent comma token so the source object stays
      // valid JSON.
      PhpCodeEditUtil.removeStatementWithDelivery(extensionFrom, TokenSet.create(PsiUtilCore.getElementType(new JsonElementGenerator(project).createComma())), false);

      // If the target already holds the extension, the existing property is returned and its value
      // is kept rather than overwritten.
      JsonProperty property = moveExtensionTo(project, file, extensionFrom, extensionInDevValue);
      if (property != null && myIsOnTheFly) {
        AddToComposerJsonQuickFix.navigateToProperty(project, file, property);
      }
    }

    @Nullable
    private JsonProperty moveExtensionTo(@NotNull Project project,
                                         VirtualFile file,
                                         JsonProperty extensionInDev,
                                         JsonValue extensionInDevValue) {
      // The target section is created with an empty object when absent, as findRequireSectionValue
      // does for any section it is asked for.
      JsonObject requireSection = AddToComposerJsonQuickFix.findRequireSectionValue(project, file, myTo);
      return requireSection != null
             ? AddToComposerJsonQuickFix.findOrCreateProperty(project, requireSection, extensionInDev.getName(), extensionInDevValue.getText())
             : null;
    }

    @Nullable
    private JsonProperty findExtensionToMoveFrom(@NotNull Project project, VirtualFile file) {
      // Looking up the source section also creates it when absent; a fresh empty section then has
      // no property, so the fix does nothing.
      JsonObject requireDevSection = AddToComposerJsonQuickFix.findRequireSectionValue(project, file, myFrom);
      return requireDevSection != null ? requireDevSection.findProperty(myExtension) : null;
    }

    private static LocalQuickFix getInstance(String extension, DependencyContext from, DependencyContext to, boolean onTheFly) {
      return new MoveFromDevToRequireQuickFix(extension, from, to, onTheFly);
    }
  }

  private static final class AddToComposerJsonQuickFix implements LocalQuickFix {
    /**
     * Instances are shared per (extension, onTheFly, dev) combination via getInstance; a
     * concurrent set lets several threads look up and add entries.
     */
    private static final Set<AddToComposerJsonQuickFix> fixCache = ContainerUtil.newConcurrentSet();
    private final String myExtension;
    private final boolean myOnTheFly;
    private final boolean myDev;

    private AddToComposerJsonQuickFix(@NotNull String extension, boolean onTheFly, boolean dev) {
      myExtension = extension;
      myOnTheFly = onTheFly;
      myDev = dev;
    }

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("add.to.composer.json.quick.fix", myExtension);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      VirtualFile file = getComposerJsonFile(project);
      if (file == null) return;
      // Test-source usages go to require-dev, all others to require.
      JsonObject requireSectionValue = findRequireSectionValue(project, file, myDev ? DependencyContext.DEV : DependencyContext.ALL);
      if (requireSectionValue == null) return;
      // The value is a JSON string literal including its quotes, here "*", matching any version;
      // an existing entry is reused unchanged.
      JsonProperty property = findOrCreateProperty(project, requireSectionValue, myExtension, "\"*\"");
      if (myOnTheFly) {
        navigateToProperty(project, file, property);
      }
    }

    /**
     * Opens composer.json with focus and places the caret at the end offset of the property, right
     * after its value.
     */
    private static void navigateToProperty(@NotNull Project project, VirtualFile file, JsonProperty property) {
      FileEditorManager fileManager = FileEditorManager.getInstance(project);
      if (fileManager != null) {
        fileManager.openFile(file, true);
        Editor editor = fileManager.getSelectedTextEditor();
        if (editor != null) {
          editor.getCaretModel().moveToOffset(property.getTextRange().getEndOffset());
        }
      }
    }

    @Nullable
    private static VirtualFile getComposerJsonFile(@NotNull Project project) {
      // Reads the configured composer.json path again when the fix runs; refreshAndFindFileByPath
      // returns null when no file exists there.
      String path = ComposerDataService.getInstance(project).getConfigPath();
      return LocalFileSystem.getInstance().refreshAndFindFileByPath(path);
    }

    @Nullable
    private static JsonObject findRequireSectionValue(@NotNull Project project,
                                                      VirtualFile composerJsonFile,
                                                      DependencyContext context) {
      // The path is only used to tell the user where composer.json was expected.
      String path = ComposerDataService.getInstance(project).getConfigPath();
      if (composerJsonFile == null) {
        Messages.showMessageDialog(project, PhpBundle.message("action.detect.composer.json.not.found", path),
                                   PhpBundle.message("action.detect.composer.json.not.found.title"),
                                   Messages.getWarningIcon());
        return null;
      }
      PsiFile psiFile = PsiManager.getInstance(project).findFile(composerJsonFile);
      if (psiFile == null) return null;
      JsonFile jsonFile = ObjectUtils.tryCast(psiFile, JsonFile.class);
      if (jsonFile == null) return null;

      JsonValue value = jsonFile.getTopLevelValue();
      // An empty file gets an empty top-level object so a section can be added to it.
      if (value == null) {
        jsonFile.add(new JsonElementGenerator(project).createValue("{}"));
      }

      JsonObject topObject = ObjectUtils.tryCast(jsonFile.getTopLevelValue(), JsonObject.class);
      // A top-level array or scalar cannot hold sections, so the fix stops.
      if (topObject == null) return null;
      // Creates the section with an empty object value when composer.json lacks it.
      JsonProperty requireSection = findOrCreateProperty(project, topObject, context.getSectionName(), "{}");

      // An empty array section, such as "require": [], is replaced by an empty object; any other
      // non-object value yields null.
      JsonValue sectionValue = requireSection.getValue();
      if (sectionValue instanceof JsonArray && ((JsonArray)sectionValue).getValueList().isEmpty()) {
        sectionValue = (JsonValue)sectionValue.replace(new JsonElementGenerator(project).createValue("{}"));
      }
      return ObjectUtils.tryCast(sectionValue, JsonObject.class);
    }

    /**
     * Returns the existing property untouched when present. For an empty object the whole object
     * is replaced with one holding only the new property, because addAfter needs a sibling to
     * anchor on. Otherwise a comma and the property are appended after the last property:
     * {"a":"1"} plus ext-intl becomes {"a":"1","ext-intl":"*"}.
     */
    private static JsonProperty findOrCreateProperty(@NotNull Project project,
                                                     @NotNull JsonObject parent,
                                                     @NotNull String propertyName,
                                                     @NotNull String propertyValue) {
      JsonProperty property = parent.findProperty(propertyName);
      if (property != null) return property;

      JsonElementGenerator generator = new JsonElementGenerator(project);
      property = generator.createProperty(propertyName, propertyValue);
      List<JsonProperty> list = parent.getPropertyList();
      if (list.isEmpty()) {
        // The replaced object is a new PSI element, so the property is looked up in it again
        // instead of returning the generated one.
        parent = (JsonObject)parent.replace(generator.createObject(property.getText()));
        return parent.findProperty(propertyName);
      }
      PsiElement comma = parent.addAfter(generator.createComma(), ContainerUtil.getLastItem(list));
      return (JsonProperty)parent.addAfter(property, comma);
    }

    /**
     * Returns the cached fix whose extension, dev and onTheFly values all match, creating and
     * caching one otherwise.
     */
    public static LocalQuickFix getInstance(@NotNull String extension, boolean onTheFly, boolean dev) {
      AddToComposerJsonQuickFix fix =
        ContainerUtil.find(fixCache, i -> i.myExtension.equals(extension) && i.myDev == dev && i.myOnTheFly == onTheFly);
      if (fix == null) {
        fix = new AddToComposerJsonQuickFix(extension, onTheFly, dev);
        fixCache.add(fix);
      }
      return fix;
    }
  }
}
