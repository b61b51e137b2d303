package com.jetbrains.php.refactoring.changeSignature;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.changeSignature.ChangeInfo;
import com.intellij.refactoring.changeSignature.ChangeSignatureUsageProcessor;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpDocRefReferenceContributor;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocTagImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.*;
import com.jetbrains.php.lang.psi.elements.impl.FieldImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.refactoring.PhpFunctionCodeGenerator;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;
import com.jetbrains.php.refactoring.validation.PhpFunctionConflictDetector;
import com.jetbrains.php.refactoring.validation.PhpMethodConflictDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The PHP part of change signature: finds the usages (through {@link PhpChangeSignatureUsageSearcher}),
 * reports conflicts, and rewrites declarations, calls, propagated callers, @see tags and trait
 * use rules.
 */
public class PhpChangeSignatureUsageProcessor implements ChangeSignatureUsageProcessor {

  @Override
  public UsageInfo @NotNull [] findUsages(@NotNull ChangeInfo info) {
    if (!(info instanceof PhpChangeInfo)) return UsageInfo.EMPTY_ARRAY;
    return new PhpChangeSignatureUsageSearcher((PhpChangeInfo)info).findUsages();
  }

  @Override
  public @NotNull MultiMap<PsiElement, String> findConflicts(@NotNull ChangeInfo info, Ref<UsageInfo[]> refUsages) {
    MultiMap<PsiElement, String> conflicts = new MultiMap<>();
    if (!(info instanceof PhpChangeInfo)) return conflicts;
    PhpChangeInfo changeInfo = (PhpChangeInfo)info;
    Function function = changeInfo.getMethod();
    if (changeInfo.isNameChanged()) {
      String message = function instanceof Method ? new PhpMethodConflictDetector((Method)function).findConflicts(changeInfo.getNewName())
                                                  : new PhpFunctionConflictDetector(function).findConflicts(changeInfo.getNewName());
      if (message != null) conflicts.putValue(function, message);
    }
    Set<String> names = new HashSet<>();
    for (PhpParameterInfo parameter : changeInfo.getNewParameters()) {
      if (!names.add(parameter.getName())) {
        conflicts.putValue(function, PhpBundle.message("change.signature.duplicate.parameter", parameter.getName()));
      }
    }
    if (function instanceof Method && changeInfo.isVisibilityChanged() && refUsages != null && refUsages.get() != null) {
      PhpClass containingClass = ((Method)function).getContainingClass();
      String visibility = changeInfo.getNewVisibility();
      for (UsageInfo usage : refUsages.get()) {
        if (!(usage instanceof FunctionCallUsageInfo)) continue;
        PsiElement element = usage.getElement();
        if (element == null) continue;
        PhpClass callerClass = PsiTreeUtil.getParentOfType(element, PhpClass.class);
        boolean accessible = PhpModifier.Access.PUBLIC.toString().equals(visibility) ||
                             containingClass != null && callerClass != null &&
                             (callerClass == containingClass ||
                              PhpModifier.Access.PROTECTED.toString().equals(visibility) && isRelated(callerClass, containingClass));
        if (!accessible) {
          conflicts.putValue(element, PhpBundle.message("change.signature.visibility.not.accessible", function.getName(), visibility,
                                                        element.getContainingFile().getName()));
        }
      }
    }
    return conflicts;
  }

  private static boolean isRelated(@NotNull PhpClass a, @NotNull PhpClass b) {
    for (PhpClass c = a; c != null; c = c.getSuperClass()) if (c == b) return true;
    for (PhpClass c = b; c != null; c = c.getSuperClass()) if (c == a) return true;
    return false;
  }

