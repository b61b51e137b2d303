package com.jetbrains.php.refactoring.move.member.instance;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.ui.UsageViewDescriptorAdapter;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.refactoring.PhpBaseRefactoringProcessor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Move Instance Method: moves a method into the class of one of its parameters or of a field of its
 * class (the target variable).
 * <ul>
 *   <li>In the moved body the target becomes {@code $this}; other uses of {@code $this} become the
 *   new parameter (named by the user, typed with the source class) that takes the original object;
 *   {@code self} and {@code static} become the source class.</li>
 *   <li>A parameter target is dropped from the parameter list.</li>
 *   <li>Calls {@code $q->m(a, t)} become {@code t->m($q, a)} (parameter target) or
 *   {@code $q->field->m($q, a)} (field target); the original object is passed only when the body used
 *   {@code $this}.</li>
 *   <li>Without a target variable (a method nobody calls) the method is only moved.</li>
 * </ul>
 * The visibility is kept for "AS_IS", otherwise set to the one chosen.
 */
public class PhpMoveInstanceMethodProcessor extends PhpBaseRefactoringProcessor {
  private static final Pattern VISIBILITY = Pattern.compile("\\b(public|protected|private)\\b");

  private final Method myMethod;
  private final @Nullable PhpNamedElement myTargetVariable;
  private final @Nullable PhpClass myTargetClass;
  private final String myVisibility;
  private final @Nullable String myParameterName;

  public PhpMoveInstanceMethodProcessor(@NotNull Project project,
                                        @NotNull Method method,
                                        @Nullable PhpNamedElement targetVariable,
                                        @Nullable PhpClass targetClass,
                                        @NotNull String visibility,
                                        @Nullable String parameterName) {
    super(project);
    myMethod = method;
    myTargetVariable = targetVariable;
    myTargetClass = targetClass;
    myVisibility = visibility;
    myParameterName = parameterName == null ? null : parameterName.trim().replaceFirst("^\\$", "");
  }

  public static @NotNull UsageViewDescriptor createMoveInstanceMethodUsageViewDescriptor(@NotNull Method method) {
    return new UsageViewDescriptorAdapter() {
      @Override
      public PsiElement @NotNull [] getElements() {
        return new PsiElement[]{method};
      }

      @Override
      public String getProcessedElementsHeader() {
        return PhpBundle.message("refactoring.move.instance.method");
      }
    };
  }

  @Override
  protected @NotNull UsageViewDescriptor createUsageViewDescriptor(UsageInfo @NotNull [] usages) {
    return createMoveInstanceMethodUsageViewDescriptor(myMethod);
  }

  @Override
  protected UsageInfo @NotNull [] findUsages() {
    List<UsageInfo> result = new ArrayList<>();
    for (PsiReference reference : ReferencesSearch.search(myMethod, myRefactoringScope, false).findAll()) {
      result.add(new UsageInfo(reference));
    }
    return result.toArray(UsageInfo.EMPTY_ARRAY);
  }

  private boolean usesThis() {
    for (Variable variable : PsiTreeUtil.findChildrenOfType(myMethod, Variable.class)) {
      if ("this".equals(variable.getName()) && !isTargetFieldAccess(variable)) return true;
    }
    return false;
  }

  /** $this in $this->field where the field is the target. */
  private boolean isTargetFieldAccess(@NotNull Variable thisVariable) {
    if (!(myTargetVariable instanceof Field)) return false;
    PsiElement parent = thisVariable.getParent();
    return parent instanceof FieldReference && ((FieldReference)parent).getClassReference() == thisVariable &&
           myTargetVariable.getName().equals(((FieldReference)parent).getName());
  }

  private int targetParameterIndex() {
    if (!(myTargetVariable instanceof Parameter)) return -1;
    Parameter[] parameters = myMethod.getParameters();
    for (int i = 0; i < parameters.length; i++) {
      if (parameters[i] == myTargetVariable) return i;
    }
    return -1;
  }

