/*
 * Moves a chosen set of PHP class members from one class to another as an undoable refactoring.
 * findUsages collects references to each member, and preprocessUsages checks conflicts and file
 * writability while recording every touched file in affectedFiles. performMainRefactoring then
 * rewrites each usage and moves the members with public access. Finally it optimizes imports in
 * the recorded files. Each rewritten usage gets a name for the target class from
 * importClassAndGetName, which returns "self", reuses an existing alias, or adds a use import.
 */
package com.jetbrains.php.refactoring.move.member;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewBundle;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpTargetElementEvaluator;
import com.jetbrains.php.lang.PhpCallbackReferenceBase;
import com.jetbrains.php.lang.PhpDocRefReferenceContributor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;
import com.jetbrains.php.lang.intentions.PhpReplaceWithAliasIntention;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpGroupUseElement;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.refactoring.PhpAliasImporter;
import com.jetbrains.php.refactoring.PhpBaseRefactoringProcessor;
import com.jetbrains.php.refactoring.PhpMoveClassMemberBase;
import com.jetbrains.php.refactoring.move.statistics.PhpMoveRefactoringUsageCollector;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMoveMemberProcessor extends PhpBaseRefactoringProcessor {

  @NotNull protected final Collection<PhpClassMember> mySelectedMembers;
  @NotNull protected PhpClass myFromClass;
  @NotNull protected PhpClass myTargetClass;
  /**
   * Filled by preprocessUsages and read by performMainRefactoring, so the preprocessing pass must
   * run first or import optimization sees only an empty set.
   */
  @NotNull protected Set<PsiFile> affectedFiles;


  /**
   * Only stores its arguments; the member collection is kept as passed and affectedFiles starts
   * empty.
   */
  protected PhpMoveMemberProcessor(@NotNull Project project,
                                   @NotNull PhpClass fromClazz,
                                   @NotNull PhpClass targetClazz,
                                   @NotNull Collection<PhpClassMember> selectedMemberInfos) {
    super(project);

    myFromClass = fromClazz;
    myTargetClass = targetClazz;
    mySelectedMembers = selectedMemberInfos;
    affectedFiles = new THashSet<>();
  }

  /**
   * Gathers conflicts, records affected files and aborts early if any of them cannot be made
   * writable. Only after that does it check internal method references, then lets showConflicts
   * decide whether to proceed.
   */
  @Override
  protected boolean preprocessUsages(@NotNull Ref<UsageInfo[]> ref) {
    UsageInfo[] usages = ref.get();


    PhpMoveMemberConflicts conflicts = new PhpMoveMemberConflicts(mySelectedMembers, myFromClass, myTargetClass);
    conflicts.checkAlreadyDefinedMembers(myTargetClass);
    conflicts.checkFinalMethods(myTargetClass);
    conflicts.checkUsagesForConflicts(usages);


    // Besides every usage file, both the source and target class files are added, since members
    // are removed from one and inserted into the other.
    for (UsageInfo usageInfo : usages) {
      affectedFiles.add(usageInfo.getFile());
    }
    affectedFiles.add(myFromClass.getContainingFile());
    affectedFiles.add(myTargetClass.getContainingFile());

    // A false result here stops the refactoring before any conflict dialog is shown.
    if (!CommonRefactoringUtil.checkReadOnlyStatusRecursively(myProject, affectedFiles, true)) {
      return false;
    }


    for (PhpClassMember member : mySelectedMembers) {
      if (member instanceof Method) {
        //Internal references may be in two classes returns usages in internal references
        conflicts.checkInternalReferences((Method)member);
      }
    }

    return showConflicts(conflicts.getConflicts(), usages);
  }

  /**
   * The preview lists the selected members themselves as the processed elements, with header and
   * reference-count texts taken from message bundles.
   */
  @Override
  protected @NotNull UsageViewDescriptor createUsageViewDescriptor(UsageInfo @NotNull [] usages) {
    return new UsageViewDescriptor() {
      @Override
      public PsiElement @NotNull [] getElements() {
        PsiElement[] elements = PsiUtilCore.toPsiElementArray(mySelectedMembers);
        return elements;
      }

      @Override
      public String getProcessedElementsHeader() {
        return PhpBundle.message("refactoring.move.members.preview.header");
      }

      @Override
      public @NotNull String getCodeReferencesText(int usagesCount, int filesCount) {
        String s = PhpBundle.message("refactoring.make.method.static.references.to.be.changed",
                                     UsageViewBundle.getReferencesString(usagesCount, filesCount));
        return s;
      }

    };
  }

  /**
   * Keeps only member references, PHPDoc element references and callback references from the full
   * search; every other reference kind found by ReferencesSearch is dropped.
   */
  public static Collection<PsiReference> findReferences(PsiElement element) {
    Collection<PsiReference> references = ReferencesSearch.search(element).findAll();
    Collection<PsiReference> referenceCollection = new ArrayList<>(references.size());
    for (PsiReference reference : references) {
      if (reference instanceof MemberReference || reference instanceof PhpDocRefReferenceContributor.PhpDocElementReference ||
          reference instanceof PhpCallbackReferenceBase) {
        referenceCollection.add(reference);
      }
    }

    return referenceCollection;
  }

  @Override
  protected UsageInfo @NotNull [] findUsages() {
    return findUsages(mySelectedMembers);
  }

  /**
   * Produces one UsageInfo per kept reference of each member, in member order. An empty member
   * collection yields an empty array.
   */
  public static UsageInfo @NotNull [] findUsages(Collection<PhpClassMember> members) {
    List<UsageInfo> result = new ArrayList<>();

    for (PhpClassMember it : members) {
      for (PsiReference reference : findReferences(it)) {
        PsiElement element = reference.getElement();
        result.add(new UsageInfo(element));
      }
    }

    UsageInfo[] infos = result.toArray(UsageInfo.EMPTY_ARRAY);
    return infos;
  }

  /**
   * Returns the nearest enclosing PhpClass, or null when the element lies outside any class.
   */
  public static PhpClass getClass(PsiElement element) {
    return PhpPsiUtil.getParentByCondition(element, PhpClass.INSTANCEOF);
  }

  /**
   * For method references that sit inside a trait use rule, the whole rule is removed from its
   * enclosing use list, since the rule names a method that leaves the trait. The cast assumes
   * every usage element is a PhpPsiElement.
   */
  private static void processTraitMembers(UsageInfo[] usages) {
    for (UsageInfo usage : usages) {
      PhpPsiElement element = (PhpPsiElement)usage.getElement();
      if (element instanceof MethodReference) {
        PhpNamedElement namedElement = PhpPsiUtil.getParentByCondition(element, false, PhpNamedElement.INSTANCEOF);

        if (namedElement instanceof PhpTraitUseRule) {
          PhpTraitUseRule rule = (PhpTraitUseRule)namedElement;
          PhpUseList traitUseList = PhpPsiUtil.getParentByCondition(namedElement, false, PhpUseList.INSTANCEOF);
          if (traitUseList != null) {
            traitUseList.getNode().removeChild(rule.getNode());
          }
        }
      }
    }
  }


  @Override
  protected void performMainRefactoring(UsageInfo @NotNull [] usages) {
    // A copy of the selected members is passed, so the move works on its own list.
    performRefactoring(myProject, usages, new ArrayList<>(mySelectedMembers), myTargetClass, myFromClass);
    optimizeImports(affectedFiles);

    PhpMoveRefactoringUsageCollector.triggerMoveRefactoringFinished(myProject, "move.static.members");
  }

  /**
   * Convenience overload that always asks the mover to remove the members from the source class.
   */
  public static @NotNull Collection<PsiElement> performRefactoring(Project project,
                                                                   UsageInfo @NotNull [] usages,
                                                                   List<PhpClassMember> members,
                                                                   PhpClass targetClass,
                                                                   PhpClass fromClass) {
    return performRefactoring(project, usages, members, targetClass, fromClass, true);
  }

  public static @NotNull Collection<PsiElement> performRefactoring(Project project,
                                                                   UsageInfo @NotNull [] usages,
                                                                   List<PhpClassMember> members,
                                                                   PhpClass targetClass,
                                                                   PhpClass fromClass,
                                                                   boolean shouldRemoveMethods) {

    // Usages are rewritten before the move because targetCanBeReferencedAsSelf tests whether a
    // usage lies inside one of the members. That test holds only while the usage still sits in the
    // original member elements.
    processUsages(project, usages, fromClass, members, targetClass);
    PhpMoveClassMemberBase instance = PhpMoveClassMemberBase.getInstance(targetClass, false);
    List<PsiElement> list = instance.move(members, PhpModifier.Access.PUBLIC, shouldRemoveMethods);
    return list;
  }

  /**
   * Rewrites each usage to address the target class by the name importClassAndGetName returns;
   * that call may add or retarget a use statement as a side effect. Trait-rule cleanup runs after
   * all usages are handled.
   */
  private static void processUsages(Project project, UsageInfo @NotNull [] usages, PhpClass fromClass, List<PhpClassMember> members,
                                    PhpClass targetClass) {
    for (UsageInfo usage : usages) {
      PhpPsiElement usageElement = (PhpPsiElement)usage.getElement();
      if (usageElement != null) {
        String name = importClassAndGetName(usageElement, members, targetClass.getFQN());


        if (usageElement instanceof PhpDocRef) {
          replaceDocReference((PhpDocRef)usageElement, name);
        }
        else if (usageElement instanceof MemberReference) {
          // firstChild is the qualifier, such as an object expression or class name, and sibling
          // is the next non-whitespace token, expected to be "->" or "::".
          PsiElement firstChild = usageElement.getFirstChild();
          PsiElement sibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(firstChild, true);

          if (sibling != null) {
            // When the qualifier is a parenthesized new expression, for example (new
            // Foo())->bar(), the qualifier text is about to be replaced by a class name. A
            // standalone "new Foo();" is therefore inserted just before the enclosing statement so
            // the instantiation still happens.
            if (firstChild instanceof ParenthesizedExpression) {
              PhpPsiElement arg = ((ParenthesizedExpression)firstChild).getArgument();

              if (arg instanceof NewExpression) {
                ClassReference classReference = ((NewExpression)arg).getClassReference();
                assert classReference != null;
                Statement newClassStatement = PhpPsiElementFactory.createStatement(project, "new " + classReference.getName() + "();");

                PsiElement temp = PhpPsiUtil.getParentByCondition(usageElement, true, Statement.INSTANCEOF);
                if (temp != null) {
                  PsiElement prevStatement = temp.getPrevSibling();
                  temp.getParent().addAfter(newClassStatement, prevStatement);
                }
              }
            }


            // Example: for "$obj->foo($x)", the prefix length is the end of "->" minus the start
            // of "$obj", which is 6. restText is "foo($x)" and the prefix "$obj->" becomes
            // "Target->", then "Target::". The result "Target::foo($x)" is parsed behind "<?php "
            // into a MemberReference that replaces the usage.
            if (PhpPsiUtil.isOfType(sibling, PhpTokenTypes.ARROW) || PhpPsiUtil.isOfType(sibling, PhpTokenTypes.SCOPE_RESOLUTION)) {
              String elementText = usageElement.getText();
              // Offsets are made relative to firstChild, which starts at the usage element's own
              // start, so they index directly into elementText.
              String restText = elementText.substring(sibling.getTextRange().getEndOffset() - firstChild.getTextRange().getStartOffset());
              String newReferenceText = elementText
                .substring(0, sibling.getTextRange().getEndOffset() - firstChild.getTextRange().getStartOffset())
                .replace(firstChild.getText(), name);
              if (PhpPsiUtil.isOfType(sibling, PhpTokenTypes.ARROW)) {
                newReferenceText = newReferenceText.replaceFirst("->", "::");
              }
              usageElement.replace(PhpPsiElementFactory
                                     .createFirstFromText(project, MemberReference.class, "<?php " + newReferenceText + restText));
            }
          }
        }
      }
    }
    // Trait use rules are cleaned up only when the members come from a trait.
    if (fromClass.isTrait()) {
      processTraitMembers(usages);
    }
  }

  /**
   * Adds use operator and calculates correct reference for the target class/trait/interface
   */
  public static @NotNull String importClassAndGetName(PhpPsiElement usageElement,
                                                      List<PhpClassMember> members,
                                                      @NotNull @NlsSafe String targetClassFQN) {
    // "self" wins over any import, so no use statement is added for usages that will end up inside
    // the target class.
    if (targetCanBeReferencedAsSelf(usageElement, members, targetClassFQN)) {
      return "self";
    }

    if (usageElement instanceof MemberReference) {
      String importedClassName = importTargetClassInsteadOfOwnAndGetName((MemberReference)usageElement, targetClassFQN);
      if (importedClassName != null) {
        return importedClassName;
      }
    }

    // Falls through to a plain class import for doc and callback references, and for member
    // references whose alias cannot be reused.
    return addImportStatementAndGetName(usageElement, PhpGroupUseElement.PhpUseKeyword.CLASS, targetClassFQN);
  }

  /**
   * True in two cases. One is when the usage already lies in a class whose FQN equals the
   * target's. The other is when a member reference inside one of the moved methods is qualified
   * with "self", compared case-insensitively, because that method will live in the target class.
   */
  public static boolean targetCanBeReferencedAsSelf(PhpPsiElement usageElement,
                                                    List<PhpClassMember> members,
                                                    @NotNull @NlsSafe String targetClassFQN) {
    PhpClass containingClass = getClass(usageElement);
    if (containingClass != null) {
      boolean canBeReferencedAsSelf = PhpLangUtil.equalsClassNames(containingClass.getFQN(), targetClassFQN);
      if (canBeReferencedAsSelf) {
        return true;
      }
    }

    if (usageElement instanceof MemberReference) {
      Method containingMethod = PhpPsiUtil.getParentByCondition(usageElement, Method.INSTANCEOF);
      // Holds only for usages inside a moved method; a usage inside a moved field, or in a method
      // outside the selection, never takes this branch.
      if (containingClass != null && members.contains(containingMethod)) {
        if ("self".equalsIgnoreCase(((MemberReference)usageElement).getClassReference().getName())) {
          return true;
        }
      }
    }
    return false;
  }


  /**
   * Rewrites only doc references of the form Identifier::member, where a DOC_IDENTIFIER is
   * followed by DOC_STATIC. References without a following token, or of any other shape, are left
   * unchanged.
   */
  public static void replaceDocReference(@NotNull PhpDocRef usageElement, @NotNull String className) {
    PsiElement firstChild = usageElement.getFirstChild();
    PsiElement sibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(firstChild, true);

    if (sibling == null) {
      return;
    }

    if (PhpPsiUtil.isOfType(firstChild, PhpDocTokenTypes.DOC_IDENTIFIER) && PhpPsiUtil.isOfType(sibling, PhpDocTokenTypes.DOC_STATIC)) {
      // Example: for "Foo::bar" with className "Target", the identifier length is 3, so the text
      // becomes "Target::bar".
      replaceDocReferenceToOffset(usageElement.getProject(), usageElement, className, firstChild.getTextRange().getLength());
    }
  }

  /**
   * @param endOffset must be non-negative and <= ref.getText() length
   */
  public static void replaceDocReferenceToOffset(Project project, PhpDocRef ref, String name, int endOffset) {
    String referenceString = ref.getText();
    referenceString = name + referenceString.substring(endOffset);
    // The new text is parsed inside a "@see" doc comment only to obtain a PhpDocRef element that
    // can replace the old one.
    ref.replace(PhpPsiElementFactory.createPhpPsiFromText(project, PhpDocRef.class, "/** @see " + referenceString + "  */\n"));
  }


  /**
   * Follows the member reference's class qualifier to its target. If that is a use alias whose
   * every reference is a member reference with the same member name, ignoring case, the use
   * statement is pointed at the target class and the alias name is returned. Otherwise it returns
   * null.
   */
  private static @Nullable String importTargetClassInsteadOfOwnAndGetName(@NotNull MemberReference reference,
                                                                          @NotNull @NlsSafe String targetClassFQN) {
    //try to find an alias to MovedClass.referencedElement() and reuse it
    PsiElement target = null;
    ClassReference classReference = ObjectUtils.tryCast(reference.getClassReference(), ClassReference.class);
    if (classReference != null) {
      target = PhpTargetElementEvaluator.getElementByReference(classReference);
    }

    if (target instanceof PhpUse) {
      String referenceName = reference.getName();
      // allMatch is true on an empty stream, so an alias with no collected references also counts
      // as used only by the moved member.
      boolean aliasReferencedOnlyToMovedMember = PhpCodeInsightUtil.collectReferencesToAlias((PhpUse)target)
        .stream()
        .map(r -> r.getElement().getParent())
        .allMatch(r -> r instanceof MemberReference && StringUtil.equalsIgnoreCase(((MemberReference)r).getName(), referenceName));

      if (aliasReferencedOnlyToMovedMember) {
        PhpUse phpUse = (PhpUse) target;
        replaceTargetReference(phpUse, PhpLangUtil.toPresentableFQN(targetClassFQN));
        // The alias name stays the same while its target changes, so existing references keep
        // working unchanged.
        return phpUse.getName();
      }
    }
    return null;
  }

  /**
   * Picks the shortest valid way to name targetFQN at the usage. A name that resolves without a
   * leading backslash is used as is. Otherwise an existing import with the same FQN and keyword is
   * reused, a new import is added under the short name if that name is free, and failing both a
   * unique alias is imported.
   */
  public static @NotNull String addImportStatementAndGetName(@NotNull PhpPsiElement usage,
                                                         @NotNull PhpGroupUseElement.PhpUseKeyword keyword,
                                                         String targetFQN) {
    PhpPsiElement scopeForUseOperator = PhpCodeInsightUtil.findScopeForUseOperator(usage);

    if (scopeForUseOperator != null) {
      String qualifiedName = PhpCodeInsightUtil.createQualifiedName(scopeForUseOperator, targetFQN);
      // A non-fully-qualified result means the class is already reachable from this scope, for
      // example through its namespace, so no import is needed.
      if (!PhpLangUtil.isFqn(qualifiedName)) {
        return qualifiedName;
      }
    }

    //check if there is already an import reference to the target class
    List<PhpUse> declarations = PhpCodeInsightUtil.collectImports(scopeForUseOperator).stream()
      .flatMap(use -> StreamEx.of(use.getDeclarations())).collect(Collectors.toList());

    // Both the FQN and the use keyword must match, so an import of the same name with a different
    // keyword is not reused.
    @Nullable PhpUse targetUse = ContainerUtil.find(declarations, d ->
      PhpLangUtil.equalsClassNames(d.getFQN(), targetFQN) &&
      StringUtil.equals(PhpGroupUseElement.getKeyword(d, null), keyword.getValue())
    );

    if (targetUse != null) {
      String name = targetUse.getName();
      return name;
    } else if (PhpCodeInsightUtil.canImport(scopeForUseOperator, targetFQN, keyword)) {
      // if didn't find and alias then simply add a new one
      PhpAliasImporter.insertUseStatementWithKeyword(StringUtil.nullize(keyword.getValue()), targetFQN, null, scopeForUseOperator);
      String s = PhpLangUtil.toShortName(targetFQN);
      return s;
    } else {
      // if this name is already taken then adds an alias
      String nameAlias = PhpReplaceWithAliasIntention
        .createUniqueClassAliasName(scopeForUseOperator, PhpLangUtil.toShortName(targetFQN), keyword);
      PhpAliasImporter.insertUseStatementWithKeyword(StringUtil.nullize(keyword.getValue()), targetFQN, nameAlias, scopeForUseOperator);
      return nameAlias;
    }
  }

  /**
   * Replaces only the referenced class inside the use statement, keeping any alias; a use without
   * a target reference is left untouched.
   */
  private static void replaceTargetReference(@NotNull PhpUse use, @NotNull String presentableFQN) {
    PhpReference targetReference = use.getTargetReference();
    if (targetReference != null) {
      targetReference.replace(PhpPsiElementFactory.createClassReference(use.getProject(), presentableFQN));
    }
  }

  /**
   * The command name comes from the delegate, so the refactoring's undo entry shares the
   * delegate's title.
   */
  @Override
  protected @NotNull String getCommandName() {
    String s = PhpMoveMemberDelegate.getRefactoringName();
    return s;
  }
}