  @Override
  public boolean processUsage(@NotNull ChangeInfo changeInfo, @NotNull UsageInfo usageInfo, boolean beforeMethodChange,
                              UsageInfo @NotNull [] usages) {
    if (!(changeInfo instanceof PhpChangeInfo) || !(usageInfo instanceof PhpChangeSignatureUsageInfo)) return false;
    // Calls are rewritten before the declarations change, so their old arguments still match the
    // old parameter indexes; declarations change afterwards.
    boolean isCall = !(usageInfo instanceof FunctionDeclarationUsageInfo) && !(usageInfo instanceof FunctionPropagationDeclarationUsageInfo);
    if (beforeMethodChange != isCall) return true;
    // the primary declaration is changed by processPrimaryMethod
    if (usageInfo.getElement() == null || !isCall && usageInfo.getElement() == ((PhpChangeInfo)changeInfo).getMethod()) return true;
    ((PhpChangeSignatureUsageInfo)usageInfo).process((PhpChangeInfo)changeInfo, beforeMethodChange);
    return true;
  }

  /**
   * Changes the primary declaration (whether or not the usages hold it), as the search would: an abstract method of an
   * abstract class keeps its body.
   */
  @Override
  public boolean processPrimaryMethod(@NotNull ChangeInfo changeInfo) {
    if (!(changeInfo instanceof PhpChangeInfo)) return false;
    Function function = ((PhpChangeInfo)changeInfo).getMethod();
    PhpClass clazz = function instanceof Method ? ((Method)function).getContainingClass() : null;
    (clazz != null && clazz.isAbstract() && ((Method)function).isAbstract() ? new FunctionDeclarationUsageInfo(function) : new FunctionBodyUsageInfo(function, (PhpChangeInfo)changeInfo))
      .process((PhpChangeInfo)changeInfo, false);
    return true;
  }

  @Override
  public boolean shouldPreviewUsages(@NotNull ChangeInfo changeInfo, UsageInfo @NotNull [] usages) {
    return false;
  }

  @Override
  public boolean setupDefaultValues(@NotNull ChangeInfo changeInfo, @NotNull Ref<UsageInfo[]> refUsages, @NotNull Project project) {
    return true;
  }

  /**
   * Rewrites a declaration to the new signature: name, visibility, parameters (with the renamed
   * parameters renamed in the body and the doc comment), return type, and the doc comment's @param
   * tags when asked.
   */
  public static void processFunctionDeclaration(@NotNull PhpChangeInfo changeInfo, @NotNull Function function) {
    Project project = function.getProject();
    if (changeInfo.isNameChanged() && StringUtil.equals(function.getName(), changeInfo.getOldName())) {
      function.setName(changeInfo.getNewName());
    }
    if (function instanceof Method && changeInfo.isVisibilityChanged()) {
      updateMethodVisibility((Method)function, changeInfo.getNewVisibility());
    }
    if (changeInfo.isParameterSetOrOrderChanged() || changeInfo.isParameterNamesChanged() || changeInfo.isParameterTypesChanged()) {
      Parameter[] oldParameters = function.getParameters();
      Map<String, String> renames = new HashMap<>();
      for (PhpParameterInfo parameter : changeInfo.getNewParameters()) {
        int oldIndex = parameter.getOldIndex();
        if (oldIndex >= 0 && oldIndex < oldParameters.length && !oldParameters[oldIndex].getName().equals(parameter.getName())) {
          renames.put(oldParameters[oldIndex].getName(), parameter.getName());
        }
      }
      if (!renames.isEmpty()) renameParameterUsages(function, renames);
      StringBuilder text = new StringBuilder();
      for (PhpParameterInfo parameter : changeInfo.getNewParameters()) {
        if (text.length() > 0) text.append(", ");
        // a kept promoted constructor parameter keeps its modifiers (public, readonly, ...): it still declares its field
        int oldIndex = parameter.getOldIndex();
        for (ASTNode node : oldIndex >= 0 && oldIndex < oldParameters.length ? oldParameters[oldIndex].getNode().getChildren(null) : ASTNode.EMPTY_ARRAY) {
          if (PhpTokenTypes.tsVARIABLE_MODIFIERS.contains(node.getElementType()) || FieldImpl.isReadonlyKeyword(node)) text.append(node.getText()).append(' ');
        }
        text.append(PhpFunctionCodeGenerator.generateParameter(parameter));
      }
      if (text.length() > 0 && PhpFunctionCodeGenerator.useTrailingCommaInParametersList(function)) text.append(",");
      ParameterList list = PsiTreeUtil.getChildOfType(function, ParameterList.class);
      replaceList(project, list, text.toString(), false);
    }
    if (changeInfo.isReturnTypeChanged()) {
      setReturnType(function, changeInfo.getNewReturnType());
    }
    if (changeInfo.isFixPhpDoc()) {
      fixPhpDoc(function, false);
    }
  }

