package com.jetbrains.php.refactoring.extractClass;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewBundle;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.intentions.generators.PhpAccessorMethodData;
import com.jetbrains.php.lang.intentions.generators.PhpAccessorsGenerator;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpGroupUseElement;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.refactoring.PhpFileCreationInfo;
import com.jetbrains.php.refactoring.PhpMemberInfo;
import com.jetbrains.php.refactoring.PhpMoveClassMemberBase;
import com.jetbrains.php.refactoring.move.member.PhpMoveMemberProcessor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the new class and moves the selected members of a class into it.
 * <p>
 * Static members move as public members and their references name the new class. When instance members move, the
 * source class gets a private delegate property named after the new class (public when another class refers to a
 * moved member), set to a new instance of it at the start of its constructor (a constructor is added when there is
 * none), and references to the moved instance members outside
 * the moved members go through that property. Moved instance members become public, except non-public fields when
 * accessors are generated: those keep their access, the new class gets a getter and a setter for each, and reads and
 * plain assignments of them are rewritten into calls of those.
 */
public class PhpExtractMembersToClassProcessor extends PhpExtractClassBaseProcessor {
  private final @NotNull PhpClass myFromClass;
  private final @NotNull List<PhpClassMember> myMembers;
  private final boolean myGenerateAccessors;

  public PhpExtractMembersToClassProcessor(@NotNull Project project,
                                           @NotNull PhpClass fromClass,
                                           @NotNull List<PhpMemberInfo> memberInfos,
                                           @NotNull String className,
                                           @NotNull String namespace,
                                           @NotNull PhpFileCreationInfo fileCreationInfo,
                                           boolean generateAccessors) {
    super(project, className, namespace, fileCreationInfo);
    myFromClass = fromClass;
    myMembers = ContainerUtil.map(memberInfos, info -> info.getMember());
    myGenerateAccessors = generateAccessors;
  }

  @Override
  protected @NotNull UsageViewDescriptor createUsageViewDescriptor(UsageInfo @NotNull [] usages) {
    return new UsageViewDescriptor() {
      @Override
      public PsiElement @NotNull [] getElements() {
        return PsiUtilCore.toPsiElementArray(myMembers);
      }

      @Override
      public String getProcessedElementsHeader() {
        return PhpBundle.message("php.extract.class");
      }

      @Override
      public @NotNull String getCodeReferencesText(int usagesCount, int filesCount) {
        return PhpBundle.message("refactoring.make.method.static.references.to.be.changed",
                                 UsageViewBundle.getReferencesString(usagesCount, filesCount));
      }
    };
  }

  @Override
  protected UsageInfo @NotNull [] findUsages() {
    return PhpMoveMemberProcessor.findUsages(myMembers);
  }

  @Override
  protected boolean preprocessUsages(@NotNull Ref<UsageInfo[]> refUsages) {
    PhpExtractMembersToClassConflicts conflicts = new PhpExtractMembersToClassConflicts(myMembers, myFromClass, myGenerateAccessors);
    conflicts.checkNonMovedMembersInsideMovedMembers();
    conflicts.checkConstructor();
    return showConflicts(conflicts.getConflicts(), refUsages.get());
  }

