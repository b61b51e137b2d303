/*
 * Adds code completion to composer.json files by registering a set of providers, each tied to a
 * PSI pattern that picks the JSON position it serves. Class and namespace entries come from the
 * PHP index for autoload keys and script values. Package names, extensions and "php" are offered
 * as keys of the packages sections. Versions for a package come from fixed lists, the Packagist
 * cache or custom repositories. Fixed lists cover licenses, stabilities, script event names and
 * script references, and a "packagist.org" key in repositories expands to a full disabling
 * property.
 */
package com.jetbrains.php.composer.json;

import com.intellij.codeInsight.AutoPopupController;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionSorter;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.completion.impl.LiveTemplateWeigher;
import com.intellij.codeInsight.lookup.AutoCompletionPolicy;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.lookup.LookupElementWeigher;
import com.intellij.icons.AllIcons;
import com.intellij.json.codeinsight.JsonStringPropertyInsertHandler;
import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonPsiUtil;
import com.intellij.json.psi.JsonReferenceExpression;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ex.ApplicationUtil;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.SmartList;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.completion.PhpCompletionContributor;
import com.jetbrains.php.completion.PhpCompletionUtil;
import com.jetbrains.php.completion.PhpLookupElement;
import com.jetbrains.php.composer.ComposerConfigUtils;
import com.jetbrains.php.composer.addDependency.ComposerPackage;
import com.jetbrains.php.composer.addDependency.ComposerPackagesUtil;
import com.jetbrains.php.composer.json.cache.ComposerPackagesCache;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurableForm;
import com.jetbrains.php.config.library.PhpRuntimeLibraryRootsProvider;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.util.PhpStringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The constructor is the only place that wires patterns to providers. Everything else is nested
 * provider and insert-handler types with no shared mutable state apart from the version cache in
 * the versions provider.
 */
public class PhpComposerJsonCompletionContributor extends CompletionContributor {
  /**
   * Package key that the packages provider offers and that the versions provider maps to the PHP
   * language level names.
   */
  @NonNls private static final String PHP = "php";
  /**
   * Prefix of extension requirement keys; extension names from the project configuration are
   * lowercased after it, and a key with this prefix and no "/" gets only a "*" version.
   */
  @NonNls private static final String EXT = "ext-";
  