  private static void renameParameterUsages(@NotNull Function function, @NotNull Map<String, String> renames) {
    Project project = function.getProject();
    List<Variable> toRename = new ArrayList<>();
    for (Variable variable : PsiTreeUtil.findChildrenOfType(function, Variable.class)) {
      if (renames.containsKey(variable.getName()) && PsiTreeUtil.getParentOfType(variable, Function.class) == function) toRename.add(variable);
    }
    PhpDocComment docComment = function.getDocComment();
    Map<PsiNamedElement, String> docRenames = new LinkedHashMap<>();
    for (Map.Entry<String, String> rename : renames.entrySet()) {
      PhpDocParamTag tag = docComment == null ? null : docComment.getParamTagByName(rename.getKey());
      PhpDocVariable docVariable = tag == null ? null : PsiTreeUtil.getChildOfType(tag, PhpDocVariable.class);
      if (docVariable instanceof PsiNamedElement) docRenames.put((PsiNamedElement)docVariable, rename.getValue());
    }
    for (Variable variable : toRename) {
      variable.replace(PhpPsiElementFactory.createVariable(project, renames.get(variable.getName()), true));
    }
    for (Map.Entry<PsiNamedElement, String> rename : docRenames.entrySet()) rename.getKey().setName(rename.getValue());
  }

  private static void replaceList(@NotNull Project project, @Nullable ParameterList list, @NotNull String text, boolean arguments) {
    if (list == null) return;
    if (text.isEmpty()) {
      PsiElement first = list.getFirstChild();
      PsiElement last = list.getLastChild();
      if (first != null) list.deleteChildRange(first, last);
      return;
    }
    list.replace(arguments ? PhpPsiElementFactory.createArgumentList(project, text) : PhpPsiElementFactory.createParameterList(project, text));
  }

  /**
   * Sets the declared return type; null or "" removes it.
   */
  private static void setReturnType(@NotNull Function function, @Nullable String returnType) {
    PhpReturnType current = function.getReturnType();
    if (StringUtil.isEmptyOrSpaces(returnType)) {
      if (current != null) {
        PsiElement colon = PsiTreeUtil.skipWhitespacesAndCommentsBackward(current);
        if (colon != null && ":".equals(colon.getText())) function.deleteChildRange(colon, current);
        else current.delete();
      }
      return;
    }
    if (current != null) {
      current.replace(PhpPsiElementFactory.createReturnType(function.getProject(), returnType.trim()));
    }
    else {
      addReturnType(function, returnType.trim());
    }
  }

  /**
   * Makes the method's access the given one ("public", "protected" or "private"), keeping its
   * other modifiers.
   */
  public static void updateMethodVisibility(@NotNull Method method, @Nullable String visibility) {
    PhpModifier.Access access = null;
    for (PhpModifier.Access candidate : PhpModifier.Access.values()) {
      if (candidate.toString().equals(visibility)) access = candidate;
    }
    if (access == null || method.getAccess() == access) return;
    PhpModifier old = method.getModifier();
    PhpModifier modifier = PhpModifier.instance(access, old.getAbstractness(), old.getState());
    PhpModifierList list = PsiTreeUtil.getChildOfType(method, PhpModifierList.class);
    PhpModifierList newList = PhpPsiElementFactory.createModifierList(method.getProject(), modifier);
    if (list != null && !list.getText().isEmpty()) {
      list.replace(newList);
    }
    else {
      PsiElement first = method.getFirstChild();
      method.addBefore(newList, first);
      method.addBefore(PhpPsiElementFactory.createWhiteSpace(method.getProject()), first);
    }
  }

