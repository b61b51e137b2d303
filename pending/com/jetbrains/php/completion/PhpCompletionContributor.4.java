package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.FileBasedIndex;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.completion.expectedArguments.PhpExpectedFunctionArgumentLookupElement;
import com.jetbrains.php.completion.insert.PhpReferenceInsertHandler;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.PhpUnset;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.impl.PhpMatchExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpConstantNameIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFunctionNameIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgument;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCompletionContributor extends CompletionContributor implements DumbAware {
  private static final Condition<PsiElement> CHILD_OF_FOREACH = element -> element.getParent() instanceof ForeachStatement;

  /**
   * Comparator.comparing on a Boolean puts false first, so the negation sorts built-in constants
   * ahead of all other names.
   */
  private static final Comparator<String> POSSIBLE_KEYWORD_COMPARATOR = Comparator.comparing(e -> !PhpLangUtil.isBuiltInConstant(e));

  /**
   * Collects each prefix-matching key once; non-matching keys return true so the index walk
   * continues over every key.
   */
  private static class CollectFilteredUniquesProcessor extends CommonProcessors.CollectUniquesProcessor<String> {
    @NotNull
    private final PrefixMatcher myPrefixMatcher;

    CollectFilteredUniquesProcessor(@NotNull PrefixMatcher prefixMatcher) {
      myPrefixMatcher = prefixMatcher;
    }

    @Override
    public boolean process(String s) {
      if (myPrefixMatcher.prefixMatches(s)) {
        return super.process(s);
      }

      return true;
    }
  }

  /**
   * Add function variants to result set; with <code>filterSpecialReferences</code> enabled,
   * names from {@link PhpReferenceInsertHandler#SPECIAL_REFERENCES} are skipped
   *
   * @param project                the project
   * @param grandParent            the parent element
   * @param namespaceName          the namespace name
   * @param result                 the completion result set
   * @param parameters             the completion parameter
   * @param filterSpecialReferences if true, exclude special references from suggest list
   */
  private static void addFunctionVariants(@NotNull Project project,
                                          PsiElement grandParent,
                                          @Nullable String namespaceName,
                                          @NotNull CompletionResultSetWrapper result,
                                          CompletionParameters parameters, boolean filterSpecialReferences) {
    // A use statement that is not a function import gets no function names.
    if (grandParent instanceof PhpUse && !PhpUseImpl.isOfFunction((PhpUse)grandParent)) {
      return;
    }
    if(inAttribute(grandParent)) {
      return;
    }

    final PhpIndex phpIndex = PhpIndex.getInstance(project);
    int limit = PhpCompletionUtil.getLimit();

    final CollectFilteredUniquesProcessor processor = new CollectFilteredUniquesProcessor(result.getPrefixMatcher());
    FileBasedIndex.getInstance().processAllKeys(PhpFunctionNameIndex.KEY, processor, project);
    final PhpNamespace namespace = PhpPsiUtil.getParentByCondition(parameters.getPosition(), PhpNamespace.INSTANCEOF);
    // Yields the meta namespace without its trailing backslash for the namespace comparison.
    String metaNamespace = StringUtil.trimEnd("\\PHPSTORM_META\\", '\\');
    boolean insideMetaNamespace = namespace != null && PhpLangUtil.equalsNamespaceNames(namespace.getFQN(), metaNamespace);
    for (String functionName : result.getPrefixMatcher().sortMatching(processor.getResults())) {
      if (namespaceName != null) {
        // The function name is appended directly to namespaceName with no separator added.
        List<PhpLookupElement> functions = ContainerUtil.map(phpIndex.getFunctionsByFQN(namespaceName + functionName),
                                                             f -> PhpVariantsUtil.getLookupItem((Function)f, null));
        result.addAllElements(functions);
        // The whole batch for one name is counted at once, so the limit can be overshot by the
        // functions of the last name.
        limit -= functions.size();
      }
      else if (!filterSpecialReferences || !PhpReferenceInsertHandler.SPECIAL_REFERENCES.contains(functionName)) {
        // Functions declared in the meta namespace are offered only when completing inside that
        // namespace.
        List<PhpLookupElement> functions = phpIndex.getFunctionsByName(functionName)
                                                   .stream()
                                                   .filter(e -> insideMetaNamespace
                                                                || !PhpLangUtil.equalsClassNames(e.getNamespaceName(), "\\PHPSTORM_META\\"))
                                                   .map(function -> PhpVariantsUtil.getLookupItem(function, null))
                                                   .collect(Collectors.toList());
        result.addAllElements(functions);
        limit -= functions.size();
      }

      // Checked per name, not per element, unlike the constant loop, which stops in the middle of
      // a name.
      if (limit <= 0) {
        handleOverflow(result.getResult());
        break;
      }
    }
    // On a repeated completion invocation, static methods of every indexed class are added too.
    if (parameters.getInvocationCount() > 1) { // double stroke completion
      addAllClassesStaticMembers(result, parameters, phpIndex, false);
    }
  }

  private static void addConstantVariants(@NotNull Project project,
                                          @Nullable String namespaceName,
                                          @NotNull CompletionResultSetWrapper result,
                                          CompletionParameters parameters, boolean filterSpecialReferences) {
    final PhpIndex phpIndex = PhpIndex.getInstance(project);
    int limit = PhpCompletionUtil.getLimit();

    final CollectFilteredUniquesProcessor processor = new CollectFilteredUniquesProcessor(result.getPrefixMatcher());
    FileBasedIndex.getInstance().processAllKeys(PhpConstantNameIndex.KEY, processor, project);
    final List<String> resultWithKeywordsFirst = ContainerUtil.sorted(processor.getResults(), POSSIBLE_KEYWORD_COMPARATOR);
    for (String constantName : result.getPrefixMatcher().sortMatching(resultWithKeywordsFirst)) {
      if (namespaceName != null) {
        for (LookupElement element : PhpVariantsUtil.getLookupItems(phpIndex.getConstantsByFQN(namespaceName + constantName), true, null)) {
          result.addElement(element);

          // Checked after every element, so exactly limit constants are added before stopping.
          if (--limit <= 0) {
            handleOverflow(result.getResult());
            return;
          }
        }
      }
      else if (!filterSpecialReferences || !PhpReferenceInsertHandler.SPECIAL_REFERENCES.contains(constantName)) {
        for (LookupElement element : PhpVariantsUtil.getLookupItems(phpIndex.getConstantsByName(constantName), true, null)) {
          result.addElement(element);

          if (--limit <= 0) {
            handleOverflow(result.getResult());
            return;
          }
        }
      }
    }

    // On a repeated invocation, static constants of every class and interface are added as well.
    if (parameters.getInvocationCount() > 1) { // double stroke completion
      addAllClassesStaticMembers(result, parameters, phpIndex, true);
    }
  }

  private static void addAllClassesStaticMembers(@NotNull CompletionResultSetWrapper result,
                                                 CompletionParameters parameters,
                                                 PhpIndex phpIndex,
                                                 boolean fields) {
    final UsageContext usageContext = getContext(parameters);
    for (String classFqn : phpIndex.getAllClassFqns(null)) {
      for (PhpClass aClass : phpIndex.getClassesByFQN(classFqn)) {
        // Only own members are taken. Every class is visited anyway, so inherited members are not
        // offered again through subclasses.
        final Collection<? extends PhpClassMember> members = Arrays.asList(fields ? aClass.getOwnFields() : aClass.getOwnMethods());

        for (PhpClassMember classMember : members) {
          if (accessibleStaticMember(usageContext, classMember, members)) {
            result.addElement(new PhpClassStaticMemberLookupElement(classMember));
          }
        }
      }
    }
    
    // Interfaces are scanned only for fields, which reach the result only when they are constants.
    if (fields) {
      for (String fqn : phpIndex.getAllInterfacesFqns(null)) {
        for (PhpClass anInterface : phpIndex.getInterfacesByFQN(fqn)) {
          Collection<Field> ownFields = Arrays.asList(anInterface.getOwnFields());
          for (Field field : ownFields) {
            if (accessibleStaticMember(usageContext, field, ownFields)) {
              result.addElement(new PhpClassStaticMemberLookupElement(field));
            }
          }
        }
      }
    }
  }

  public static boolean accessibleStaticMember(UsageContext usageContext,
                                               PhpClassMember classMember,
                                               Collection<? extends PhpNamedElement> allElements) {
    // Fields must also be constants. Methods only need to be static before the usage-context
    // check.
    return classMember.getModifier().isStatic() &&
           (!(classMember instanceof Field) || ((Field)classMember).isConstant()) &&
           PhpVariantsUtil.shouldAdd(classMember, usageContext, allElements, false);
  }

  @Nullable
  private static String getNamespaceNameForGroupUse(@NotNull PsiElement position) {
    final PhpUseList useList = PhpUseImpl.getUseList(position);

    if (useList != null) {
      final PhpNamespaceReference namespaceReference = useList.getNamespaceReference();
      if (namespaceReference != null) {
        return PhpLangUtil.toFQN(namespaceReference.getFullName());
      }
    }

    return null;
  }

  static boolean isForeachKeyOrValue(@NotNull PsiElement position) {
    // Finds the nearest ancestor whose parent is a foreach, stopping at a foreach itself. The cast
    // below relies on that parent being a ForeachStatement.
    final PsiElement parent = PhpPsiUtil.getParentByCondition(position, true, CHILD_OF_FOREACH, ForeachStatement.INSTANCEOF);
    if (parent != null && isInsideParentheses(parent)) {
      final PsiElement array = ((ForeachStatement)parent.getParent()).getArray();

      // True only when the position is not inside the iterated array expression, meaning it sits
      // in the key or value part.
      return null == PhpPsiUtil.getParentByCondition(position, true, given -> given == array, ForeachStatement.INSTANCEOF);
    }

    return false;
  }

  static boolean isInsideParentheses(PsiElement parent) {
    // Looks back to the nearest parenthesis token. Only an opening one means the element lies
    // between the foreach parentheses; after the closing one the nearest match is ')'.
    final PsiElement sibling = PhpPsiUtil.findPrevSiblingOfAnyType(parent, PhpTokenTypes.chLPAREN, PhpTokenTypes.chRPAREN);
    return PhpPsiUtil.isOfType(sibling, PhpTokenTypes.chLPAREN);
  }

  /**
   * Climbs from an identifier token to its constant reference and then to the enclosing isset or
   * unset, if any.
   */
  static boolean isIssetOrUnset(PsiElement position) {
    if (PhpPsiUtil.isOfType(position, PhpTokenTypes.IDENTIFIER)) {
      position = position.getParent();
    }

    if (position instanceof ConstantReference) {
      position = position.getParent();
    }

    return position instanceof PhpIsset || position instanceof PhpUnset;
  }

  static boolean isClosureUse(@NotNull PsiElement position) {
    final PhpUseList useList = PhpUseImpl.getUseList(position);
    // The use list counts as a closure use only when a Function encloses it before any Statement
    // does.
    return PhpPsiUtil.getParentByCondition(useList, true, Function.INSTANCEOF, Statement.INSTANCEOF) != null;
  }

  private static void visitScopeHolderBranches(PsiElement position, @NotNull Processor<PsiElement> processor) {
    final PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(position);
    // A single-element array lets the anonymous visitor update the shared count.
    final int[] count = new int[1];

    if (scopeHolder != null) {
      // The branch is the ancestor of position that sits two levels below the scope holder.
      final PsiElement parent =
        PhpPsiUtil.getParentByCondition(position, given -> given.getParent() != null && given.getParent().getParent() == scopeHolder);

      if (parent != null) {
        final Iterator<PsiElement> iterator = new PhpRadialSiblingIterator(parent);

        // At most 500 elements are visited across all branches. Reaching the cap stops the current
        // walk and ends this loop.
        while (iterator.hasNext() && count[0] < 500) {
          iterator.next().accept(new PsiRecursiveElementWalkingVisitor() {
            @Override
            public void visitElement(@NotNull PsiElement element) {
              count[0]++;

              // A false result from the processor skips that element's children, while walking
              // continues with its siblings.
              if (processor.process(element)) {
                if (count[0] >= 500) {
                  stopWalking();
                }
                else {
                  super.visitElement(element);
                }
              }
            }
          });
        }
      }
    }
  }

  /**
   * Reports whether the argument already appears as a condition of the enclosing match arms or
   * switch cases.
   */
  private static boolean isAlreadyCovered(@NotNull PsiElement element, @NotNull PhpExpectedFunctionArgument argument) {
    final PsiElement parent = element.getParent();
    if (parent instanceof PhpMatchExpression) {
      return ContainerUtil.exists(PhpMatchExpressionImpl.getAllConditions((PhpMatchExpression)parent), argument::matches);
    }
    if (parent instanceof PhpSwitch) {
      // nonNull drops cases without a condition before matching.
      return StreamEx.of(((PhpSwitch)parent).getAllCases())
                           .map(ControlStatement::getCondition)
                           .nonNull()
                           .anyMatch(argument::matches);
    }

    return false;
  }

  @NotNull
  public static UsageContext getContext(@NotNull CompletionParameters parameters) {
    PhpClass phpClass = PhpPsiUtil.getParentByCondition(parameters.getPosition(), PhpClass.INSTANCEOF);
    // The context starts in the static state, so accessibility is judged as for static access.
    UsageContext usageContext = new UsageContext(PhpModifier.State.STATIC);
    fillContextByPosition(usageContext, parameters.getPosition(), phpClass);
    return usageContext;
  }

  public static void addExpectedValues(@NotNull CompletionResultSet result,
                                       PsiElement parentElement,
                                       Stream<PhpExpectedFunctionArgument> arguments) {
    // Lookups that create returns as null are dropped. Duplicates by lookup string are removed,
    // keeping the first.
    StreamEx.of(arguments)
            .filter(argument -> PhpExpectedFunctionArgumentLookupElement.accept(argument, parentElement))
            .map(argument -> PhpExpectedFunctionArgumentLookupElement.create(parentElement.getProject(), parentElement, argument))
            .nonNull()
            .distinct(LookupElement::getLookupString)
            .forEach(result::addElement);
  }

  @NotNull
  static String getCompletionActionShortcut() {
    String keyStroke = KeymapUtil.getFirstKeyboardShortcutText("CodeCompletion");

    return keyStroke;
  }
}
