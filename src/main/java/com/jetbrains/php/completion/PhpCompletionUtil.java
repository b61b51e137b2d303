/*
 * Static helpers for PHP code completion: they turn namespace, class, interface and trait names
 * from the PHP index into lookup elements, and wire fully-qualified-name completion into plain
 * editor text fields. Namespace suggestions flow from the index through a prefix matcher into a
 * shared LimitedProcessor, which filters, adds and counts each accepted item and stops the walk
 * once the completion limit is used up. Class-like suggestions follow the same path through
 * PhpClassKind, which picks the index queries for classes, interfaces or traits, then cover class
 * aliases. The text-field installers pair a completion provider with a document listener, so
 * typing a trailing backslash reopens the popup. The insert handlers finish the inserted text by
 * prepending a namespace or appending a separator.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.AutoPopupController;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.completion.impl.CamelHumpMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.progress.ProgressIndicatorProvider;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.PsiNamePatternCondition;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.ui.EditorTextField;
import com.intellij.util.Processor;
import com.intellij.util.TextFieldCompletionProvider;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.FileBasedIndex;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpIndexImpl;
import com.jetbrains.php.completion.insert.PhpInsertHandlerUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.classAlias.PhpClassAliasIndex;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassAlias;
import com.jetbrains.php.lang.psi.elements.PhpFieldType;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpParameterType;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpAttributesFQNsIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpClassAliasFqnIndex;
import com.jetbrains.php.util.PhpContractUtil;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpCompletionUtil {
  /**
   * Rejects exactly the one reserved helper namespace name held in the literal, so it never shows
   * up in namespace completion.
   */
  private static final Predicate<String> NOT_FROM_PHPSTORM_HELPERS_PREDICATE = s -> !"___PHPSTORM_HELPERS".equals(s);

  private PhpCompletionUtil() {
  }

  public static void showCompletion(@NotNull InsertionContext context) {
    showCompletion(context.getEditor());
  }

  public static void showCompletion(@NotNull Editor editor) {
    // Passing null as the condition lets the auto-popup controller open the member lookup without
    // any extra check on the current element.
    AutoPopupController.getInstance(editor.getProject()).autoPopupMemberLookup(editor, null);
  }

  public static void addSubNamespaces(@NotNull String namespaceName,
                                      @NotNull CompletionResultSet result,
                                      PhpIndex phpIndex,
                                      @Nullable InsertHandler<LookupElement> insertHandler) {
    addSubNamespaces(null, namespaceName, result, insertHandler, false, phpIndex);
  }

  /**
   * @param onlyAttributes if true, only namespaces containing attributes will be added
   */
  public static void addSubNamespaces(@Nullable Project project,
                                      @NotNull String namespaceName,
                                      @NotNull CompletionResultSet result,
                                      @Nullable InsertHandler<LookupElement> insertHandler,
                                      boolean onlyAttributes) {
    addSubNamespaces(project, namespaceName, result, insertHandler, onlyAttributes, null);
  }

  /**
   *
   * @param onlyAttributes if true, only namespaces containing attributes will be added
   */
  public static void addSubNamespaces(@Nullable Project project,
                                      @NotNull String namespaceName,
                                      @NotNull CompletionResultSet result,
                                      @Nullable InsertHandler<LookupElement> insertHandler,
                                      boolean onlyAttributes,
                                      @Nullable PhpIndex phpIndex) {
    // Builds one lookup element per namespace: the lookup object is the namespace text after the
    // parent's presentable name, the lookup string is its last segment, and when the two differ
    // the full namespace is shown as grey tail text.
    Consumer<String> adder = namespace -> {
      String shortName = PhpLangUtil.toShortName(namespace);
      String partialNamespaceName = StringUtil.trimStart(namespace, PhpLangUtil.toPresentableFQN(namespaceName));
      LookupElementBuilder element = LookupElementBuilder.create(partialNamespaceName, shortName)
        .withPresentableText(shortName)
        .withIcon(PhpIcons.NAMESPACE)
        .withInsertHandler(insertHandler);
      if (!PhpLangUtil.equalsClassNames(shortName, namespace)) {
        element = element.withTailText("(" + namespace + ")", true);
      }
      result.addElement(element);
    };
    // The filter goes into a LimitedProcessor, so only namespaces that pass it count against the
    // completion limit.
    Predicate<String> predicate = createNamespacePredicate(project, onlyAttributes);
    LimitedProcessor<String> processor = new LimitedProcessor<>(predicate, adder);
    PhpNamespacePrefixMatcher matcher = new PhpNamespacePrefixMatcher(result.getPrefixMatcher());

    // Callers that already hold an index pass it in; otherwise it is looked up from the project.
    if (phpIndex == null) {
      phpIndex = PhpIndex.getInstance(project);
    }

    // Child FQNs are first narrowed and ordered by the namespace-aware matcher; each must also
    // resolve to at least one namespace entry before it and its intermediate prefixes are offered.
    // A false result means the limit is exhausted, so the loop ends early.
    for (String childNamespaceFqn : matcher.sortMatching(phpIndex.getAllChildNamespacesFqns(PhpLangUtil.toFQN(namespaceName)))) {
      ProgressIndicatorProvider.checkCanceled();
      if (!phpIndex.getNamespacesByName(childNamespaceFqn).isEmpty() &&
          !processNamespacesPrefixes(childNamespaceFqn, PhpLangUtil.toFQN(namespaceName).length(), processor)) {
        break;
      }
    }
  }

  private static Predicate<String> createNamespacePredicate(@NotNull Project project, boolean onlyAttributes) {
    if (onlyAttributes) {
      // All keys of the attributes index are read once when the predicate is built, not on each
      // test. A namespace then passes if any attribute FQN starts with the namespace's FQN form.
      Collection<String> attributesFQNs = FileBasedIndex.getInstance().getAllKeys(PhpAttributesFQNsIndex.KEY, project);
      return s -> NOT_FROM_PHPSTORM_HELPERS_PREDICATE.test(s) &&
                  ContainerUtil.exists(
                    attributesFQNs,
                    attributeFqn -> StringUtil.startsWith(attributeFqn, PhpLangUtil.toFQN(s))
                  );
    }

    return NOT_FROM_PHPSTORM_HELPERS_PREDICATE;
  }

  /**
   * Reports every intermediate namespace between the parent and namespaceFqn, then namespaceFqn
   * itself, so deeper namespaces still offer their nearer ancestors. Example: "\A\B\C" with
   * indexFrom 3 (the length of "\A\") finds the separator at 4 and reports "\A\B", then reports
   * "\A\B\C". Returns false as soon as the processor asks to stop.
   */
  private static boolean processNamespacesPrefixes(@NotNull String namespaceFqn, int indexFrom, @NotNull Processor<? super String> processor) {
    int separatorIndex = namespaceFqn.indexOf("\\", indexFrom);
    // The search starts at indexFrom, so separators inside the parent part are skipped; a negative
    // result from indexOf ends the loop.
    for (; separatorIndex > 0; separatorIndex = namespaceFqn.indexOf("\\", separatorIndex + 1)) {
      if (!processor.process(PhpLangUtil.toPresentableFQN(namespaceFqn.substring(0, separatorIndex)))) {
        return false;
      }
    }
    return processor.process(PhpLangUtil.toPresentableFQN(namespaceFqn));
  }

  /**
   * Walks the namespace tree below parent, collecting every descendant in presentable form. parent
   * is expected to end with a separator, because child names are appended to it directly.
   */
  @NotNull
  public static Collection<String> getAllChildNamespaceNames(@NotNull PhpIndex phpIndex, @NotNull String parent) {
    Collection<String> values = new ArrayList<>();

    // A priority queue makes the walk take pending namespaces in natural string order rather than
    // insertion order.
    Queue<String> toProcess = new PriorityQueue<>();
    toProcess.add(parent);

    while (!toProcess.isEmpty()) {
      String next = toProcess.poll();
      Collection<String> children = phpIndex.getChildNamespacesByParentName(next);

      for (String child : children) {
        // Example: next "\A\" with child "B" queues "\A\B\" for its own children and records
        // "\A\B".
        String childQualifiedName = next + child;
        toProcess.add(childQualifiedName + "\\");
        values.add(PhpLangUtil.toPresentableFQN(childQualifiedName));
      }
    }

    return values;
  }

  @Deprecated(forRemoval = true)
  @NotNull
  public static Collection<PhpClass> filterByNamespace(@NotNull Collection<PhpClass> classes,
                                                       @NotNull String namespaceFQN) {
    PhpContractUtil.assertFqn(namespaceFQN);

    // The namespace is compared with its trailing separator trimmed, and the result goes into a
    // hash set, so equal classes appear once.
    return StreamEx.of(classes)
                   .filter(aClass -> PhpLangUtil.equalsClassNames(namespaceFQN, StringUtil.trimEnd(aClass.getNamespaceName(), "\\")))
                   .toCollection(THashSet::new);
  }

  /**
   * An empty namespaceName accepts every element. Otherwise the element matches if allowGlobal is
   * set and it lies in the root namespace "\", or if its namespace equals namespaceName ignoring
   * case. Example: "\A\" matches namespaceName "\a\" but not "\A".
   */
  public static <T extends PhpNamedElement> boolean hasNamespace(String namespaceName, boolean allowGlobal, T element) {
    if (StringUtil.isEmpty(namespaceName)) return true;
    String ns = element.getNamespaceName();
    return allowGlobal && ns.equals("\\") || ns.equalsIgnoreCase(namespaceName);
  }

  /**
   * The element's namespace carries a trailing separator ("\A\B\"), so it is trimmed to "\A\B"
   * before comparing with namespaceFQN.
   */
  public static boolean hasNamespace(@NotNull PhpNamedElement element, @NotNull String namespaceFQN) {
    final String classNamespace = element.getNamespaceName();
    return PhpLangUtil.equalsClassNames(namespaceFQN, StringUtil.trimEnd(classNamespace, "\\"));
  }

  public static void installAutoCompletionAfterNamespaceSeparator(@NotNull EditorTextField editorTextField,
                                                                  @NotNull Disposable disposable) {
    editorTextField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void documentChanged(@NotNull DocumentEvent event) {
        // Fires only when the change inserts exactly one backslash as the last character of the
        // text, so separators typed in the middle of the text do not reopen the popup.
        if ("\\".contentEquals(event.getNewFragment()) &&
            event.getDocument().getTextLength() == event.getOffset() + 1) {

          showCompletion(editorTextField.getEditor());
        }
      }
    }, disposable);
  }

  public static void installNamespaceCompletion(@NotNull EditorTextField field,
                                                @Nullable String initialVariant,
                                                @NotNull Disposable disposable) {
    final Project project = field.getProject();

    new PhpFullyQualifiedNameTextFieldCompletionProvider() {
      @Override
      protected void addCompletionVariants(@NotNull String namespaceName,
                                           @NotNull String prefix,
                                           @NotNull CompletionResultSet result) {
        // Appending the separator gives the helper the parent prefix form it expects. The insert
        // handler here adds no trailing separator, so a chosen namespace ends the value.
        addSubNamespaces(project, namespaceName + "\\", result, PhpNamespaceWithoutEndSeparatorInsertHandler.INSTANCE, false);

        // Stops other contributors from adding variants to this field's lookup.
        result.stopHere();
      }
    }.apply(field, StringUtil.notNullize(initialVariant));

    installAutoCompletionAfterNamespaceSeparator(field, disposable);
  }

  @Deprecated(forRemoval = true)
  public static void installClassCompletion(@NotNull EditorTextField field,
                                            @Nullable String initialVariant,
                                            @NotNull Disposable disposable) {
    installClassCompletion(field, initialVariant, disposable, null);
  }

  /**
   * Sets up class-name completion in a text field: classes are filtered by condition only at the
   * root namespace, and additionalElements are extra plain strings offered there.
   */
  public static void installClassCompletion(@NotNull EditorTextField field,
                                            @Nullable String initialVariant,
                                            @NotNull Disposable disposable,
                                            @Nullable Condition<? super PhpClass> condition,
                                            String... additionalElements) {
    final Project project = field.getProject();

    new PhpFullyQualifiedNameTextFieldCompletionProvider() {
      @Override
      protected void addCompletionVariants(@NotNull String namespaceName,
                                           @NotNull String prefix,
                                           @NotNull CompletionResultSet result) {
        addClassCompletionVariants(namespaceName, prefix, result, project, condition, additionalElements);

        result.stopHere();
      }
    }.apply(field, StringUtil.notNullize(initialVariant));

    installAutoCompletionAfterNamespaceSeparator(field, disposable);
  }

  public static void installClassInterfaceCompletion(@NotNull EditorTextField field,
                                                     @Nullable String initialVariant,
                                                     @NotNull Disposable disposable,
                                                     @Nullable Condition<? super PhpClass> condition,
                                                     String... additionalElements) {
    final Project project = field.getProject();

    new PhpFullyQualifiedNameTextFieldCompletionProvider() {
      @Override
      protected void addCompletionVariants(@NotNull String namespaceName,
                                           @NotNull String prefix,
                                           @NotNull CompletionResultSet result) {
        // Classes and sub-namespaces come first; interfaces are then added to the same result with
        // the same namespace rules.
        addClassCompletionVariants(namespaceName, prefix, result, project, condition, additionalElements);

        // A separate CamelHumpMatcher is built for the interfaces, so their filtering matches the
        // one used for classes.
        final PhpIndex phpIndex = PhpIndex.getInstance(project);
        PrefixMatcher matcher = new CamelHumpMatcher(prefix);
        if (PhpLangUtil.isGlobalNamespaceName(namespaceName)) {
          addInterfaces(phpIndex, createPredicate(condition), clazz -> addClassLookupElement(result, clazz, true), matcher);
          for (String element : additionalElements) {
            result.addElement(LookupElementBuilder.create(element));
          }
        }
        else {
          String namespaceFqn = PhpLangUtil.toFQN(namespaceName);
          addInterfaces(phpIndex, clazz -> hasNamespace(clazz, namespaceFqn), clazz -> addClassLookupElement(result, clazz, false),
            matcher);
        }

        result.stopHere();
      }
    }.apply(field, StringUtil.notNullize(initialVariant));

    installAutoCompletionAfterNamespaceSeparator(field, disposable);
  }

  /**
   * At the root namespace, classes are filtered by the caller's condition and shown with their
   * namespace, and choosing one inserts the full name. Inside a namespace, the only filter is that
   * the class sits directly in that namespace, and the short name is inserted as typed.
   * Sub-namespaces are added in both cases.
   */
  private static void addClassCompletionVariants(@NotNull String namespaceName,
                                                 @NotNull String prefix,
                                                 @NotNull CompletionResultSet result,
                                                 Project project,
                                                 @Nullable Condition<? super PhpClass> condition,
                                                 String[] additionalElements) {
    final PhpIndex phpIndex = PhpIndex.getInstance(project);
    PrefixMatcher prefixMatcher = new CamelHumpMatcher(prefix);
    if (PhpLangUtil.isGlobalNamespaceName(namespaceName)) {
      addClasses(phpIndex, prefixMatcher, createPredicate(condition), clazz -> addClassLookupElement(result, clazz, true));
      for (String element : additionalElements) {
        result.addElement(LookupElementBuilder.create(element));
      }
    }
    else {
      String namespaceFqn = PhpLangUtil.toFQN(namespaceName);
      addClasses(phpIndex, prefixMatcher, (clazz) -> hasNamespace(clazz, namespaceFqn), (clazz) -> addClassLookupElement(result, clazz, false));
    }

    addSubNamespaces(namespaceName, result, project);
  }

  public static void addSubNamespaces(@NotNull String namespaceName,
                                      @NotNull CompletionResultSet result,
                                      Project project) {
    // Sub-namespaces offered here get a separator appended on insert, so the user can go on typing
    // into that namespace.
    addSubNamespaces(project, namespaceName + "\\", result, PhpNamespaceSeparatorAppenderInsertHandler.INSTANCE, false);
  }

  /**
   * @deprecated use addClasses(@NotNull PhpIndex phpIndex, @NotNull PrefixMatcher prefixMatcher...) instead
   */
  @Deprecated
  public static void addClasses(@NotNull String namePrefix, @NotNull CompletionResultSet result,
                                @NotNull PhpIndex phpIndex, @Nullable Condition<? super PhpClass> condition) {
    addClasses(phpIndex, new CamelHumpMatcher(namePrefix), createPredicate(condition), clazz -> addClassLookupElement(result, clazz, true));
  }

  @NotNull
  private static Predicate<PhpClass> createPredicate(@Nullable Condition<? super PhpClass> condition) {
    // A null condition accepts every class.
    return aClass -> condition == null || condition.value(aClass);
  }

  private static void addClassLookupElement(@NotNull CompletionResultSet result,
                                            @NotNull PhpClass clazz,
                                            boolean showNamespace) {
    // The full-name insert handler is attached only when the namespace is displayed, because only
    // then is the short name alone not enough to place the class.
    result.addElement(new PhpClassLookupElement(clazz, showNamespace, showNamespace ? PhpClassFullNameInsertHandler.INSTANCE : null));
  }

  public static boolean addClasses(@NotNull PhpIndex phpIndex,
                                   @NotNull PrefixMatcher prefixMatcher,
                                   @NotNull Predicate<? super PhpClass> predicate,
                                   @NotNull Consumer<? super PhpClass> adder) {
    return addClassEntries(phpIndex, PhpClassKind.CLASS, predicate, adder, prefixMatcher);
  }

  /**
   * Marks how a class reference is used by inspecting only its direct parent. Each check is
   * independent, and the flags start from the ClassUsageContext constructed with false.
   */
  @NotNull
  public static ClassUsageContext getUsageContext(ClassReference reference) {
    ClassUsageContext context = new ClassUsageContext(false);
    PsiElement parent = reference.getParent();

    if (PhpPsiUtil.isOfType(parent, PhpElementTypes.INSTANCEOF_EXPRESSION)) {
      context.setInInstanceof(true);
    }
    if (PhpPsiUtil.isOfType(parent, PhpElementTypes.EXTENDS_LIST)) {
      context.setInExtends(true);
    }
    if (PhpPsiUtil.isOfType(parent, PhpElementTypes.IMPLEMENTS_LIST)) {
      context.setInImplements(true);
    }
    if (PhpPsiUtil.isOfType(parent, PhpElementTypes.NEW_EXPRESSION)) {
      context.setInNew(true);
    }
    if (PhpPsiUtil.isOfType(parent, PhpStubElementTypes.ATTRIBUTE)) {
      context.setInAttribute(true);
    }
    if (parent instanceof PhpParameterType) {
      context.setInParameterType(true);
    }
    if (parent instanceof PhpFieldType) {
      context.setInFieldType(true);
    }
    if (parent instanceof PhpReturnType) {
      context.setInReturnType(true);
    }
    // A USE element counts as a class-body use only when its grandparent is a class, i.e. the use
    // statement sits inside a class declaration. This check reads the parent's grandparent without
    // a null check, so the tree must be that deep.
    if (PhpPsiUtil.isOfType(parent, PhpStubElementTypes.USE) &&
        PhpPsiUtil.isOfType(parent.getParent().getParent(), PhpStubElementTypes.CLASS)) {
      context.setInClassUse(true);
    }
    return context;
  }

  public static void moveCaretRelativelyWithScroll(Editor editor, int columnShift) {
    // The shift is added to the caret offset, not to the column, so a large or negative value can
    // move the caret onto another line.
    editor.getCaretModel().moveToOffset(editor.getCaretModel().getOffset() + columnShift);
    // RELATIVE scrolling keeps the caret visible after the move.
    editor.getScrollingModel().scrollToCaret(ScrollType.RELATIVE);
  }



  public static boolean addInterfaces(@NotNull PhpIndex phpIndex,
                                      @NotNull Predicate<? super PhpClass> predicate,
                                      @NotNull Consumer<? super PhpClass> adder,
                                      @NotNull PrefixMatcher prefixMatcher) {
    return addClassEntries(phpIndex, PhpClassKind.INTERFACE, predicate, adder, prefixMatcher);
  }

  /**
   * Wraps predicate and adder into a fresh LimitedProcessor, so each call has its own limit
   * budget.
   */
  public static boolean addClassEntries(@NotNull PhpIndex phpIndex,
                                        @NotNull PhpClassKind classKind,
                                        @NotNull Predicate<? super PhpClass> predicate,
                                        @NotNull Consumer<? super PhpClass> adder,
                                        @NotNull PrefixMatcher prefixMatcher) {
    return addClassEntries(phpIndex, classKind, prefixMatcher, new LimitedProcessor<>(predicate, adder));
  }

  /**
   * Feeds all entries of one class kind to the processor, then any matching aliases. Returns false
   * once the processor reports the limit is reached, and true if everything was processed.
   */
  public static boolean addClassEntries(@NotNull PhpIndex phpIndex,
                                        @NotNull PhpClassKind classKind,
                                        @NotNull PrefixMatcher prefixMatcher,
                                        LimitedProcessor<PhpClass> processor) {
    // A fully-qualified matcher lets the index pre-filter FQNs, and entries are looked up by exact
    // FQN in matcher order.
    if (prefixMatcher instanceof PhpFqnPrefixMatcher) {
      Collection<String> fqns = classKind.getAllFqns(phpIndex, prefixMatcher);
      for (String fqn : prefixMatcher.sortMatching(fqns)) {
        if (!ContainerUtil.process(classKind.getEntriesByFqn(phpIndex, fqn), processor)) {
          return false;
        }
      }
    }
    else {
      // Any other matcher works on short names: every FQN is reduced to its short name and
      // duplicates are merged. The matcher then keeps and orders the names it accepts, and entries
      // are looked up by short name, which may return classes from several namespaces.
      Collection<String> names = classKind.getAllFqns(phpIndex, null).stream()
        .map(PhpLangUtil::toShortName)
        .distinct()
        .collect(Collectors.toList());
      for (String name : prefixMatcher.sortMatching(names)) {
        if (!ContainerUtil.process(classKind.getEntriesByName(phpIndex, name), processor)) {
          return false;
        }
      }
    }

    if (prefixMatcher instanceof PhpFqnPrefixMatcher) {
      // Alias FQN keys are gathered through the matcher-filtered collector, then ordered by the
      // same matcher.
      PhpIndexImpl.CollectFilteredUniquesProcessor uniquesProcessor = new PhpIndexImpl.CollectFilteredUniquesProcessor(prefixMatcher);
      FileBasedIndex.getInstance().processAllKeys(PhpClassAliasFqnIndex.KEY, uniquesProcessor, phpIndex.getSearchScope(), null);

      for (String aliasFQN : prefixMatcher.sortMatching(uniquesProcessor.getResults())) {
        // Here a true result means the processor asked to stop, the opposite of this method's own
        // return value.
        if (collectAliasesByFQN(phpIndex, classKind, processor, aliasFQN)) return false;
      }
    }
    else {
      // Without a fully-qualified matcher, alias names from the index are resolved to entries by
      // name and passed to the processor one by one.
      for (String name : classKind.getAliasesNames(phpIndex)) {
        classKind.getEntriesByName(phpIndex, name).forEach(processor::process);
      }
    }

    return true;
  }

  /**
   * Resolves one alias FQN to alias elements: it lowercases the FQN, looks up aliases by short
   * name, keeps those in the FQN's namespace, and passes those of the right kind to the processor.
   * Returns true only when the processor asks to stop. If the search scope has no project, nothing
   * is looked up and the result is false.
   */
  private static boolean collectAliasesByFQN(@NotNull PhpIndex phpIndex,
                                             @NotNull PhpClassKind classKind,
                                             LimitedProcessor<PhpClass> processor,
                                             String aliasFQN) {
    String fqn = StringUtil.toLowerCase(aliasFQN);
    Project project = phpIndex.getSearchScope().getProject();

    Collection<PhpClassAlias> aliasesByName =
      project != null ? PhpClassAliasIndex.getInstance(project).getAllAliasesByName(PhpLangUtil.toShortName(fqn)) : Collections.emptyList();
    for (PhpClassAlias alias : phpIndex.filterByNamespace(aliasesByName, PhpIndexImpl.getNamespace(fqn))) {
      if (classKind.accepts(alias) && !processor.process(alias)) {
        return true;
      }
    }
    return false;
  }

  public static boolean addTraits(@NotNull PhpIndex phpIndex,
                                  @NotNull PrefixMatcher prefixMatcher,
                                  @NotNull Predicate<? super PhpClass> predicate,
                                  @NotNull Consumer<? super PhpClass> adder) {
    return addClassEntries(phpIndex, PhpClassKind.TRAIT, predicate, adder, prefixMatcher);
  }

  @NotNull
  public static PsiNamePatternCondition<PsiElement> getDocTagNamedPattern(String @NotNull ... names) {
    // The pattern matches only PhpDocTag elements whose name is one of names; for any other
    // element the property is null, which matches none of them.
    return new PsiNamePatternCondition<>("withName", StandardPatterns.string().oneOf(names)) {
      @Override
      public String getPropertyValue(@NotNull Object o) {
        return o instanceof PhpDocTag ? ((PhpDocTag) o).getName() : null;
      }
    };
  }

  @NotNull
  public static Collection<PhpClass> getAllClasses(@Nullable PrefixMatcher matcher, @NotNull PhpIndex phpIndex) {
    // Every FQN may map to several classes; collecting into a set removes duplicates across FQNs.
    return phpIndex.getAllClassFqns(matcher).stream()
      .flatMap(fqn -> phpIndex.getClassesByFQN(fqn).stream()).collect(Collectors.toSet());
  }

  /**
   * Half the registry completion limit. Example: a registry value of 500 gives 250, and integer
   * division turns 1 into 0.
   */
  public static int getLimit() {
    return Registry.intValue("ide.completion.variant.limit") / 2;
  }

  /**
   * Filters values and passes accepted ones to the adder until a budget of getLimit() accepted
   * values is spent. Rejected values are not counted. Each instance keeps its own count, so it
   * must not be reused for a new search.
   */
  static final class LimitedProcessor<T> implements Processor<T> {
    private int myLimit;
    @NotNull
    private final Predicate<? super T> predicate;
    @NotNull
    private final Consumer<? super T> adder;

    public LimitedProcessor(@NotNull Predicate<? super T> predicate, @NotNull Consumer<? super T> adder) {
      myLimit = getLimit();
      this.predicate = predicate;
      this.adder = adder;
    }

    @Override
    public boolean process(T value) {
      // Checking for cancellation on each value lets long index walks stop when completion is
      // cancelled.
      ProgressIndicatorProvider.checkCanceled();
      if (predicate.test(value)) {
        adder.accept(value);
        myLimit--;
      }
      // Example: with a budget of 2, the second accepted value brings the count to 0 and process
      // returns false, telling the caller to stop. With a budget of 0 the first accepted value is
      // still added before false is returned.
      return myLimit > 0;
    }
  }

  /**
   * Chooses which index queries addClassEntries uses for all FQNs, alias names and entries by FQN
   * or short name, and which aliases belong to the kind.
   */
  public enum PhpClassKind {
    CLASS {
      @Override
      Collection<String> getAllFqns(@NotNull PhpIndex index, PrefixMatcher prefixMatcher) {
        return index.getAllClassFqns(prefixMatcher);
      }

      @Override
      Collection<String> getAliasesNames(@NotNull PhpIndex index) {
        return index.getClassAliasesNames();
      }


      @Override
      Collection<PhpClass> getEntriesByFqn(PhpIndex index, String fqn) {
        return index.getClassesByFQN(fqn);
      }

      @Override
      Collection<PhpClass> getEntriesByName(PhpIndex index, String name) {
        return index.getClassesByName(name);
      }

      @Override
      boolean accepts(PhpClassAlias alias) {
        // Aliases that are neither interfaces nor traits count as classes.
        return !alias.isInterface() && !alias.isTrait();
      }
    },
    INTERFACE {
      @Override
      Collection<String> getAllFqns(@NotNull PhpIndex index, PrefixMatcher prefixMatcher) {
        return index.getAllInterfacesFqns(prefixMatcher);
      }

      @Override
      Collection<String> getAliasesNames(@NotNull PhpIndex index) {
        return index.getInterfaceAliasesNames();
      }

      @Override
      Collection<PhpClass> getEntriesByFqn(PhpIndex index, String fqn) {
        return index.getInterfacesByFQN(fqn);
      }

      @Override
      Collection<PhpClass> getEntriesByName(PhpIndex index, String name) {
        return index.getInterfacesByName(name);
      }

      @Override
      boolean accepts(PhpClassAlias alias) {
        return alias.isInterface();
      }
    },
    TRAIT {
      @Override
      Collection<String> getAllFqns(@NotNull PhpIndex index, @Nullable PrefixMatcher prefixMatcher) {
        // Trait queries exist only on PhpIndexImpl, so this kind needs the index to be that
        // implementation; any other index throws ClassCastException.
        return ((PhpIndexImpl)index).getAllTraitsFqns(prefixMatcher);
      }

      @Override
      Collection<String> getAliasesNames(@NotNull PhpIndex index) {
        return ((PhpIndexImpl)index).getTraitsAliasesNames();
      }

      @Override
      Collection<PhpClass> getEntriesByFqn(PhpIndex index, String fqn) {
        return index.getTraitsByFQN(fqn);
      }

      @Override
      Collection<PhpClass> getEntriesByName(PhpIndex index, String name) {
        return index.getTraitsByName(name);
      }

      @Override
      boolean accepts(PhpClassAlias alias) {
        return alias.isTrait();
      }
    };

    abstract Collection<String> getAllFqns(@NotNull PhpIndex index, @Nullable PrefixMatcher prefixMatcher);

    abstract Collection<String> getAliasesNames(@NotNull PhpIndex index);

    abstract Collection<PhpClass> getEntriesByFqn(PhpIndex index, String fqn);

    abstract Collection<PhpClass> getEntriesByName(PhpIndex index, String name);

    abstract boolean accepts(PhpClassAlias alias);
  }


  /**
   * Used for namespace completion in text fields: on insert, the lookup object (the namespace text
   * after the parent) goes to insertQualifier. Items whose object is not a String are left
   * unchanged.
   */
  private static class PhpNamespaceWithoutEndSeparatorInsertHandler implements InsertHandler<LookupElement> {
    private static final InsertHandler<LookupElement> INSTANCE = new PhpNamespaceWithoutEndSeparatorInsertHandler();

    @Override
    public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
      final Object qualifier = item.getObject();

      if (qualifier instanceof String) {
        PhpInsertHandlerUtil.insertQualifier(context, (String)qualifier);
      }
    }
  }

  /**
   * Turns an inserted short class name into its full name by inserting the class's namespace,
   * without the leading separator, before it. Example: namespace "\A\B\" and class Foo yield
   * "A\B\Foo".
   */
  private static class PhpClassFullNameInsertHandler implements InsertHandler<LookupElement> {
    private static final InsertHandler<LookupElement> INSTANCE = new PhpClassFullNameInsertHandler();

    @Override
    public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
      final Object object = item.getObject();

      if (object instanceof PhpClass) {
        try {
          String namespaceFQN = ((PhpClass)object).getNamespaceName();
          String namespaceName = StringUtil.trimStart(namespaceFQN, "\\");

          context.getDocument().insertString(context.getStartOffset(), namespaceName);
        }
        finally {
          // Commits in finally so the PSI stays in sync with the document even if the insertion
          // throws.
          PsiDocumentManager.getInstance(context.getProject()).commitDocument(context.getDocument());
        }
      }
    }
  }

  /**
   * Appends a separator after the chosen namespace. When that leaves the backslash as the last
   * character of a field with the auto-popup listener, completion opens again for the next level.
   */
  private static class PhpNamespaceSeparatorAppenderInsertHandler implements InsertHandler<LookupElement> {
    private static final InsertHandler<LookupElement> INSTANCE = new PhpNamespaceSeparatorAppenderInsertHandler();

    @Override
    public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
      PhpInsertHandlerUtil.insertStringAtCaret(context, "\\");
    }
  }

  /**
   * Splits the field text at the caret into a parent qualified name and a short-name prefix, so
   * subclasses only supply variants for one namespace level. Both template methods are final;
   * subclasses implement the three-argument addCompletionVariants.
   */
  public abstract static class PhpFullyQualifiedNameTextFieldCompletionProvider extends TextFieldCompletionProvider implements DumbAware {
    @Override
    protected final void addCompletionVariants(@NotNull String text,
                                               int offset,
                                               @NotNull String prefix,
                                               @NotNull CompletionResultSet result) {

      // Only the text before the caret counts, so text after the caret has no effect on which
      // namespace is completed.
      final String namespaceName = PhpLangUtil.getParentQualifiedName(text.substring(0, offset));

      addCompletionVariants(namespaceName, prefix, result);
    }

    @NotNull
    @Override
    protected final String getPrefix(@NotNull String currentTextPrefix) {
      // Matching uses only the last name segment, so completion items are matched by short name
      // and not by the whole qualified text.
      final String s = PhpLangUtil.toShortName(currentTextPrefix);
      return s;
    }

    protected abstract void addCompletionVariants(@NotNull String namespaceName,
                                                  @NotNull String prefix,
                                                  @NotNull CompletionResultSet result);

  }
}
