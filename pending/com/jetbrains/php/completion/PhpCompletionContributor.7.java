package com.jetbrains.php.completion;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.completion.insert.PhpClassConstructorInsertHandler;
import com.jetbrains.php.completion.insert.PhpClassStaticInsertHandler;
import com.jetbrains.php.completion.insert.PhpDocVariableInsertHandler;
import com.jetbrains.php.completion.insert.PhpNamespaceInsertHandler;
import com.jetbrains.php.completion.insert.PhpVariableInsertHandler;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.inspections.attributes.PhpClassCantBeUsedAsAttributeInspection;
import com.jetbrains.php.lang.inspections.attributes.PhpInapplicableAttributeTargetDeclarationInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ExtendsList;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.ImplementsList;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpClassIndex;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.phpunit.PhpUnitUtil;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCompletionContributor extends CompletionContributor implements DumbAware {
  private static final Collection<String> possibleInlineDocTags;

  private static class PhpDocCompletionProvider extends CompletionProvider<CompletionParameters> {

    private static final Collection<String> DEPRECATED_DOC_TAGS =
      ContainerUtil.set(new String[]{"@expectedException",
                   "@expectedExceptionMessage",
                   "@expectedExceptionCode",
                   "@expectedExceptionMessageRegExp"});

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();
      final PsiElement parent = position.getParent();

      final PhpDocComment docComment = PhpPsiUtil.getParentByCondition(position, PhpDocComment.INSTANCEOF);
      final PhpDocTag docTag = PhpPsiUtil.getParentByCondition(position, PhpDocTag.INSTANCEOF);
      if (docComment == null) {
        return;
      }
      // The element after the doc comment is the one it documents; a group statement is unwrapped
      // to its first child so that a block-wrapped declaration is still found.
      PhpPsiElement next = docComment.getNextPsiSibling();
      if (next instanceof GroupStatement) {
        next = next.getFirstPsiChild();
      }

      // The caret sits right under the comment or a tag only while a tag name is being typed; that
      // case goes to the else branch, and every other case is completion inside a tag's value.
      if (!(parent instanceof PhpDocComment) && !(parent instanceof PhpDocTag)) {

        if (parent instanceof PhpDocVariable || isSuitableForPhpDocVariable(position)) {
          result = patchResultIfNeeded(result);
          if (next instanceof Function) {
            final Parameter[] params = ((Function)next).getParameters();
            for (Parameter p : params) {
              // Only parameters that have no doc tag yet are offered, so an existing @param entry
              // is never suggested twice.
              if (p.getDocTag() == null) {
                final PhpLookupElement item = PhpVariantsUtil.getLookupItem(p, null);
                item.handler = PhpDocVariableInsertHandler.getInstance();
                result.addElement(item);
              }
            }
          }
          else if (next != null) {
            final Collection<LookupElement> elements = new SmartList<>();

            next.accept(new PhpElementVisitor() {
              int visited = 0;

              @Override
              public void visitElement(final @NotNull PsiElement element) {
                // Every element counts toward the limit, including leaves and tokens, not just PHP
                // elements.
                ++visited;

                // Only variable tokens whose parent is a named element become suggestions; bare
                // tokens with no declaration behind them are skipped.
                if (PhpPsiUtil.isOfType(element, PhpTokenTypes.VARIABLE)) {
                  final PsiElement parent = element.getParent();
                  if (parent instanceof PhpNamedElement) {
                    final PhpLookupElement lookupElement = PhpVariantsUtil.getLookupItem((PhpNamedElement)parent, null);
                    lookupElement.handler = PhpVariableInsertHandler.getInstance();
                    elements.add(lookupElement);
                  }
                }
              }

              @Override
              public void visitPhpElement(final PhpPsiElement element) {
                // bounded walk: stop after 100 visited elements or 10 collected variables
                if (visited < 100 && elements.size() < 10 && !(element instanceof GroupStatement)) {
                  // The limits are checked before each descent, not per child, so one
                  // acceptChildren call can push the counts slightly past 100 and 10. Nested group
                  // statements are never entered, which keeps inner block variables out.
                  element.acceptChildren(this);
                }
              }
            });
            result.addAllElements(elements);
          }
        }
        else if (!PhpUnitUtil.isPhpUnitTag(docTag) && afterPhpDocRefAndStaticModifier(position, parent)) {
          result.addAllElements(collectMembersOfClassByDocRef(parameters, result, position, parent, true));
        }
        else if (docTag != null && !PhpUnitUtil.isPhpUnitTag(docTag)) {
          addClassesAndFunctions(parameters, context, result);

          // Only @see also accepts constants, on top of classes and functions.
          if ("@see".equals(docTag.getName())) {
            final CompletionResultSetWrapper wrappedResult = PhpCompletionSorting.wrapResult(parameters, context, result);
            addConstantVariants(position.getProject(), getNamespace(position.getPrevSibling(), parent),
                                wrappedResult, parameters, false);
          }
        }
      }
      else {
        addDocTagLookupElements(result, parent, docComment, next, position, parameters.getOriginalPosition());
      }
    }

    private static void addDocTagLookupElements(@NotNull CompletionResultSet result,
                                                PsiElement parent,
                                                PhpDocComment docComment,
                                                PhpPsiElement next,
                                                PsiElement position,
                                                @Nullable PsiElement originalPosition) {
      Collection<String> applicableTags = getApplicableDocTags(next, originalPosition);
      final PhpDocTag docTag = PhpPsiUtil.getParentByCondition(position, PhpDocTag.INSTANCEOF);

      // An inline tag is recognised by a "{" token just before it, with whitespace ignored.
      final boolean startOfInlineDocTag = docTag != null && PhpPsiUtil
        .isOfType(PhpPsiUtil.getPrevSiblingIgnoreWhitespace(docTag, true), PhpDocTokenTypes.DOC_LBRACE);

      final boolean at = parent instanceof PhpDocTag;
      for (String applicableTag : applicableTags) {
        // Inside "{@...}" only tags that are valid inline are offered.
        if (startOfInlineDocTag && !possibleInlineDocTags.contains(applicableTag)) {
          continue;
        }
        result.addElement(createDocTagLookup(at, applicableTag));
      }

      // Missing @param entries are added only if the tag is not inline, or if @param itself is
      // allowed inline.
      if (next instanceof Function && (!startOfInlineDocTag || possibleInlineDocTags.contains("@param"))) {
        addMissingParamDocTagElements(result, docComment, (Function)next, at);
      }
    }

  }

  private static class PhpClassRefCompletionProvider extends CompletionProvider<CompletionParameters> {
    private static boolean shouldAddElement(@NotNull PsiElement position, @NotNull ClassUsageContext context, @Nullable PhpClass aClass) {
      if (aClass == null) {
        return false;
      }
      PhpClass current = PhpPsiUtil.getParentByCondition(position, PhpClass.INSTANCEOF);

      if (context.isInAttribute()) {
        // In an attribute, only classes that declare themselves as attributes qualify.
        final List<PhpAttribute> rootAttributes = PhpClassCantBeUsedAsAttributeInspection.rootAttributes(aClass).collect(Collectors.toList());
        if (rootAttributes.isEmpty()) return false;

        final PsiElement attributeList = PhpPsiUtil.getParentByCondition(position, PhpAttributesList.class::isInstance);
        //noinspection DataFlowIssue
        return attributeList == null ||
               PhpInapplicableAttributeTargetDeclarationInspection.getInapplicableDeclarationName(attributeList.getParent(), rootAttributes) == null;
      }
      else if (context.isInInstanceof()) {
        return PhpCompletionContributor.shouldAddClass(aClass, context, current) || shouldAddInterface(aClass, context, position) ||
               shouldAddEnum(aClass, context);
      }
      else if (context.isInExtends()) {
        // An interface may extend only interfaces here. For a class, final classes are excluded
        // first, because they can never be extended.
        if (current != null && current.isInterface()) {
          return shouldAddInterface(aClass, context, position) || PhpCompletionContributor.shouldAddClass(aClass, context, current);
        }
        return
          !aClass.isFinal() && (PhpCompletionContributor.shouldAddClass(aClass, context, current) || shouldAddInterface(aClass, context,
                                                                                                                                    position));
      }
      else if (context.isInImplements()) {
        return shouldAddInterface(aClass, context, position) || PhpCompletionContributor.shouldAddClass(aClass, context, current);
      }
      else if (context.isInNew()) {
        final Method constructor = aClass.getConstructor();
        // A class is offered after "new" only if it has no constructor or its constructor is
        // accessible from the enclosing class.
        return (constructor == null || PhpAnnotatorVisitor.constructorAccessibleInContext(constructor, current))
               && PhpCompletionContributor.shouldAddClass(aClass, context, current);
      }
      else if (context.isInClassUse()) {
        // A use statement inside a class body takes traits only.
        return aClass.isTrait();
      }

      // In the general case traits are offered too, except in type declarations, where a trait
      // cannot be used as a type.
      return PhpCompletionContributor.shouldAddClass(aClass, context, current) || shouldAddInterface(aClass, context, position) ||
             shouldAddEnum(aClass, context) || (!context.isInTypeDeclaration() && aClass.isTrait());
    }

    @NotNull
    private static PhpLookupElement createLookupElement(@NotNull ClassUsageContext context,
                                                        @NotNull PhpUse use) {
      final PhpLookupElement lookupElement = new PhpLookupElement(use);
      // Use entries that resolve to a class get the class-context insert handler; all others are
      // treated as namespace imports.
      if (PhpUseImpl.resolvesToClass(use)) {
        lookupElement.handler = PhpVariantsUtil.getInsertHandlerForClassContext(context);
      }
      else {
        lookupElement.handler = PhpNamespaceInsertHandler.getInstance();
      }
      return lookupElement;
    }

    @Nullable
    private static PhpClass getClass(@Nullable PhpUse phpUse) {
      if (phpUse != null) {
        final PhpReference reference = phpUse.getTargetReference();
        // If several global resolve results exist, any PhpClass among them may be returned, not
        // necessarily the first.
        return reference != null
               ? (PhpClass)reference.resolveGlobal(false).stream().filter(PhpClass.class::isInstance).findAny().orElse(null)
               : null;
      }
      return null;
    }

    private static boolean shouldAddInterface(@NotNull PhpClass anInterface,
                                              @NotNull ClassUsageContext context,
                                              @NotNull PsiElement position) {
      if (!anInterface.isInterface()) {
        return false;
      }
      if (context.isInImplements()) {
        // This expects the caret's parent to be the implements list and its grandparent the class
        // declaration; the cast fails on any other layout.
        PhpClass aClass = (PhpClass)position.getParent().getParent();
        if (containsReferenceToInterface(aClass.getImplementsList().getReferenceElements(), anInterface)) {
          return false;
        }
      }
      else if (context.isInExtends()) {
        PhpClass extendingInterface = (PhpClass)position.getParent().getParent();
        // An interface is never offered as its own parent, nor when it is already in the extends
        // list.
        if (PhpLangUtil.equalsClassNames(extendingInterface.getFQN(), anInterface.getFQN()) ||
            containsReferenceToInterface(extendingInterface.getExtendsList().getReferenceElements(), anInterface)) {
          return false;
        }
      }
      // "\iterable" is dropped in extends, implements, static and use contexts; everywhere else it
      // may appear, for example in type hints.
      if (!isNotIterable(anInterface) &&
          (context.isInExtends() || context.isStatic() || context.isInImplements() ||
           position.getParent() instanceof PhpUse)) {
        return false;
      }
      return true;
    }

    private static boolean containsReferenceToInterface(@NotNull Collection<ClassReference> classReferences,
                                                        @NotNull PhpClass anInterface) {
      String interfaceFQN = anInterface.getFQN();
      return ContainerUtil.exists(classReferences, reference -> PhpLangUtil.equalsClassNames(reference.getFQN(), interfaceFQN));
    }

    private static void addLookupElement(@NotNull PhpClass aClass, @NotNull ClassUsageContext context, @NotNull PsiElement position,
                                         @NotNull CompletionResultSetWrapper result) {
      PhpLookupElement lookupElement = PhpVariantsUtil.getLookupItemForClass(aClass, context);
      if (lookupElement == null) {
        return;
      }
      // A class of the wrong kind in extends or implements is still listed but marked not
      // applicable rather than removed.
      if (!canBeReferencedAsSuperClass(aClass, position)) {
        lookupElement.setNotApplicable();
      }
      result.addElement(lookupElement);
    }

    private static boolean canBeReferencedAsSuperClass(@NotNull PhpClass aClass, @NotNull PsiElement position) {
      PsiElement parent = position.getParent();
      if (parent instanceof ImplementsList) {
        return aClass.isInterface();
      }
      if (parent instanceof ExtendsList) {
        PsiElement classDeclaration = parent.getParent();
        if (classDeclaration instanceof PhpClass) {
          // An interface may extend only interfaces, and a class only non-interfaces.
          return ((PhpClass)classDeclaration).isInterface() == aClass.isInterface();
        }
      }
      return true;
    }

    private static boolean isNotIterable(@NotNull PhpClass anInterface) {
      return !PhpLangUtil.equalsClassNames(anInterface.getFQN(), "\\iterable");
    }

    private static LookupElement getBindingKeyword(@NotNull String keyword,
                                                   @NotNull ClassUsageContext context,
                                                   @NotNull Project project, @Nullable @NlsSafe String fqn) {
      PhpType type = new PhpType().add(fqn);
      // After "new" the keyword gets the constructor handler; in all other contexts it gets the
      // static-access handler.
      final InsertHandler handler = context.isInNew() ? PhpClassConstructorInsertHandler.getInstance() : PhpClassStaticInsertHandler.getInstance();
      final PhpLookupElement element = new PhpLookupElement(keyword, PhpClassIndex.KEY, PhpIcons.STATIC_CLASS, type, project, handler);
      element.bold = true;
      return element;
    }

  }
}