  @Override
  protected void performMainRefactoring(UsageInfo @NotNull [] usages) {
    if (!tryToCreateClass()) return;
    assert myTargetClass != null;
    PhpClass targetClass = myTargetClass;

    // References inside the moved members move with them; the others are collected before the move, which deletes the
    // originals.
    List<MemberReference> staticReferences = new ArrayList<>();
    List<MemberReference> instanceReferences = new ArrayList<>();
    for (UsageInfo usage : usages) {
      PsiElement element = usage.getElement();
      if (!(element instanceof MemberReference reference) || isInsideMovedMember(element)) continue;
      PhpClassMember member = ContainerUtil.find(myMembers, m -> m == reference.resolve());
      if (member == null) continue;
      (member.getModifier().isStatic() || member instanceof Field && ((Field)member).isConstant() ? staticReferences : instanceReferences)
        .add(reference);
    }

    List<PhpClassMember> staticMembers =
      ContainerUtil.filter(myMembers, m -> m.getModifier().isStatic() || m instanceof Field && ((Field)m).isConstant());
    List<PhpClassMember> instanceMembers = ContainerUtil.filter(myMembers, m -> !staticMembers.contains(m));
    List<PhpClassMember> fieldsWithAccessors =
      ContainerUtil.filter(instanceMembers, m -> myGenerateAccessors && m instanceof Field && !m.getModifier().isPublic());
    Set<String> fieldNamesWithAccessors = new LinkedHashSet<>(ContainerUtil.map(fieldsWithAccessors, PhpClassMember::getName));

    String delegateName = instanceMembers.isEmpty() ? null : createDelegateName();
    String targetFQN = targetClass.getFQN();

    // Static members: the usages name the new class, and the members move as public ones.
    if (!staticMembers.isEmpty()) {
      UsageInfo[] staticUsages = ContainerUtil.map2Array(staticReferences, UsageInfo.class, reference -> new UsageInfo((PsiElement)reference));
      PhpMoveMemberProcessor.performRefactoring(myProject, staticUsages, staticMembers, targetClass, myFromClass, true);
    }

    if (!instanceMembers.isEmpty()) {
      PhpMoveClassMemberBase mover = PhpMoveClassMemberBase.getInstance(targetClass, false);
      List<PhpClassMember> publicMembers = ContainerUtil.filter(instanceMembers, m -> !fieldsWithAccessors.contains(m));
      if (!publicMembers.isEmpty()) mover.move(publicMembers, PhpModifier.Access.PUBLIC, true);
      if (!fieldsWithAccessors.isEmpty()) mover.move(fieldsWithAccessors, true);

      Map<String, String> getters = new HashMap<>();
      Map<String, String> setters = new HashMap<>();
      for (String fieldName : fieldNamesWithAccessors) {
        Field movedField = targetClass.findOwnFieldByName(fieldName, false);
        if (movedField == null) continue;
        for (PhpAccessorMethodData accessor : new PhpAccessorsGenerator(targetClass, movedField).createAccessors(false, false)) {
          if (accessor == null) continue;
          PhpCodeEditUtil.insertClassMemberWithPhpDoc(targetClass, accessor.getMethod(), accessor.getDocComment());
          (accessor.getAccessorType() == PhpAccessorMethodData.Type.GETTER ? getters : setters)
            .put(fieldName, accessor.getMethod().getName());
        }
      }

      // A reference from another class (a subclass too) reaches the delegate only when it is public.
      boolean referencedOutside = ContainerUtil.exists(instanceReferences, r -> PsiTreeUtil.getParentOfType(r, PhpClass.class) != myFromClass);
      // Inner references are rewritten before the references that contain or precede them.
      instanceReferences.sort(Comparator.comparingInt((MemberReference r) -> -r.getTextRange().getStartOffset())
                                .thenComparingInt(r -> r.getTextRange().getLength()));
      for (MemberReference reference : instanceReferences) {
        if (reference.isValid()) rewriteInstanceReference(reference, delegateName, getters, setters);
      }
      addDelegate(delegateName, targetFQN, referencedOutside ? PhpModifier.Access.PUBLIC : PhpModifier.Access.PRIVATE);
    }

    reformatCreatedFileAndNavigate();
    Set<PsiFile> files = new LinkedHashSet<>();
    files.add(targetClass.getContainingFile());
    files.add(myFromClass.getContainingFile());
    optimizeImports(files);
  }

  private boolean isInsideMovedMember(@NotNull PsiElement element) {
    PhpClassMember member = PsiTreeUtil.getParentOfType(element, PhpClassMember.class, false);
    while (member != null) {
      if (myMembers.contains(member)) return true;
      member = PsiTreeUtil.getParentOfType(member, PhpClassMember.class, true);
    }
    return false;
  }