  @Override
  protected boolean preprocessUsages(@NotNull Ref<UsageInfo[]> refUsages) {
    MultiMap<PsiElement, String> conflicts = new MultiMap<>();
    String methodName = myMethod.getName();
    if (myTargetClass == null) {
      conflicts.putValue(myMethod, PhpBundle.message("refactoring.move.instance.method.no.target.class"));
    }
    else if (myTargetClass.findMethodByName(methodName) != null) {
      conflicts.putValue(myTargetClass, PhpBundle.message("refactoring.move.instance.method.already.defined", myTargetClass.getName(), methodName));
    }
    boolean[] related = {false};
    PhpClassHierarchyUtils.processSuperMethods(myMethod, (method, subClass, superClass) -> {
      related[0] = true;
      return false;
    });
    PhpClassHierarchyUtils.processOverridingMethods(myMethod, (method, subClass, superClass) -> {
      related[0] = true;
      return false;
    });
    if (related[0]) conflicts.putValue(myMethod, PhpBundle.message("refactoring.move.instance.method.overridden", methodName));
    if (usesThis() && (myParameterName == null || myParameterName.isEmpty())) {
      conflicts.putValue(myMethod, PhpBundle.message("refactoring.move.instance.method.needs.parameter", methodName));
    }
    int targetIndex = targetParameterIndex();
    for (UsageInfo usage : refUsages.get()) {
      PsiElement element = usage.getElement();
      if (element == null) continue;
      if (myTargetVariable == null) {
        conflicts.putValue(element, PhpBundle.message("refactoring.move.instance.method.has.usages", methodName,
                                                      myTargetClass == null ? "?" : myTargetClass.getName()));
        continue;
      }
      if (!(element instanceof MethodReference) || ((MethodReference)element).getClassReference() == null ||
          ((MethodReference)element).isStatic()) {
        conflicts.putValue(element, PhpBundle.message("refactoring.move.instance.method.unsupported.call", methodName, element.getText()));
        continue;
      }
      if (targetIndex >= 0 && ((MethodReference)element).getParameters().length <= targetIndex) {
        conflicts.putValue(element, PhpBundle.message("refactoring.move.instance.method.no.argument", methodName, element.getText()));
      }
    }
    return showConflicts(conflicts, refUsages.get());
  }

  @Override
  protected void performMainRefactoring(UsageInfo[] usages) {
    if (myTargetClass == null) return;
    PhpClass sourceClass = myMethod.getContainingClass();
    boolean usesThis = usesThis();
    int targetIndex = targetParameterIndex();

    // Calls first, while the method is still where they resolve to.
    for (UsageInfo usage : usages) {
      PsiElement element = usage.getElement();
      if (element instanceof MethodReference) rewriteCall((MethodReference)element, usesThis, targetIndex);
    }
    String newText = buildMovedMethodText(sourceClass, usesThis, targetIndex);

    Method newMethod = PhpPsiElementFactory.createMethod(myProject, newText);
    PhpDocComment docComment = myMethod.getDocComment();
    PhpCodeEditUtil.insertClassMemberWithPhpDoc(myTargetClass, newMethod, docComment);
    if (docComment != null && docComment.isValid()) docComment.delete();
    myMethod.delete();
  }

  private void rewriteCall(@NotNull MethodReference call, boolean passObject, int targetIndex) {
    PhpExpression qualifier = call.getClassReference();
    if (qualifier == null || myTargetVariable == null) return;
    PsiElement[] arguments = call.getParameters();
    String newQualifier;
    List<String> newArguments = new ArrayList<>();
    if (passObject) newArguments.add(qualifier.getText());
    if (targetIndex >= 0) {
      if (arguments.length <= targetIndex) return;
      newQualifier = arguments[targetIndex].getText();
      if (!(arguments[targetIndex] instanceof Variable) && !(arguments[targetIndex] instanceof FieldReference)) {
        newQualifier = "(" + newQualifier + ")";
      }
    }
    else {
      newQualifier = qualifier.getText() + "->" + myTargetVariable.getName();
    }
    for (int i = 0; i < arguments.length; i++) {
      if (i != targetIndex) newArguments.add(arguments[i].getText());
    }
    String text = newQualifier + "->" + myMethod.getName() + "(" + String.join(", ", newArguments) + ")";
    call.replace(PhpPsiElementFactory.createPhpPsiFromText(myProject, MethodReference.class, text + ";"));
  }