  /**
   * Drops the @param tags of parameters the function no longer has; with addMissing, an @param
   * tag is added for each parameter that has none.
   */
  public static void fixPhpDoc(@NotNull Function function, boolean addMissing) {
    PhpDocComment docComment = function.getDocComment();
    if (docComment == null) return;
    Set<String> names = new HashSet<>();
    for (Parameter parameter : function.getParameters()) names.add(parameter.getName());
    for (PhpDocParamTag tag : docComment.getParamTags()) {
      String varName = tag.getVarName();
      if (varName != null && !names.contains(varName)) ((PhpDocTagImpl)tag).deleteWithLeadingAsterisk();
    }
    if (!addMissing) return;
    PsiElement end = docComment.getLastChild();
    for (Parameter parameter : function.getParameters()) {
      if (docComment.getParamTagByName(parameter.getName()) != null) continue;
      String type = PhpRefactoringUtil.getParameterTypeDeclarationString(parameter);
      String tagText = "@param " + (type.isEmpty() ? "" : type + " ") + "$" + parameter.getName();
      docComment.addBefore(PhpPsiElementFactory.createPhpDocTag(function.getProject(), tagText), end);
    }
  }

  /**
   * The arguments a call passes after the change: old arguments by old name where the call names
   * them, else by old index, the call-site value (or, inside a caller the parameters are propagated
   * to, the propagated parameter) for new parameters. Trailing parameters with nothing to pass are
   * left out; a gap before a passed argument gets the parameter's default or null, except in a call
   * with named arguments: there gaps are left out, and the arguments from the first that the call
   * does not pass by position on are named.
   */
  static @Nullable String buildArguments(@NotNull PhpChangeInfo changeInfo, @NotNull ParameterListOwner call, boolean passPropagated) {
    PhpParameterInfo[] parameters = changeInfo.getNewParameters();
    PsiElement[] arguments = call.getParameters();
    boolean hasNamed = ContainerUtil.exists(arguments, argument -> ParameterListImpl.getArgumentName(argument) != null);
    boolean named = false;
    List<String> values = new ArrayList<>();
    for (PhpParameterInfo parameter : parameters) {
      int oldIndex = parameter.getOldIndex();
      PsiElement argument = oldIndex >= 0 ? call.getParameter(changeInfo.getOldParameters().get(oldIndex).getName(), oldIndex) : null;
      named |= hasNamed && (argument == null || ParameterListImpl.getArgumentName(argument) != null);
      String prefix = named ? parameter.getName() + ": " : "";
      if (oldIndex >= 0) {
        if (argument != null) {
          if (parameter.isVariadic() || isOldVariadic(changeInfo, oldIndex)) {
            StringBuilder rest = new StringBuilder();
            for (int i = oldIndex; i < arguments.length; i++) {
              if (i > oldIndex) rest.append(", ");
              rest.append(arguments[i].getText());
            }
            values.add(rest.toString());
          }
          else {
            values.add(prefix + argument.getText());
          }
        }
        else {
          values.add(null);
        }
      }
      else {
        String value = passPropagated ? "$" + parameter.getName() : parameter.getDefaultValue();
        values.add(StringUtil.isEmptyOrSpaces(value) ? null : prefix + value.trim());
      }
    }
    while (!values.isEmpty() && values.get(values.size() - 1) == null) values.remove(values.size() - 1);
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < values.size(); i++) {
      String value = values.get(i);
      if (value == null && hasNamed) continue;
      if (text.length() > 0) text.append(", ");
      if (value == null) {
        String initializer = parameters[i].getInitializer();
        value = StringUtil.isEmptyOrSpaces(initializer) ? "null" : initializer;
      }
      text.append(value);
    }
    return text.toString();
  }

  private static boolean isOldVariadic(@NotNull PhpChangeInfo changeInfo, int oldIndex) {
    List<PhpParameterInfo> old = changeInfo.getOldParameters();
    return oldIndex < old.size() && old.get(oldIndex).isVariadic();
  }

  /**
   * Adds ": type" after the parameter list of a function that declares no return type.
   */
  static void addReturnType(@NotNull Function function, @NotNull String typeHint) {
    Function sample = PhpPsiElementFactory.createFunction(function.getProject(), "function f(): " + typeHint + " {}");
    PhpReturnType returnType = sample.getReturnType();
    if (returnType == null) return;
    PsiElement colon = PsiTreeUtil.skipWhitespacesAndCommentsBackward(returnType);
    PsiElement rParen = findClosingParenthesis(function);
    if (rParen == null) return;
    PsiElement added = function.addAfter(returnType, rParen);
    if (colon != null && ":".equals(colon.getText())) function.addBefore(colon, added);
  }

  private static @Nullable PsiElement findClosingParenthesis(@NotNull Function function) {
    ParameterList list = PsiTreeUtil.getChildOfType(function, ParameterList.class);
    PsiElement start = list != null ? list : function.getFirstChild();
    for (PsiElement e = start; e != null; e = e.getNextSibling()) {
      if (")".equals(e.getText())) return e;
    }
    return null;
  }

  /**
   * A usage the PHP change signature rewrites.
   */
  public abstract static class PhpChangeSignatureUsageInfo extends UsageInfo {
    protected PhpChangeSignatureUsageInfo(@NotNull PsiElement element) {
      super(element);
    }

    public abstract void process(@NotNull PhpChangeInfo changeInfo, boolean beforeMethodChange);
  }

  /**
   * A declaration whose signature changes (a method of an abstract class: the body stays).
   */
  public static class FunctionDeclarationUsageInfo extends PhpChangeSignatureUsageInfo {
    public FunctionDeclarationUsageInfo(@NotNull Function function) {
      super(function);
    }

    @Override
    public void process(@NotNull PhpChangeInfo changeInfo, boolean beforeMethodChange) {
      PsiElement element = getElement();
      if (element instanceof Function) processFunctionDeclaration(changeInfo, (Function)element);
    }
  }

  /**
   * A declaration with a body: after the signature, new constructor parameters are assigned to
   * fields when asked.
   */
  public static class FunctionBodyUsageInfo extends FunctionDeclarationUsageInfo {
    public FunctionBodyUsageInfo(@NotNull Function function, @NotNull PhpChangeInfo changeInfo) {
      super(function);
    }

    @Override
    public void process(@NotNull PhpChangeInfo changeInfo, boolean beforeMethodChange) {
      super.process(changeInfo, beforeMethodChange);
      PsiElement element = getElement();
      if (!changeInfo.isInitializeParameters() || !(element instanceof Method) || !PhpRefactoringUtil.isElementConstructor(element)) return;
      Method constructor = (Method)element;
      PhpClass clazz = constructor.getContainingClass();
      if (clazz == null) return;
      List<Parameter> added = new ArrayList<>();
      for (PhpParameterInfo parameter : changeInfo.getNewParameters()) {
        if (!parameter.isNew()) continue;
        for (Parameter declared : constructor.getParameters()) {
          if (declared.getName().equals(parameter.getName())) added.add(declared);
        }
      }
      if (!added.isEmpty()) PhpRefactoringUtil.initializeFieldsByParameters(clazz, added, PhpModifier.Access.PRIVATE);
    }
  }

  /**
   * A caller the new parameters are propagated to: it gets the new parameters too.
   */
  public static class FunctionPropagationDeclarationUsageInfo extends PhpChangeSignatureUsageInfo {
    public FunctionPropagationDeclarationUsageInfo(@NotNull Function function) {
      super(function);
    }

    @Override
    public void process(@NotNull PhpChangeInfo changeInfo, boolean beforeMethodChange) {
      PsiElement element = getElement();
      if (!(element instanceof Function)) return;
      Function function = (Function)element;
      List<PhpParameterInfo> added = new ArrayList<>();
      for (PhpParameterInfo parameter : changeInfo.getNewParameters()) {
        if (parameter.isNew()) added.add(parameter);
      }
      PhpChangeSignatureProcessor.addParameterToFunctionSignature(function.getProject(), function, added);
    }
  }

  /**
   * A call of the changed function: its arguments (and name) change.
   */
  public static class FunctionCallUsageInfo extends PhpChangeSignatureUsageInfo {
    public FunctionCallUsageInfo(@NotNull ParameterListOwner call, @NotNull PhpChangeInfo changeInfo) {
      super(call);
    }

    @Override
    public void process(@NotNull PhpChangeInfo changeInfo, boolean beforeMethodChange) {
      PsiElement element = getElement();
      if (!(element instanceof ParameterListOwner)) return;
      ParameterListOwner call = (ParameterListOwner)element;
      if (changeInfo.isNameChanged() && call instanceof FunctionReference &&
          StringUtil.equals(((FunctionReference)call).getName(), changeInfo.getOldName())) {
        ((FunctionReference)call).handleElementRename(changeInfo.getNewName());
      }
      if (changeInfo.isParameterSetOrOrderChanged()) {
        Function caller = PsiTreeUtil.getParentOfType(element, Function.class);
        boolean inPropagated = caller != null && changeInfo.getFunctionsToPropagation().contains(caller);
        String text = buildArguments(changeInfo, call, inPropagated && isPropagationCall());
        if (text != null) replaceList(element.getProject(), call.getParameterList(), text, true);
      }
    }

    protected boolean isPropagationCall() {
      return true;
    }
  }

  /**
   * A call of a caller the new parameters are propagated to: it passes the call-site values of the
   * new parameters.
   */
  public static class FunctionPropagationCallUsageInfo extends FunctionCallUsageInfo {
    public FunctionPropagationCallUsageInfo(@NotNull ParameterListOwner call, @NotNull PhpChangeInfo changeInfo) {
      super(call, changeInfo);
    }

    @Override
    public void process(@NotNull PhpChangeInfo changeInfo, boolean beforeMethodChange) {
      PsiElement element = getElement();
      if (!(element instanceof ParameterListOwner)) return;
      ParameterListOwner call = (ParameterListOwner)element;
      PsiElement[] arguments = call.getParameters();
      StringBuilder text = new StringBuilder();
      for (PsiElement argument : arguments) {
        if (text.length() > 0) text.append(", ");
        text.append(argument.getText());
      }
      for (PhpParameterInfo parameter : changeInfo.getNewParameters()) {
        if (!parameter.isNew()) continue;
        String value = parameter.getDefaultValue();
        if (StringUtil.isEmptyOrSpaces(value)) value = StringUtil.isEmptyOrSpaces(parameter.getInitializer()) ? "null" : parameter.getInitializer();
        if (text.length() > 0) text.append(", ");
        text.append(value);
      }
      replaceList(element.getProject(), call.getParameterList(), text.toString(), true);
    }
  }

  /**
   * A @see tag naming the function: renamed with it.
   */
  public static class PhpSeeTagInfo extends PhpChangeSignatureUsageInfo {
    private final PhpDocRefReferenceContributor.PhpDocElementReference myReference;

    public PhpSeeTagInfo(@NotNull PhpDocRefReferenceContributor.PhpDocElementReference reference) {
      super(reference.getElement());
      myReference = reference;
    }

    @Override
    public void process(@NotNull PhpChangeInfo changeInfo, boolean beforeMethodChange) {
      if (changeInfo.isNameChanged()) myReference.handleElementRename(changeInfo.getNewName());
    }
  }

  /**
   * A trait use rule naming the method ("insteadof"/"as"): renamed with it.
   */
  public static class PhpTraitUseRuleUsage extends PhpChangeSignatureUsageInfo {
    public PhpTraitUseRuleUsage(@NotNull MethodReference reference, @NotNull PhpChangeInfo changeInfo) {
      super(reference);
    }

    @Override
    public void process(@NotNull PhpChangeInfo changeInfo, boolean beforeMethodChange) {
      PsiElement element = getElement();
      if (changeInfo.isNameChanged() && element instanceof MethodReference &&
          StringUtil.equals(((MethodReference)element).getName(), changeInfo.getOldName())) {
        ((MethodReference)element).handleElementRename(changeInfo.getNewName());
      }
    }
  }
}
