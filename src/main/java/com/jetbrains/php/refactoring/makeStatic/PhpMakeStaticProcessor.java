/*
 * Turns a PHP instance method into a static one and rewrites its call sites to match. The settings
 * decide whether the receiver object, selected field values, or both become new trailing
 * parameters. performRefactoring first rewrites each call with refactorUsages, which adds the
 * matching arguments and turns the call into a class-qualified static call. It then runs
 * doMakeStatic, which appends the parameters, adjusts PHPDoc, adds the static modifier and
 * rewrites $this and field accesses in the body. Before any change, preprocessUsages checks that
 * affected files are writable and collects conflicts.
 */
package com.jetbrains.php.refactoring.makeStatic;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewBundle;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;
import com.jetbrains.php.refactoring.PhpNameUtil;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeInfo;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureProcessor;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureUsageProcessor;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureUsageSearcher;
import com.jetbrains.php.refactoring.changeSignature.PhpMethodDescriptor;
import com.jetbrains.php.refactoring.changeSignature.PhpParameterInfo;
import com.jetbrains.php.refactoring.move.member.PhpMoveMemberProcessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMakeStaticProcessor extends BaseRefactoringProcessor {

  /**
   * Chosen options: object parameter name, whether to pass the object and/or fields, and which
   * fields.
   */
  @NotNull private final PhpMakeStaticSettings mySettings;
  /**
   * The method being converted; it is the single element shown in the usage view and the target
   * whose references are found.
   */
  @NotNull private final Method myMethod;

  protected PhpMakeStaticProcessor(@NotNull final Project project, @NotNull final Method method, @NotNull final PhpMakeStaticSettings settings) {
    super(project);
    myMethod = method;
    mySettings = settings;
  }

  /**
   * Parameters are appended before the modifier change and the body rewrite, so the body can
   * already refer to them. Field references are only collected during the visit and replaced
   * afterwards, so the tree is not restructured at their level while the visitor walks it.
   */
  @NotNull
  public static Method doMakeStatic(@NotNull final Project project, @NotNull final Method input, @NotNull final PhpMakeStaticSettings settings) {
    if (settings.isPassedByObject()) {
      PhpClass clazz = input.getContainingClass();
      // With a containing class the object parameter is typed, e.g. class User and name "instance"
      // give "User $instance"; outside a class it is untyped.
      Parameter parameter = clazz != null
                            ? PhpPsiElementFactory.createComplexParameter(project, clazz.getName() + " $" + settings.getObjectName())
                            : PhpPsiElementFactory.createParameter(project, settings.getObjectName());
      PhpChangeSignatureProcessor.appendParameterToParameterList(input, parameter);
    }
    if (settings.isPassedByFields()) {
      for (PhpMakeStaticParameterInfo info : settings.getSelectedParameterInfos()) {
        PhpChangeSignatureProcessor.appendParameterToParameterList(input, PhpPsiElementFactory.createParameter(project, info.name));
      }
    }
    fixDoc(project, input, settings);

    final Method output = makeStaticMethod(project, input);
    final List<FieldReference> fieldReferences = new ArrayList<>();
    output.accept(new PhpRecursiveElementVisitor() {
      @Override
      public void visitPhpFieldReference(FieldReference fieldReference) {
        PhpExpression classReference = fieldReference.getClassReference();
        // This test runs before super.visitPhpFieldReference visits the children, so it sees the
        // class reference before visitPhpVariable replaces a $this inside it.
        if (classReference != null && PhpLangUtil.isClassNameSpecial(classReference.getName())) {
          fieldReferences.add(fieldReference);
        }
        super.visitPhpFieldReference(fieldReference);
      }

      @Override
      public void visitPhpVariable(Variable variable) {
        if (settings.isPassedByObject() && variable.getName().equals("this")) {
          if (settings.isPassedByObject()) {
            variable.replace(PhpPsiElementFactory.createVariable(project, settings.getObjectName(), true));
          }
        }
        super.visitPhpVariable(variable);
      }
    });

    // A field that matches a selected parameter becomes that plain variable, e.g. $this->id
    // becomes $id. Otherwise, when the object is passed, it becomes a field access on the object
    // variable. With neither, the reference is left as it is.
    for (FieldReference fieldReference : fieldReferences) {
      String fieldReferenceName = fieldReference.getName();
      if (fieldReferenceName == null) {
        continue;
      }
      PhpMakeStaticParameterInfo parameterInfo = findParameterInfo(fieldReferenceName, settings);
      if (parameterInfo != null) {
        fieldReference
          .replace(PhpPsiElementFactory.createVariable(fieldReference.getProject(), parameterInfo.name, true));
      }
      else if (settings.isPassedByObject()) {
        fieldReference.replace(
          PhpPsiElementFactory.createFieldReference(project, settings.getObjectName(), fieldReferenceName, true));
      }
    }
    return output;
  }

  /**
   * Used without a dialog: it derives settings, rewrites the given usages, then swaps the method
   * for its static form. The cast relies on replace returning the inserted Method element.
   */
  @NotNull
  public static Method doMakeStaticWithDefaultSettings(
    @NotNull final Project project,
    @NotNull final Method method,
    @NotNull final UsageInfo usages[]
  ) {
    PhpMakeStaticSettingsBatch settings = createDefaultSettings(method);
    refactorUsages(project, usages, settings, method);
    return (Method)method.replace(doMakeStatic(project, method, settings));
  }

  @NotNull
  public static PhpMakeStaticSettingsBatch createDefaultSettings(@NotNull final Method method) {
    PhpMakeStaticSettingsBatch.MakeStaticSettingsBuilder settingsBuilder = new PhpMakeStaticSettingsBatch.MakeStaticSettingsBuilder().setPassedByFields(false);
    if (PhpMakeStaticHandler.processInternalUsages(method).isObjectIsNeeded()) {
      Set<String> occupiedNames = ContainerUtil.union(
        ContainerUtil.map2Set(method.getParameters(), parameter -> parameter.getName()),
        ContainerUtil.map2Set(PsiTreeUtil.collectElementsOfType(method, Variable.class), element -> element.getName())
      );
      settingsBuilder.setPassedByObject(true).setObjectName(PhpNameUtil.unique("instance", "", "", occupiedNames::contains));
    }
    PhpMakeStaticSettingsBatch settings = settingsBuilder.build();
    settings.setMethod(method);
    return settings;
  }

  @NotNull
  public static Method makeStaticMethod(@NotNull final Project project, @NotNull final Method input) {
    PhpPsiElement modifierList = (PhpPsiElement)PhpPsiUtil.getChildByCondition(input, PhpModifierList.class::isInstance);
    if (modifierList != null && (modifierList.getTextLength() > 0)) {
      // The dummy class text exists only so the parser yields a modifier list; its first
      // PhpModifierList is taken.
      PhpModifierList newModifierList = PhpPsiElementFactory.
        createFirstFromText(project, PhpModifierList.class, "class A {" + modifierList.getText() + " static function f(){}}");
      if (newModifierList != null) {
        modifierList.replace(newModifierList);
        return input;
      }
    }
    Method result = PhpPsiElementFactory.createMethod(project,  "static " + input.getText());
    return result;
  }

  private static void fixDoc(@NotNull Project project, @NotNull Method input, @NotNull PhpMakeStaticSettings settings) {
    PhpDocComment original = input.getDocComment();
    if (original == null && settings.isPassedByFields()) {
      PhpDocComment docComment =
        PhpPsiElementFactory.createFromText(project, PhpDocComment.class, "<?php /**\n*/");
      assert docComment != null;
      PhpCodeEditUtil.insertDocCommentBeforeAndGetTextRange(input, docComment);
    }
    PhpChangeSignatureUsageProcessor.fixPhpDoc(input, false);
    PhpDocComment docComment = input.getDocComment();
    PhpClass containingClass = settings.getMethod().getContainingClass();
    if (docComment != null) {
      PhpDocParamTag tagByName = docComment.getParamTagByName(settings.getObjectName());
      if (containingClass != null) {
        PhpDocParamTag docParamTag = PhpPsiElementFactory.createFromText(
          project, PhpDocParamTag.class, "/** @param " + containingClass.getName() + " $" + settings.getObjectName() + "\n");
        if (docParamTag != null && tagByName != null) {
          tagByName.replace(docParamTag);
        }
      }
    }
  }

  /**
   * Linear search by field name among the selected parameter infos; the first match wins, and null
   * means the field was not selected.
   */
  public static PhpMakeStaticParameterInfo findParameterInfo(String fieldReferenceName, PhpMakeStaticSettings settings) {
    for (PhpMakeStaticParameterInfo info : settings.getSelectedParameterInfos()) {
      if (info.getName().equals(fieldReferenceName)) {
        return info;
      }
    }
    return null;
  }

  /**
   * A first PhpChangeInfo, with "placeholder" as the object argument, is used only to build a
   * change-signature usage info for each method-reference usage. Each call is then processed again
   * with its real argument: "$this" for a static call through self, parent or the same class, or
   * the receiver's text for an instance call, e.g. $user->save() passes $user. Finally,
   * makeStaticCall turns the call into a class-qualified one.
   */
  private static void refactorUsages(@NotNull Project project,
                                     @NotNull UsageInfo[] usages,
                                     @NotNull PhpMakeStaticSettings settings, Method method) {
    final List<PhpChangeSignatureUsageProcessor.PhpChangeSignatureUsageInfo> newUsages = new ArrayList<>();
    PhpMethodDescriptor methodDescriptor = new PhpMethodDescriptor(method);
    List<PhpParameterInfo> allParams = methodDescriptor.getParameters();
    allParams.addAll(PhpMakeStaticDialog.getAllParametersList(settings, "placeholder"));
    final PhpChangeInfo phpChangeInfo = new PhpChangeInfo(
      methodDescriptor, allParams.toArray(new PhpParameterInfo[0]), methodDescriptor.getVisibility(),
      methodDescriptor.getName(), methodDescriptor.getReturnTypeText(), new HashSet<>(), false, false);
    for (UsageInfo usage : usages) {
      final PsiElement element = usage.getElement();
      if (element instanceof MethodReference) {
        final MethodReference methodReference = (MethodReference)element;
        newUsages.add(PhpChangeSignatureUsageSearcher.constructCallUsageInfo((methodReference), phpChangeInfo, false));
      }
    }

    for (PhpChangeSignatureUsageProcessor.PhpChangeSignatureUsageInfo usageInfo : newUsages) {
      allParams = methodDescriptor.getParameters();
      final PsiElement usageElement = usageInfo.getElement();
      if ((usageElement instanceof MethodReference)) {
        final MethodReference methodReference = (MethodReference)usageElement;
        if (((MethodReference)usageElement).isStatic()) {
          PhpClass containingClass = settings.getMethod().getContainingClass();
          if (containingClass != null && classReferenceSpecial(methodReference, containingClass)) {
            allParams.addAll(PhpMakeStaticDialog.getAllParametersList(settings, "$this"));
          }
        }
        else {
          PhpExpression classReference = methodReference.getClassReference();
          if (classReference != null) {
            allParams.addAll(PhpMakeStaticDialog.getAllParametersList(settings, classReference.getText()));
          }
        }

        usageInfo.process(new PhpChangeInfo(methodDescriptor, allParams.toArray(new PhpParameterInfo[0]), methodDescriptor.getVisibility(),
                                            methodDescriptor.getName(), methodDescriptor.getReturnTypeText(), new HashSet<>(), false, false),
                          false);
        makeStaticCall(project, methodReference);
      }
    }
  }

  /**
   * True only when the call resolves to a class member and either the reference name is "parent"
   * or "self", or the resolved member belongs to clazz.
   */
  private static boolean classReferenceSpecial(@NotNull MethodReference methodRef,
                                               @NotNull PhpClass clazz) {
    PsiElement resolvedElement = methodRef.resolve();
    return resolvedElement instanceof PhpClassMember && ("parent".equals(methodRef.getName()) ||
                                                         "self".equals(methodRef.getName()) ||
                                                         clazz.equals(((PhpClassMember)resolvedElement).getContainingClass()));
  }

  @Nullable
  public static PsiReference getClassReference(PhpExpression classReference) {
    if (classReference instanceof MemberReference) {
      final PhpExpression reference = ((MemberReference)classReference).getClassReference();
      return reference != null ? reference.getReference() : null;
    }
    return null;
  }

  /**
   * Calls whose receiver is itself a member reference, such as $a->b->foo(), are left as they are,
   * and so are receivers without a reference or calls that cannot be resolved to a member inside a
   * class.
   */
  public static void makeStaticCall(@NotNull final Project project, @NotNull final MethodReference methodReference) {
    final PhpExpression classReference = methodReference.getClassReference();
    if (classReference != null && !(classReference instanceof MemberReference)) {
      final PsiReference reference = classReference.getReference();
      if (reference !=null) {
        final PsiElement classResolve = methodReference.resolve();
        final PhpClass resolve = (PhpClass)PhpPsiUtil.getParentByCondition(classResolve, PhpClass.INSTANCEOF);
        final PhpPsiElement scopeForUseOperator = PhpCodeInsightUtil.findScopeForUseOperator(methodReference);
        if (resolve != null) {
          String name = resolve.getName();
          String aliasName = null;
          // Imports in the enclosing scope are scanned so that the call uses the imported short
          // name or its alias instead of the declared class name. If several imports match, the
          // last one wins.
          if (scopeForUseOperator != null) {
            final List<PhpUseList> imports = PhpCodeInsightUtil.collectImports(scopeForUseOperator);
            for (PhpUseList list : imports) {
              final PhpUse[] declarations = list.getDeclarations();
              for (PhpUse declaration : declarations) {
                if (PhpLangUtil.equalsClassNames(declaration.getFQN(), resolve.getFQN())) {
                  name = declaration.getName();
                  aliasName = declaration.getAliasName();
                }
              }
            }
          }

          PsiElement siblingIgnoreWhitespace = PhpPsiUtil.getNextSiblingIgnoreWhitespace(methodReference.getFirstChild(), false);
          if (siblingIgnoreWhitespace != null) {
            // The end offset is absolute in the file, so the method reference's own text offset is
            // subtracted to index into its text. What follows the first non-whitespace sibling
            // after the first child is kept and prefixed with the class name.
            String methodCallText = methodReference
              .getText().substring(siblingIgnoreWhitespace.getTextRange().getEndOffset() - methodReference.getTextOffset());
            String newMethodReferenceText = (aliasName == null ? name : aliasName) + methodCallText;
            // Only the first "->" in the rebuilt text becomes "::".
            newMethodReferenceText = newMethodReferenceText.replaceFirst("->", "::");
            methodReference.replace(PhpPsiElementFactory.createMethodReference(project, newMethodReferenceText));
          }
        }
      }
    }
  }

  @NotNull
  @Override
  protected UsageViewDescriptor createUsageViewDescriptor(final UsageInfo @NotNull [] usages) {
    return new UsageViewDescriptor() {
      public PsiElement @NotNull [] getElements() {
        return new PsiElement[]{myMethod};
      }

      public String getProcessedElementsHeader() {
        return PhpBundle.message("refactoring.make.method.static.method.converts.method.to.static");
      }

      @NotNull
      public String getCodeReferencesText(int usagesCount, int filesCount) {
        return PhpBundle.message("refactoring.make.method.static.references.to.be.changed",
                                       UsageViewBundle.getReferencesString(usagesCount, filesCount));
      }
    };
  }

  @Override
  protected UsageInfo @NotNull [] findUsages() {
    final List<UsageInfo> result = new ArrayList<>();
    for (PsiReference reference : findReferences(myMethod)) {
      final PsiElement element = reference.getElement();
      result.add(new UsageInfo(element));
    }
    return result.toArray(UsageInfo.EMPTY_ARRAY);
  }

  @NotNull
  public static Collection<PsiReference> findReferences(@NotNull Method method) {
    return PhpMoveMemberProcessor.findReferences(method);
  }

  @Override
  protected void performRefactoring(UsageInfo @NotNull [] usages) {
    refactorUsages(myProject, usages, mySettings, myMethod);
    Method newStaticMethod = doMakeStatic(myProject, myMethod, mySettings);
    myMethod.replace(newStaticMethod);
    PhpChangeSignatureUsageProcessor.fixPhpDoc(newStaticMethod, false);
  }

  @Override
  protected boolean preprocessUsages(@NotNull final Ref<UsageInfo[]> refUsages) {
    final UsageInfo[] usages = refUsages.get();
    Collection<PsiFile> affectedFiles = new ArrayList<>();
    for (UsageInfo usage : usages) {
      final PsiElement methodReference = usage.getElement();
      if (methodReference != null) {
        final PsiFile containingFile = methodReference.getContainingFile();
        affectedFiles.add(containingFile);
      }
    }
    if (!CommonRefactoringUtil.checkReadOnlyStatusRecursively(myProject, affectedFiles, true)) return false;
    // The checks cover the method body, every usage, the settings and overriding relations, and
    // all of them add to one conflict collection.
    PhpMakeStaticConflicts conflicts = new PhpMakeStaticConflicts(myMethod);
    conflicts.checkInternalReferences(myMethod, mySettings);
    conflicts.checkUsagesForConflicts(refUsages.get(), mySettings);
    conflicts.checkSettings(mySettings);
    conflicts.checkOverriding(myMethod);
    return showConflicts(conflicts.getConflicts(), usages);
  }

  @NotNull
  @Override
  protected String getCommandName() {
    return PhpBundle.message("command.name.make.method.static");
  }
}