  /** The text of the method as it will read in the target class. */
  private @NotNull String buildMovedMethodText(@Nullable PhpClass sourceClass, boolean usesThis, int targetIndex) {
    int base = myMethod.getTextRange().getStartOffset();
    String text = myMethod.getText();
    List<Edit> edits = new ArrayList<>();
    String objectName = "$" + myParameterName;
    Parameter target = myTargetVariable instanceof Parameter ? (Parameter)myTargetVariable : null;

    for (Variable variable : PsiTreeUtil.findChildrenOfType(myMethod, Variable.class)) {
      if (PsiTreeUtil.getParentOfType(variable, Parameter.class) != null) continue;
      String name = variable.getName();
      if ("this".equals(name)) {
        if (isTargetFieldAccess(variable)) {
          edits.add(new Edit(variable.getParent().getTextRange().shiftRight(-base), "$this"));
        }
        else {
          edits.add(new Edit(variable.getTextRange().shiftRight(-base), objectName));
        }
      }
      else if (target != null && target.getName().equals(name)) {
        edits.add(new Edit(variable.getTextRange().shiftRight(-base), "$this"));
      }
    }
    if (sourceClass != null) {
      for (ClassReference reference : PsiTreeUtil.findChildrenOfType(myMethod, ClassReference.class)) {
        String name = reference.getText();
        if ("self".equalsIgnoreCase(name) || "static".equalsIgnoreCase(name)) {
          edits.add(new Edit(reference.getTextRange().shiftRight(-base), sourceClass.getFQN()));
        }
      }
    }

    // The parameter list: the target parameter goes, the object parameter comes first.
    Parameter[] parameters = myMethod.getParameters();
    if (parameters.length > 0 || usesThis) {
      List<String> newParameters = new ArrayList<>();
      if (usesThis) newParameters.add((sourceClass != null ? sourceClass.getFQN() + " " : "") + objectName);
      for (int i = 0; i < parameters.length; i++) {
        if (i != targetIndex) newParameters.add(parameterText(parameters[i], sourceClass));
      }
      TextRange listRange = parameterListRange(text);
      if (listRange != null) {
        // Edits inside the parameter list (defaults) are replaced by the rebuilt list.
        edits.removeIf(edit -> listRange.contains(edit.range));
        edits.add(new Edit(listRange, String.join(", ", newParameters)));
      }
    }
    if (!"AS_IS".equals(myVisibility)) {
      String visibility = myVisibility.toLowerCase();
      int functionKeyword = text.indexOf("function");
      if (functionKeyword >= 0) {
        Matcher matcher = VISIBILITY.matcher(text.substring(0, functionKeyword));
        if (matcher.find()) {
          edits.add(new Edit(new TextRange(matcher.start(), matcher.end()), visibility));
        }
        else {
          edits.add(new Edit(new TextRange(functionKeyword, functionKeyword), visibility + " "));
        }
      }
    }

    edits.sort(Comparator.comparingInt((Edit edit) -> edit.range.getStartOffset()).reversed());
    StringBuilder builder = new StringBuilder(text);
    int lastStart = Integer.MAX_VALUE;
    for (Edit edit : edits) {
      if (edit.range.getEndOffset() > lastStart) continue;  // nested in an edit already made
      builder.replace(edit.range.getStartOffset(), edit.range.getEndOffset(), edit.replacement);
      lastStart = edit.range.getStartOffset();
    }
    return builder.toString();
  }

  /** The text of a parameter with self and static replaced by the source class. */
  private static @NotNull String parameterText(@NotNull Parameter parameter, @Nullable PhpClass sourceClass) {
    String text = parameter.getText();
    if (sourceClass == null) return text;
    int base = parameter.getTextRange().getStartOffset();
    List<ClassReference> references = new ArrayList<>(PsiTreeUtil.findChildrenOfType(parameter, ClassReference.class));
    references.sort(Comparator.comparingInt((ClassReference reference) -> reference.getTextRange().getStartOffset()).reversed());
    StringBuilder builder = new StringBuilder(text);
    for (ClassReference reference : references) {
      String name = reference.getText();
      if ("self".equalsIgnoreCase(name) || "static".equalsIgnoreCase(name)) {
        TextRange range = reference.getTextRange().shiftRight(-base);
        builder.replace(range.getStartOffset(), range.getEndOffset(), sourceClass.getFQN());
      }
    }
    return builder.toString();
  }

  /** The range between the parentheses of the method's parameter list. */
  private @Nullable TextRange parameterListRange(@NotNull String text) {
    int functionKeyword = text.indexOf("function");
    int open = functionKeyword < 0 ? -1 : text.indexOf('(', functionKeyword);
    if (open < 0) return null;
    int depth = 0;
    for (int i = open; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '(') depth++;
      else if (c == ')' && --depth == 0) return new TextRange(open + 1, i);
    }
    return null;
  }

  private static final class Edit {
    final TextRange range;
    final String replacement;

    Edit(@NotNull TextRange range, @NotNull String replacement) {
      this.range = range;
      this.replacement = replacement;
    }
  }

  @Override
  protected @NotNull String getCommandName() {
    return PhpBundle.message("refactoring.move.instance.method");
  }
}