  /**
   * Shared guard used by most registrations so the providers only run when the completion position
   * lies in a composer.json file.
   */
  private static final PatternCondition<PsiElement> INSIDE_COMPOSER_JSON = new PatternCondition<PsiElement>("inside composer.json") {

    @Override
    public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
      return PhpComposerJsonUtils.insideComposerJson(element);
    }
  };
  /**
   * Accepts a string literal that is a property key, or one not held by a property at all, whose
   * enclosing object is the value of "repositories" or an element of an array that is that value.
   * This covers both the object form and the array form of the section.
   */
  private static final PatternCondition<JsonStringLiteral> PROPERTY_KEY_INSIDE_REPOSITORIES_SECTION = new PatternCondition<JsonStringLiteral>("Property key inside repositories section") {
    @Override
    public boolean accepts(@NotNull JsonStringLiteral element, ProcessingContext context) {
      PsiElement parent = element.getParent();
      // A literal in value position is rejected here, so the packagist.org suggestion is never
      // offered as a value.
      if (parent instanceof JsonProperty && !JsonPsiUtil.isPropertyKey(element)) {
        return false;
      }
      JsonObject propertyObject = ObjectUtils.tryCast(parent.getParent(), JsonObject.class);
      if (propertyObject == null) return false;
      // The object's parent is the "repositories" property for the object form, or an array whose
      // parent is that property for the array form.
      PsiElement objectParent = propertyObject.getParent();
      return isRepositoriesSection(objectParent) ||
             objectParent instanceof JsonArray && isRepositoriesSection(objectParent.getParent());
    }
  };

  /**
   * True only for a property literally named "repositories"; any other element type gives false.
   */
  private static boolean isRepositoriesSection(PsiElement object) {
    return object instanceof JsonProperty && "repositories".equals(((JsonProperty)object).getName());
  }

  /**
   * Several providers share the same string-literal pattern, so all of them run for one caret
   * position and each filters the context itself. Provider order in this constructor is the order
   * they are registered.
   */
  public PhpComposerJsonCompletionContributor() {
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(JsonStringLiteral.class).with(INSIDE_COMPOSER_JSON),
           new PhpStringLiteralClassesCompletionProvider());
    // Restricted to keys inside the repositories section by the extra pattern on the parent
    // literal.
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement().withParent(PlatformPatterns.psiElement(JsonStringLiteral.class).with(PROPERTY_KEY_INSIDE_REPOSITORIES_SECTION))
             .with(INSIDE_COMPOSER_JSON),
           new PhpPackagistOrgDisabledRepositoryCompletionProvider());
    // The two package-name registrations differ in the parent element. A string literal means the
    // user typed a quote, while a reference expression is a bare word that needs quotes added.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(JsonStringLiteral.class).with(INSIDE_COMPOSER_JSON),
           new PhpComposerPackagesProvider(true));
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(JsonReferenceExpression.class).with(INSIDE_COMPOSER_JSON),
           new PhpComposerPackagesProvider(false));
    // Version completion shares the literal pattern; the provider returns early on keys and
    // outside the packages sections.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(JsonStringLiteral.class).with(INSIDE_COMPOSER_JSON),
           new PhpComposerPackageVersionsProvider());
    //license
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(JsonStringLiteral.class).with(new PatternCondition<PsiElement>("inside composer.json") {
      @Override
      public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
        // The value may be the literal itself or its parent (for example a literal inside an array
        // value), so both are checked.
        PsiElement parent = element.getParent();
        return PhpComposerJsonUtils.insideLicenseSection(element) && (JsonPsiUtil.isPropertyValue(parent) || JsonPsiUtil.isPropertyValue(parent.getParent()));
      }
    }), new PhpLicenseProvider());
    //stability
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(JsonStringLiteral.class).with(new PatternCondition<PsiElement>("inside composer.json") {
      @Override
      public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
        // Same value-position check as for licenses, applied to the stability section.
        PsiElement parent = element.getParent();
        return PhpComposerJsonUtils.insideStabilitySection(element) && (JsonPsiUtil.isPropertyValue(parent) || JsonPsiUtil.isPropertyValue(parent.getParent()));
      }
    }), new PhpStabilityProvider());
    //scripts event names
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(JsonStringLiteral.class).with(new PatternCondition<PsiElement>("inside composer.json") {
      @Override
      public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
        // Event names are suggested only as keys in the scripts section, while values there go to
        // the references provider below.
        return PhpComposerJsonUtils.insideScriptsSection(element) && PhpComposerJsonUtils.insidePropertyKey(element);
      }
    }), new PhpComposerEventNamesCompletionProvider());
    //scripts handlers values
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(JsonStringLiteral.class).with(new PatternCondition<PsiElement>("inside composer.json") {
      @Override
      public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
        // Values in scripts get "@" references; the class provider also runs on these values and
        // adds Class::method entries.
        return PhpComposerJsonUtils.insideScriptsSection(element) &&
          !PhpComposerJsonUtils.insidePropertyKey(element);
      }
    }), new PhpScriptsReferencesCompletionProvider());
  }

  /**
   * Suggests PHP namespaces for autoload mapping keys and classes with static methods for script
   * values. Names are written back with JSON escaping through the insert handlers below.
   */
  private static class PhpStringLiteralClassesCompletionProvider extends CompletionProvider<CompletionParameters> {

    private static final String SEPARATOR = "::";
    private static final String SCRIPTS_SECTION = "scripts";
    /**
     * Names of the sections whose nested keys are namespace mappings, for example the "App\\" key
     * under "psr-4" inside "autoload".
     */
    @NonNls private static final Set<String> AUTOLOAD_SECTIONS = ContainerUtil.newHashSet("autoload", "autoload-dev");

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      // The original element is used so parent lookups run on the real file rather than the
      // completion copy.
      PsiElement position = parameters.getPosition().getOriginalElement();
      // The second enclosing property: for a value of "post-install-cmd" inside "scripts" this is
      // the "scripts" property, and for a key under "psr-4" it is "psr-4".
      JsonProperty scripts = PsiTreeUtil.getParentOfType(PsiTreeUtil.getParentOfType(position, JsonProperty.class), JsonProperty.class);
      // One level higher again, so for a psr-4 or classmap key this is "autoload" or
      // "autoload-dev".
      JsonProperty autoload = PsiTreeUtil.getParentOfType(scripts, JsonProperty.class);
      // Because && binds tighter than ||, the provider continues when it is anywhere under a
      // "scripts" property. Otherwise it continues when it is in key position two sections under
      // an autoload section.
      if (!(scripts != null && scripts.getName().equals(SCRIPTS_SECTION) ||
            (autoload != null && AUTOLOAD_SECTIONS.contains(autoload.getName())) && PhpComposerJsonUtils.insidePropertyKey(position))) {
        return;
      }

      // After typing "Foo::" the class entry itself is suppressed and only its method entries are
      // added.
      boolean showClass = !result.getPrefixMatcher().getPrefix().endsWith(SEPARATOR);
      // The prefix matcher is replaced before the prefix is read, so every step below works with
      // the patched prefix.
      result = PhpCompletionContributor.PhpStringLiteralClassesCompletionProvider.patchPrefixMatcher(result, position);
      // Escaping is removed from the prefix before the namespace is taken from it.
      String prefixWithoutEscaping = PhpStringUtil.unescapeText(result.getPrefixMatcher().getPrefix(), false);
      String namespace = PhpCompletionContributor.PhpStringLiteralClassesCompletionProvider.getNamespace(prefixWithoutEscaping);
      PhpIndex phpIndex = PhpIndex.getInstance(position.getProject());

      // In autoload keys entries are ranked by the number of backslashes in their lookup string,
      // fewer first. A vendor root with one separator therefore ranks above a nested namespace
      // with three.
      if (autoload != null && AUTOLOAD_SECTIONS.contains(autoload.getName())) {
        CompletionSorter sorter = CompletionSorter.emptySorter()
          .weigh(new LiveTemplateWeigher())
          .weigh(new LookupElementWeigher("prefer top-level namespaces") {
          @NotNull
          @Override
          public Integer weigh(@NotNull LookupElement element) {
            return StringUtil.countChars(element.getLookupString(), '\\');
          }
        });
        result = result.withRelevanceSorter(sorter);
      }

      if (!PhpComposerJsonUtils.insideScriptsSection(position) || !PhpComposerJsonUtils.insidePropertyKey(position)) {//do not add sub namespace in scripts section, use other proposal instead
        addMatchedSubNamespaces(result.getPrefixMatcher(), namespace, result, phpIndex, (autoload != null && AUTOLOAD_SECTIONS.contains(autoload.getName())));
      }
      // Classes are only offered for script values, where a Class::method handler is expected.
      if (scripts.getName().equals(SCRIPTS_SECTION) && !PhpComposerJsonUtils.insidePropertyKey(position)) {
        addMatchedPhpClasses(result.getPrefixMatcher(), namespace, result, phpIndex, PhpLangUtil.toShortName(prefixWithoutEscaping), showClass);
      }
    }
    /**
     * Adds each child namespace of the given namespace found in the index, skipping helper stubs
     * and namespaces declared under runtime library roots. With showPartial, it also adds ancestor
     * namespaces that are never declared themselves, so a psr-4 key can name a vendor prefix.
     */
    static public void addMatchedSubNamespaces(@NotNull final PrefixMatcher prefixMatcher,
                                               @NotNull final String namespace,
                                               @NotNull final CompletionResultSet result,
                                               @NotNull final PhpIndex phpIndex,
                                               boolean showPartial) {
      // The +1 on the element's text offset skips the opening quote, so the whole string content
      // up to the tail offset is replaced by the chosen name.
      final InsertHandler<LookupElement> namespaceHandler = (context, item) -> {
        String lookupString = item.getLookupString();
        // Doubled backslashes are first collapsed to single ones and then escaped once, so the
        // inserted text ends up escaped exactly once whatever form the lookup string had.
        String resultString = PhpStringUtil.escapeText(lookupString.replace("\\\\", "\\"), false);
        PsiElement elementAtOffset = PsiUtilCore.getElementAtOffset(context.getFile(), context.getStartOffset());
        context.getDocument().replaceString(elementAtOffset.getTextOffset() + 1, context.getTailOffset(), resultString);
        context.getEditor().getCaretModel().moveToOffset(context.getTailOffset());
      };
      
      for (String childNamespaceName : PhpCompletionUtil.getAllChildNamespaceNames(phpIndex, namespace)) {
        String fqn = PhpLangUtil.toFQN(childNamespaceName);
        // Namespaces of the IDE's helper stubs never appear in suggestions.
        if (fqn.startsWith("\\___PHPSTORM_HELPERS")) continue;
        for (PhpNamespace phpNamespace : phpIndex.getNamespacesByName(fqn)) {
          if (ContainerUtil.exists(PhpRuntimeLibraryRootsProvider.getLibraryRoots(phpNamespace.getProject()), (root) -> VfsUtilCore.isAncestor(root, phpNamespace.getContainingFile()
            .getVirtualFile(), false))) {
            //don't suggest internal classes
            continue;
          }
          PhpLookupElement element = new PhpLookupElement(phpNamespace);

          // The lookup string is shaped to the typed prefix so the prefix matcher accepts it.
          element.lookupString = PhpCompletionContributor.PhpStringLiteralClassesCompletionProvider.adjustNamespaceToPrefix(phpNamespace.getFQN(), prefixMatcher.getPrefix());
          element.handler = namespaceHandler;
          result.addElement(element);
          String parentNamespaceName;
          // Only autoload keys ask for partial namespaces. For a declared \A\B\C the loop visits
          // \A\B and then \A, adding each one the index does not declare, and stops at the global
          // namespace.
          if (showPartial) {
          parentNamespaceName = phpNamespace.getParentNamespaceName();
          while (!PhpLangUtil.isGlobalNamespaceFQN(parentNamespaceName)) {
            // The parent name is normalized by dropping trailing separators and making it fully
            // qualified before the index lookup.
            parentNamespaceName = StringUtil.trimTrailing(parentNamespaceName, '\\');
            parentNamespaceName= PhpLangUtil.toFQN(parentNamespaceName);
            // Ancestors that are declared somewhere are skipped here, since they are reached as
            // child namespaces themselves.
            if (phpIndex.getNamespacesByName(parentNamespaceName).isEmpty()) {
              String lookupString = PhpCompletionContributor.PhpStringLiteralClassesCompletionProvider.adjustNamespaceToPrefix(parentNamespaceName, prefixMatcher.getPrefix());
              result.addElement(
                LookupElementBuilder.create(lookupString).withLookupString(lookupString).withIcon(PhpIcons.NAMESPACE)
                  .withInsertHandler(namespaceHandler).withAutoCompletionPolicy(AutoCompletionPolicy.NEVER_AUTOCOMPLETE));
            }
            // Moving to the parent each pass guarantees the walk ends at the global namespace.
            parentNamespaceName = PhpLangUtil.getParentNamespaceFQN(parentNamespaceName);
          }
          }
        }
      }
    }
    /**
     * Adds classes that match the short class name, narrowed to the typed namespace unless the
     * prefix has no backslash at all. Helper-stub classes are dropped.
     */
    static private void addMatchedPhpClasses(@NotNull final PrefixMatcher prefixMatcher,
                                             @NotNull final String namespace,
                                             @NotNull final CompletionResultSet result,
                                             @NotNull final PhpIndex phpIndex, @NotNull String classPrefix, boolean showClass) {
      // For a prefix like "Foo::bar" only "Foo" is matched against class names; the method part is
      // handled by the per-method entries.
      if (classPrefix.contains(SEPARATOR)) {
        classPrefix = StringUtil.notNullize(StringUtil.substringBefore(classPrefix, SEPARATOR));
      }
      PhpCompletionUtil.addClasses(phpIndex, prefixMatcher.cloneWithPrefix(classPrefix), phpClass -> (PhpCompletionUtil.hasNamespace(namespace, true, phpClass) || !prefixMatcher.getPrefix().contains("\\")) &&
        !phpClass.getFQN().startsWith("\\___PHPSTORM_HELPERS"),
                                   phpClass -> addElement(prefixMatcher, namespace, result, phpClass, showClass));
    }

    /**
     * Adds entries only for classes that have at least one static, non-magic method. It adds one
     * entry for the class, when showClass is set, and one "Class::method" entry per such method.
     * Classes under runtime library roots are skipped.
     */
    static public void addElement(@NotNull PrefixMatcher prefixMatcher,
                                  @NotNull String namespace,
                                  @NotNull CompletionResultSet result,
                                  PhpNamedElement namedElement, boolean showClass) {
      // The cast assumes the named element's original is a class, which holds for every element
      // passed from addMatchedPhpClasses.
      List<Method> staticMethods = ContainerUtil.filter(((PhpClass)namedElement.getOriginalElement()).getMethods(),
                                                        method -> method.isStatic() && !PhpLangUtil.isMagicMethod(method.getNameCS()));
      if (staticMethods.size() > 0) {
        if (ContainerUtil.exists(PhpRuntimeLibraryRootsProvider.getLibraryRoots(namedElement.getProject()), (root) -> VfsUtilCore
          .isAncestor(root, namedElement.getOriginalElement().getContainingFile().getVirtualFile(), false))) {
          //don't suggest internal classes
          return;
        }
        PhpLookupElement element = new PhpLookupElement(namedElement);
        // The namespace part is shaped to the typed prefix and the short class name appended,
        // giving the base for every method entry below.
        String partialLookupString = PhpCompletionContributor.PhpStringLiteralClassesCompletionProvider.adjustNamespaceToPrefix(namedElement.getNamespaceName(), prefixMatcher.getPrefix()) + namedElement.getName();
        element.lookupString = partialLookupString;
        element.handler = ComposerJsonClassInsertHandler.INSTANCE;
        if (showClass) {
          result.addElement(element);
        }

        for (Method method : staticMethods) {
          PhpLookupElement lookupElement = new PhpLookupElement(method) {
            @Override
            public void renderElement(LookupElementPresentation presentation) {
              super.renderElement(presentation);
              // Each method row copies the class entry's tail text and shows "Class::method"
              // instead of the bare method name.
              tailText = element.tailText;
              presentation.setItemText(namedElement.getName() + SEPARATOR + method.getName());
            }
          };
          // The lookup string extends the class string with "::" and the method name, so typing
          // "Foo::" matches these entries.
          lookupElement.lookupString = partialLookupString + SEPARATOR + method.getName();
          lookupElement.handler = ComposerJsonClassInsertHandler.INSTANCE;
          result.addElement(lookupElement);
        }
      }
    }
    
    /**
     * Writes the selected class or method back into the JSON string, replacing what the user
     * typed.
     */
    private static final class ComposerJsonClassInsertHandler implements InsertHandler<PhpLookupElement> {
      private static final ComposerJsonClassInsertHandler INSTANCE = new ComposerJsonClassInsertHandler();
      @Override
      public void handleInsert(@NotNull InsertionContext context, @NotNull PhpLookupElement item) {
        PhpNamedElement element = item.getNamedElement();
        if (element == null) {
          return;
        }
        // A leading backslash is kept only when the lookup string had one; otherwise the
        // presentable name without it is used.
        String byName = item.lookupString.startsWith("\\") ? element.getFQN() : PhpLangUtil.toPresentableFQN(element.getFQN());
        // Backslashes are doubled for JSON, and each "." in the name becomes "::". A method entry
        // is therefore written in the form App\\Installer::postInstall.
        String resultString = byName.replace("\\", "\\\\");
        resultString = resultString.replace(".", SEPARATOR);
        PsiElement elementAtOffset = PsiUtilCore.getElementAtOffset(context.getFile(), context.getStartOffset());
        // As in the namespace handler, the +1 skips the opening quote and the content up to the
        // tail offset is overwritten.
        context.getDocument().replaceString(elementAtOffset.getTextOffset() + 1, context.getTailOffset(), resultString);
        context.getEditor().getCaretModel().moveToOffset(context.getTailOffset());
      }
    }
  }

  /**
   * Suggests dependency keys: every name in the package cache, "ext-" plus each known extension in
   * lowercase, and "php".
   */
  public static class PhpComposerPackagesProvider extends CompletionProvider<CompletionParameters> {
    /**
     * False when completing a bare reference expression, in which case names are wrapped in quotes
     * before insertion.
     */
    private final boolean myInsideStringLiteral;

    public PhpComposerPackagesProvider(boolean insideStringLiteral) {
      myInsideStringLiteral = insideStringLiteral;
    }

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement psiElement = parameters.getPosition();
      // Package names are keys; a value position is left to the versions provider.
      if (JsonPsiUtil.isPropertyValue(psiElement.getParent())) {
        return;
      }
      if (PhpComposerJsonUtils.insidePackagesSection(parameters.getOriginalPosition())) {
        List<String> packages = new ArrayList<>(ComposerPackagesCache.getPackageNames());
        Set<String> extensions = PhpProjectConfigurableForm.getExtensionToCategory().keySet();
        // Extensions are lowercased after the prefix, so an extension named "PDO" becomes
        // "ext-pdo".
        packages.addAll(ContainerUtil.map(extensions, extension -> EXT + StringUtil.toLowerCase(extension)));
        packages.add(PHP);
        // Outside a string literal the lookup string gets quotes, while the insert handler always
        // receives the unquoted name to build the property.
        packages.stream().map(s -> !myInsideStringLiteral ? "\"" + s + "\"" : s)//quote names outside of string literals
                .forEach(packageName -> result.addElement(LookupElementBuilder.create(new ComposerPackage(packageName), packageName)
                        .withInsertHandler(new JsonStringPropertyInsertHandler(StringUtil.unquoteString(packageName)))
                        .withAutoCompletionPolicy(AutoCompletionPolicy.NEVER_AUTOCOMPLETE)));
      }
    }
  }
  
  /**
   * Suggests version constraints for a package key: prefix operators, a wildcard built from the
   * typed prefix, and known versions. Newer versions rank first.
   */
  public static class PhpComposerPackageVersionsProvider extends CompletionProvider<CompletionParameters> {
    /**
     * Custom-repository versions per package name; soft values may be dropped under memory
     * pressure, after which they are fetched again.
     */
    private static final Map<String, List<String>> ourVersionCache = CollectionFactory.createConcurrentSoftMap();
    public static final String STAR = "*";
    /**
     * Constraint operators offered before a version; a prefix starting with one of them suppresses
     * the operator and wildcard entries.
     */
    private static Set<String> BEFORE_SIGNS = ContainerUtil.set("~", "^", ">=");
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement psiElement = parameters.getOriginalPosition();
      // Keys inside the packages section belong to the packages provider, so only values get
      // versions.
      if (psiElement != null && JsonPsiUtil.isPropertyKey(psiElement.getParent())) {
        return;
      }

      JsonProperty packageEntry = PsiTreeUtil.getParentOfType(psiElement, JsonProperty.class);
      if (packageEntry != null && PhpComposerJsonUtils.insidePackagesSection(psiElement)) {
        // The steps run in a fixed order. The range split and sorter come first and the operator
        // and wildcard entries are added with the operator still in the prefix. Only then is the
        // operator stripped so plain versions can match, e.g. "^1.0|^2.1" ends with "2.1" as the
        // prefix.
        result = adjustPrefixIfRange(result);
        result = addSorter(result);
        addBeforeSigns(result);
        addWildCardVersions(result);
        result = adjustPrefixIfSignificantRelease(result);
        addPackageVersions(result, psiElement, packageEntry);
      }
    }

    /**
     * Picks the version source from the package key. "ext-" names without "/" get "*", "php" gets
     * every language level name, and anything else is fetched and added to the result directly,
     * leaving the local list empty.
     */
    private static void addPackageVersions(@NotNull CompletionResultSet result,
                                           PsiElement psiElement,
                                           JsonProperty packageEntry) {
      List<String> versions = new ArrayList<>();
      // A "/" marks a vendor/package name, so a package whose name merely starts with "ext-" is
      // still looked up remotely.
      if (packageEntry.getName().startsWith(EXT) && !packageEntry.getName().contains("/")) {
        versions.add(STAR);
      } else if (packageEntry.getName().equalsIgnoreCase(PHP)) {
        versions.addAll(ContainerUtil.map(PhpLanguageLevel.values(), PhpLanguageLevel::getPresentableName));
      } else {
        fetchPackageVersions(packageEntry.getName(), psiElement.getProject(), psiElement.getContainingFile().getVirtualFile(), result);
      }
      addResults(versions, result);
    }

    /**
     * Adds one wildcard built from a numeric prefix: "1.2" gives "1.2.*" and "1." gives "1.*". An
     * empty prefix, one with "*", letters or a leading operator adds nothing.
     */
    private static void addWildCardVersions(@NotNull CompletionResultSet result) {
      String prefix = result.getPrefixMatcher().getPrefix();
      if (!prefix.isEmpty() && !prefix.contains(STAR) && !StringUtil.containsAlphaCharacters(prefix) && !ContainerUtil.exists(
        BEFORE_SIGNS, prefix::startsWith)) {
        addResults(Collections.singletonList(prefix.endsWith(".") ? prefix + STAR : prefix + ".*"), result);
      }
    }

    /**
     * Weighs a version by its first three dot-separated parts, base 100, and negates the weight so
     * larger versions sort first.
     */
    @NotNull
    private static CompletionResultSet addSorter(@NotNull CompletionResultSet result) {
      CompletionSorter sorter = CompletionSorter.emptySorter().weigh(new LiveTemplateWeigher()).weigh(new LookupElementWeigher("prefer new versions") {
        @Override
        public Integer weigh(@NotNull LookupElement element) {
          String weight = element.getLookupString();
          List<String> parts = StringUtil.split(weight, ".");
          int result = 0;
          int power = 1;
          // "1.2.3" adds 3×1, then 2×100, then 1×10000, giving 10203 and a weight of -10203. Parts
          // after the third are ignored, and non-numeric parts such as "*" or "^1" count as 0.
          for (int index = Math.min(parts.size() - 1, 2); index >= 0; index--) {
            result += StringUtil.parseInt(parts.get(index), 0) * power;
            power *= 100;
          }
          return -result;
        }
      });
      result = result.withRelevanceSorter(sorter);
      return result;
    }

    /**
     * Offers "~", "^" and ">=" combined with the current prefix unless the prefix already has an
     * operator, a "*" or letters.
     */
    private static void addBeforeSigns(@NotNull CompletionResultSet result) {
      String prefix = result.getPrefixMatcher().getPrefix();
      if (!ContainerUtil.exists(BEFORE_SIGNS, prefix::startsWith) && !prefix.contains(STAR) && !StringUtil.containsAlphaCharacters(prefix)) {
          // The lookup object keeps the prefix as typed while the lookup string drops a trailing
          // dot, so "1.2." becomes the lookup string "~1.2".
          result.addAllElements(ContainerUtil.map(BEFORE_SIGNS, sign ->
            LookupElementBuilder
              .create(sign + prefix, sign + StringUtil.trimEnd(prefix, "."))
              .withInsertHandler(new InsertHandler<LookupElement>() {
                  @Override
                  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
                    //show smart completions if there is no prefix
                    if (prefix.isEmpty()) {
                      AutoPopupController.getInstance(context.getProject()).autoPopupMemberLookup(context.getEditor(), null);
                    }
                  }
                }
              )
              .withAutoCompletionPolicy(AutoCompletionPolicy.ALWAYS_AUTOCOMPLETE))
        );
      }
    }

    /**
     * Narrows the prefix to the last part of a range or alternative list. Each splitter is tried
     * in turn on the already narrowed prefix, so "1.0 || 2." ends up as "2.".
     */
    @NotNull
    private static CompletionResultSet adjustPrefixIfRange(@NotNull CompletionResultSet result) {
      List<String> versionSplitters = Arrays.asList(" ", ",", "|", "-");
      for (String splitter : versionSplitters) {
        final String currentPrefix = result.getPrefixMatcher().getPrefix();
        if (currentPrefix.contains(splitter)) {
          final String newPrefix = StringUtil.substringAfterLast(currentPrefix, splitter);
          if (newPrefix != null) {
            result = result.withPrefixMatcher(newPrefix);
          }
        }
      }
      return result;
    }

    /**
     * Strips a leading operator so the remaining number matches plain version entries: "~1.2"
     * becomes "1.2".
     */
    @NotNull
    private static CompletionResultSet adjustPrefixIfSignificantRelease(@NotNull CompletionResultSet result) {
      String prefix = result.getPrefixMatcher().getPrefix();
      final String startPrefix = ContainerUtil.find(BEFORE_SIGNS, prefix::startsWith);
      if (startPrefix != null) {
        result = result.withPrefixMatcher(StringUtil.trimStart(prefix, startPrefix));
      }
      return result;
    }

    /**
     * Every version is added with autocompletion disabled, so a single match still shows the
     * popup.
     */
    private static void addResults(List<String> versions, @NotNull CompletionResultSet result) {
      result.addAllElements(ContainerUtil.map(versions, version ->  LookupElementBuilder.create(version).withAutoCompletionPolicy(AutoCompletionPolicy.NEVER_AUTOCOMPLETE)));
    }

    /**
     * Returns the Packagist versions of a package only when the cached name list contains it; any
     * exception, including cancellation inside the call, gives an empty list.
     */
    @NotNull
    public static List<String> fetchPackageVersions(@NotNull String packageName) {
      try {
        return ApplicationUtil.runWithCheckCanceled(() -> {
          //do fast check and if package found then start fetch all versions
          if (ComposerPackagesCache.getPackageNames().contains(packageName)) {
            return ComposerPackagesUtil.getPackagistPackage(packageName).getVersions();
          }
          return Collections.emptyList();
        }, EmptyProgressIndicator.notNullize(ProgressManager.getInstance().getProgressIndicator()));
      }
      catch (Exception e) {
        return Collections.emptyList();
      }
    }

    /**
     * With read access allowed, Packagist versions are added first and then custom-repository
     * versions through the cache and a pooled thread. Without read access the versions are fetched
     * synchronously in the calling thread.
     */
    public static void fetchPackageVersions(@NotNull String packageName, @Nullable Project project, @Nullable VirtualFile config, CompletionResultSet result) {
      ProgressIndicator indicator = EmptyProgressIndicator.notNullize(ProgressManager.getInstance().getProgressIndicator());
      // The custom lookup needs project and config, and the repository check reads the config
      // file, so it is done here before the background call.
      if (ApplicationManager.getApplication().isReadAccessAllowed()) {
        addPackagistVersions(packageName, result, indicator);
        boolean customRepos = ComposerConfigUtils.customRepos(config);
        addCustomVersions(packageName, project, config, result, customRepos, indicator);
      }
      else {
        addResults(getVersions(packageName, project, indicator), result);
      }
    }

    /**
     * Adds cached custom-repository versions or, on a cache miss, computes them on a pooled thread
     * while the completion thread polls. The result is stored in the cache, even when it is empty
     * because no custom repositories apply.
     */
    private static void addCustomVersions(@NotNull String packageName,
                                          @Nullable Project project,
                                          @Nullable VirtualFile config,
                                          CompletionResultSet result, boolean customRepos, ProgressIndicator indicator) {
      List<String> cached = ourVersionCache.get(packageName);
      if (cached != null) {
        addResults(cached, result);
      }
      else {
        try {
          Future<List<String>> future = ApplicationManager.getApplication().executeOnPooledThread(() -> {
            //custom repositories are only queried when both project and config are known
            if (project != null && config != null && customRepos) {
              return getVersions(packageName, project, indicator);
            }
            return Collections.emptyList();
          });
          // Polls in 100 ms steps so the caller stays responsive to cancellation while the
          // background fetch runs; a timeout is one of the exceptions ignored below.
          while (true) {
            try {
              @Nullable List<String> versions = future.get(100, TimeUnit.MILLISECONDS);
              // The entry is keyed only by package name, so later completions for that name reuse
              // it regardless of project.
              ourVersionCache.put(packageName, versions);
              if (versions != null) {
                addResults(versions, result);
                break;
              }
            }
            catch (ProcessCanceledException e) {
              throw e;
            }
            catch (Exception e) {
              //fall through - it just didn't complete yet
            }
            // Lets a cancelled completion end the wait instead of polling until the fetch
            // completes.
            ProgressManager.checkCanceled();
          }
        }
        catch (Exception e) {
          //error during the operation - nothing to do here
        }
      }
    }

    /**
     * Adds Packagist versions when the cached name list contains the package; any failure,
     * including cancellation inside the call, just adds nothing.
     */
    private static void addPackagistVersions(@NotNull String packageName, CompletionResultSet result, ProgressIndicator indicator) {
      try {
        addResults(ApplicationUtil.runWithCheckCanceled(() -> {
          boolean definitelyInPackagist = ComposerPackagesCache.getPackageNames().contains(packageName);
          return definitelyInPackagist ? ComposerPackagesUtil.getPackagistPackage(packageName).getVersions()
                                       : Collections.emptyList();
        }, indicator), result);
      }
      catch (Exception e) {
      }
    }

    /**
     * Looks the package up through the composer tooling with the cached valid composer.json; a
     * missing package or an IOException yields an empty list.
     */
    private static List<String> getVersions(@NotNull String packageName, @Nullable Project project, ProgressIndicator indicator) {
      try {
        ComposerPackage aPackage =
          ComposerPackagesUtil.getComposerPackage(packageName, project, ComposerPackagesCache.getValidComposerJson(), indicator);
        return aPackage != null ? aPackage.getVersions() : Collections.emptyList();
      }
      catch (IOException e) {
        return Collections.emptyList();
      }
    }
  }


  /**
   * Offers a fixed list of license identifiers for the license value, each inserted as is.
   */
  public static class PhpLicenseProvider extends CompletionProvider<CompletionParameters> {
    @NonNls private static final List<String> LICENSES = new SmartList<>("MIT", "BSD-3-Clause", "JSON", "GPL-2.0-only",
                                                                         "GPL-2.0-or-later", "OSL-3.0", "AFL-3.0", "OpenSSL", "Apache-2.0",
                                                                         "curl", "DOC", "LGPL-2.0-only", "LGPL-2.0-or-later",
                                                                         "LGPL-2.1-only", "LGPL-2.1-or-later", "BSD-2-Clause",
                                                                         "GPL-3.0-only", "GPL-3.0-or-later", "Zlib", "ICU",
                                                                         "LGPL-3.0-only", "LGPL-3.0-or-later", "MPL-1.0", "MPL-1.1", "ISC",
                                                                         "proprietary");

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      LICENSES.forEach(version -> result.addElement(LookupElementBuilder.create(version).withAutoCompletionPolicy(AutoCompletionPolicy.ALWAYS_AUTOCOMPLETE)));
    }
  }

  /**
   * Offers the fixed stability names for the stability value.
   */
  public static class PhpStabilityProvider extends CompletionProvider<CompletionParameters> {
    @NonNls private static final List<String> STABILITIES = new SmartList<>("dev", "alpha", "beta", "RC", "stable");

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      STABILITIES.forEach(version -> result.addElement(LookupElementBuilder.create(version).withAutoCompletionPolicy(AutoCompletionPolicy.ALWAYS_AUTOCOMPLETE)));
    }
  }

  /**
   * Offers the fixed event names as keys in the scripts section; the same list is reused by the
   * references provider to filter sibling names.
   */
  static class PhpComposerEventNamesCompletionProvider extends CompletionProvider<CompletionParameters> {
    @NonNls
    static final List<String> EVENTS_NAMES = new SmartList<>("pre-archive-cmd", "post-archive-cmd",
                                                             "pre-dependencies-solving", "post-dependencies-solving",
                                                             "init", "command", "pre-file-download",
                                                             "pre-command-run");

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      // The property insert handler builds a full key for the chosen name, and the property icon
      // marks the entries as keys.
      EVENTS_NAMES.forEach(version -> result.addElement(LookupElementBuilder.create(version).withIcon(AllIcons.Nodes.Property)
                                                          .withInsertHandler(new JsonStringPropertyInsertHandler(version))
                                                          .withAutoCompletionPolicy(AutoCompletionPolicy.ALWAYS_AUTOCOMPLETE)));
    }
  }

  /**
   * Offers script references for values in the scripts section: the fixed "@" commands plus "@"
   * followed by each other script name defined next to the current one.
   */
  private static class PhpScriptsReferencesCompletionProvider extends CompletionProvider<CompletionParameters> {

    @NonNls
    static final List<String> BASE_REFS = new SmartList<>("@php", "@composer", "@putenv");

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      // The enclosing property is the script entry being edited, whose siblings are the other
      // script names.
      JsonProperty property = PsiTreeUtil.getParentOfType(parameters.getOriginalPosition(), JsonProperty.class);
      BASE_REFS.forEach(
        version -> result.addElement(LookupElementBuilder.create(version).withAutoCompletionPolicy(AutoCompletionPolicy.ALWAYS_AUTOCOMPLETE)));
      // Sibling names that are event names are skipped, so only custom scripts are referenced; a
      // script named "build" is offered as "@build".
      JsonPsiUtil.getOtherSiblingPropertyNames(property).forEach(name -> {
        if (!PhpComposerEventNamesCompletionProvider.EVENTS_NAMES.contains(name)) {
          result.addElement(LookupElementBuilder.create("@" + name).withAutoCompletionPolicy(AutoCompletionPolicy.ALWAYS_AUTOCOMPLETE));
        }
      });
    }
  }

  /**
   * Offers the "packagist.org" key inside repositories and turns it into a property that sets the
   * repository to false.
   */
  private static class PhpPackagistOrgDisabledRepositoryCompletionProvider extends CompletionProvider<CompletionParameters> {

    /**
     * Exact text written over a property that has no value yet; its length sets the caret and
     * reformat range.
     */
    private static final String PACKAGIST_DISABLED_PROPERTY_TEXT = "\"packagist.org\":false";

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      result.addElement(LookupElementBuilder.create("packagist.org").withInsertHandler(PhpPackagistDisabledInsertHandler.INSTANCE));
    }

    /**
     * Replaces the inserted key with the full property only when no value follows it.
     */
    private static class PhpPackagistDisabledInsertHandler implements InsertHandler<LookupElement> {

      private static final PhpPackagistDisabledInsertHandler INSTANCE = new PhpPackagistDisabledInsertHandler();

      @Override
      public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
        PsiElement element = context.getFile().findElementAt(context.getStartOffset());
        // The literal itself may be the element at the offset, hence the non-strict parent lookup.
        JsonStringLiteral literal = PsiTreeUtil.getParentOfType(element, JsonStringLiteral.class, false);
        if (literal == null) return;
        JsonProperty property = ObjectUtils.tryCast(literal.getParent(), JsonProperty.class);
        if (property == null) return;
        // A key that already has a value is left as inserted, so an existing setting is not
        // overwritten.
        if (property.getValue() == null) {
          TextRange propertyTextRange = property.getTextRange();
          context.getDocument().replaceString(propertyTextRange.getStartOffset(), propertyTextRange.getEndOffset(),
                                              PACKAGIST_DISABLED_PROPERTY_TEXT);
          // The caret goes right after the written text, computed from the old start offset since
          // the property's range changed with the replacement.
          int endOffsetNewProperty = propertyTextRange.getStartOffset() + PACKAGIST_DISABLED_PROPERTY_TEXT.length();
          context.getEditor().getCaretModel().moveToOffset(endOffsetNewProperty);
          // The document must be committed before reformatting, because the formatter works on the
          // PSI tree that was built before the text replacement.
          PsiDocumentManager.getInstance(context.getProject()).commitDocument(context.getDocument());
          CodeStyleManager.getInstance(context.getProject())
            .reformatText(context.getFile(), propertyTextRange.getStartOffset(), endOffsetNewProperty);
        }
      }
    }
  }
}