  /**
   * The delegate property is named after the new class with a lower-case first letter ("Address" gives "$address"), with a
   * number added when the source class already has a property of that name.
   */
  private @NotNull String createDelegateName() {
    String base = StringUtil.decapitalize(myTargetClassName);
    String name = base;
    for (int i = 1; myFromClass.findFieldByName(name, false) != null; i++) {
      name = base + i;
    }
    return name;
  }

  /**
   * "$q->member..." becomes "$q->delegate->member..."; a field with accessors is read through its getter
   * ("$q->delegate->getMember()"), and a plain assignment to it becomes a setter call ("$q->delegate->setMember(value)").
   */
  private void rewriteInstanceReference(@NotNull MemberReference reference, @NotNull String delegateName,
                                        @NotNull Map<String, String> getters, @NotNull Map<String, String> setters) {
    PsiElement qualifier = reference.getFirstChild();
    PsiElement arrow = PhpPsiUtil.getNextSiblingIgnoreWhitespace(qualifier, true);
    if (qualifier == null || !PhpPsiUtil.isOfType(arrow, PhpTokenTypes.ARROW)) return;
    String elementText = reference.getText();
    int restStart = arrow.getTextRange().getEndOffset() - reference.getTextRange().getStartOffset();
    String prefix = elementText.substring(0, restStart) + delegateName + "->";
    String rest = elementText.substring(restStart);

    String name = reference.getName();
    if (reference instanceof FieldReference && name != null) {
      PsiElement parent = reference.getParent();
      if (parent instanceof AssignmentExpression assignment && assignment.getVariable() == reference && setters.containsKey(name)) {
        PhpPsiElement value = assignment.getValue();
        String text = prefix + setters.get(name) + "(" + (value == null ? "" : value.getText()) + ")";
        assignment.replace(PhpPsiElementFactory.createFirstFromText(myProject, MemberReference.class, "<?php " + text + ";"));
        return;
      }
      if (getters.containsKey(name) && !((FieldReference)reference).isWriteAccess()) {
        rest = getters.get(name) + "()";
      }
    }
    reference.replace(PhpPsiElementFactory.createFirstFromText(myProject, MemberReference.class, "<?php " + prefix + rest + ";"));
  }

  /**
   * Adds "private $delegate;" (of the given access) to the source class and "$this->delegate = new Target();" as the
   * first statement of its own constructor, which is created when missing.
   */
  private void addDelegate(@NotNull String delegateName, @NotNull String targetFQN, @NotNull PhpModifier.Access access) {
    PhpPsiElement field = PhpPsiElementFactory.createClassField(
      myProject, PhpModifier.instance(access, PhpModifier.Abstractness.IMPLEMENTED, PhpModifier.State.DYNAMIC),
      delegateName, null, null);
    PhpCodeEditUtil.insertClassMember(myFromClass, field);

    String className = PhpMoveMemberProcessor.addImportStatementAndGetName(myFromClass, PhpGroupUseElement.PhpUseKeyword.CLASS, targetFQN);
    String initialization = "$this->" + delegateName + " = new " + className + "();";
    Method constructor = myFromClass.getOwnConstructor();
    GroupStatement body = constructor == null ? null : PhpPsiUtil.getChildByCondition(constructor, GroupStatement.INSTANCEOF);
    if (body == null) {
      PhpCodeEditUtil.insertClassMember(myFromClass, PhpPsiElementFactory.createMethod(
        myProject, "public function __construct() {\n" + initialization + "\n}"));
      return;
    }
    Statement statement = PhpPsiElementFactory.createStatement(myProject, initialization);
    PsiElement firstStatement = PhpPsiUtil.getChildByCondition(body, Statement.INSTANCEOF);
    if (firstStatement != null) {
      body.addBefore(statement, firstStatement);
    }
    else {
      @Nullable PsiElement openingBrace = body.getFirstChild();
      body.addAfter(statement, openingBrace);
    }
  }
}
