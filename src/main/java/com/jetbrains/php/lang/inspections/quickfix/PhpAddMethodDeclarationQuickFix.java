/*
 * Adds a declaration for a method that a PHP member reference calls but that does not exist yet.
 * applyFix first resolves and validates the target class outside any write action. It then, inside
 * a write action, takes argument types and unique names from the call's argument list, inserts the
 * method text into the class and starts a live template over it. The public static helpers reuse
 * the same steps to turn inferred PhpTypes into parameter lists, single type hints or PHPDoc
 * @param lines, depending on which language features the project supports.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.google.common.base.Predicates;
import com.intellij.codeInsight.CodeInsightUtilCore;
import com.intellij.codeInsight.FileModificationService;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateBuilderImpl;
import com.intellij.codeInsight.template.TemplateEditingAdapter;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.refactoring.PhpNameSuggestionUtil;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpAddMethodDeclarationQuickFix extends PhpQuickFixBase {

  /**
   * Shared stateless instance; the protected constructor still allows subclasses.
   */
  public static final PhpAddMethodDeclarationQuickFix INSTANCE = new PhpAddMethodDeclarationQuickFix();

  protected PhpAddMethodDeclarationQuickFix() {
  }

  @Override
  public @NotNull String getName() {
    return PhpBundle.message("php.add.method.declaration.quick.fix.text");
  }

  @Override
  public @NotNull String getFamilyName() {
    return getName();
  }

  /**
   * The method name is the text of the reference element, and the static modifier follows the
   * reference type. Parameters come from the call's arguments, typed with multiple type candidates
   * allowed.
   */
  @Override
  public void applyFix(@NotNull final Project project, @NotNull ProblemDescriptor descriptor) {
    final PsiElement element = descriptor.getPsiElement();
    final MemberReference reference = PsiTreeUtil.getParentOfType(element, MemberReference.class, false);
    if (reference == null) {
      return;
    }

    // Resolving and validating may report errors or ask to make the file writable, so it runs
    // before the write action; that is why startInWriteAction returns false.
    final PhpClass klass = findClassWithValidation(project, element, reference);

    if (klass == null) return;

    WriteAction.run(() -> {
      final boolean staticRef = reference.getReferenceType().isStatic();
      Collection<PhpParameterInfo> infos = getParametersInfos(reference);

      // The inserted method is post-processed and re-fetched, because the element returned by
      // insertion may no longer be valid after that step.
      final Method method = CodeInsightUtilCore.forcePsiPostprocessAndRestoreElement(
        buildMethod(element, makeParameterList(project, infos, klass, false, true), element.getText(), staticRef, klass));

      PhpClass containingClass = method.getContainingClass();
      // Without a containing class there is nothing to anchor the template to, so no template is
      // started.
      if (containingClass == null) {
        return;
      }

      runMethodTemplate(project, method, containingClass, infos);
    });
  }

  /**
   * The method body is set up only when the template finishes normally; a broken-off template, for
   * example one the user cancelled, leaves the inserted declaration as it is.
   */
  private static void runMethodTemplate(@NotNull final Project project, @NotNull final Method method, @NotNull final PhpClass klass, Collection<PhpParameterInfo> infos) {
    PhpAddFieldDeclarationQuickFix.runTemplate(method, createTemplate(method, klass, infos), new TemplateEditingAdapter() {
      @Override
      public void templateFinished(@NotNull Template template, boolean brokenOff) {
        if (!brokenOff) {
          PhpCodeEditUtil.setupMethodBody(project);
        }
      }

    });
  }

  /**
   * Parameters are matched to infos by name, which works because suggested names are unique;
   * StreamEx toMap would throw on a duplicate name. When a parameter has two or more candidate
   * hints and union types are unsupported, its type node becomes a template field. For example,
   * with candidates [Foo, Bar] the field defaults to Foo and offers Bar as a lookup.
   */
  public static @NotNull Template createTemplate(@NotNull Function method, @NotNull PsiElement context, @NotNull Collection<PhpParameterInfo> infos) {
    Map<String, PhpParameterInfo> infosMap = StreamEx.of(infos).toMap(PhpParameterInfo::getName, java.util.function.Function.identity());
    Project project = method.getProject();
    // Methods get their builder from PhpAddFieldDeclarationQuickFix; plain functions get a basic
    // builder.
    TemplateBuilderImpl templateBuilder = method instanceof Method? PhpAddFieldDeclarationQuickFix.replaceModifierElementBuilder(method) : new TemplateBuilderImpl(method);

    PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(context);

    for (Parameter parameter : method.getParameters()) {
      PhpParameterInfo info = infosMap.get(parameter.getName());
      if (info != null) {
        Collection<String> possibleTypeHints = info.getTypeHints(project, scope);
        if (possibleTypeHints.size() > 1 &&
            !PhpLanguageFeature.UNION_TYPES.isSupported(method.getProject())) {
          PsiElement parameterTypeNode = getParameterTypeNode(parameter);
          if (parameterTypeNode != null) {
            templateBuilder.replaceElement(parameterTypeNode, new ConstantNode(ContainerUtil.getFirstItem(possibleTypeHints)).withLookupStrings(possibleTypeHints));
          }
        }
      }
    }

    return templateBuilder.buildTemplate();
  }

  /**
   * For a nullable declaration such as ?Foo, the first class reference is returned, so the
   * replaced range excludes the question mark. Otherwise the declaration's first child is
   * returned; it is null when the parameter has no type declaration.
   */
  private static @Nullable PsiElement getParameterTypeNode(Parameter parameter) {
    PhpTypeDeclaration child = (PhpTypeDeclaration)PhpPsiUtil.getChildByCondition(parameter, t -> t instanceof PhpTypeDeclaration);
    if (child != null) {
      if (child.isNullable()) {
        return ContainerUtil.getFirstItem(child.getClassReferences());
      }
      return child.getFirstChild();
    }
    return null;
  }

  /**
   * Returns null in three cases: the class cannot be resolved (the resolver reports the error
   * itself), its file cannot be prepared for writing, or validateClass returns a non-empty
   * message, which is shown at the element.
   */
  static @Nullable PhpClass findClassWithValidation(@NotNull final Project project, @NotNull final PsiElement element, @NotNull MemberReference reference) {
    final PhpClass klass = resolveClassWithErrorReporting(project, reference, false);
    if (klass == null) return null;

    if (!FileModificationService.getInstance().prepareFileForWrite(klass.getContainingFile())) {
      return null;
    }

    String error = validateClass(project, klass);
    if (StringUtil.isNotEmpty(error)) {
      showErrorMessage(project, error, element);
      return null;
    }

    return klass;
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }

  /**
   * Visibility is private when the reference sits inside the target class and public otherwise.
   * For a static call Foo::bar($x) from outside Foo the text is "public static function bar" plus
   * the parameter list and an empty body. Interfaces get a semicolon instead of a body. The
   * returned method is the copy inserted into the class, not the parsed template.
   */
  protected static Method buildMethod(
    final PsiElement element, final String parameterList, final String functionName,
    final boolean staticRef, final @NotNull PhpClass klass
  ) {
    final StringBuilder sb = new StringBuilder();

    if (PhpCodeUtil.belongsTo(element, klass))
      sb.append("private");
    else
      sb.append("public");

    sb.append(" ").append(staticRef? "static " : "").append("function ").append(functionName).append(parameterList);
    if (klass.isInterface())
      sb.append(";");
    else
      sb.append("{\n}");
    final Method method = PhpCodeUtil.createMethodFromTemplate(klass, klass.getProject(), sb.toString());
    assert method != null;
    final PsiElement inserted = PhpCodeEditUtil.insertClassMember(klass, method);
    return (Method) inserted;
  }

  /**
   * Only the last ParameterList child of the reference is read. Whitespace, commas and children
   * without an AST node are skipped. Every other child becomes one parameter with a unique
   * suggested name and the child's type made global. With no argument list the result is empty.
   */
  public static @NotNull Collection<PhpParameterInfo> getParametersInfos(PhpExpression ref) {
    List<PhpParameterInfo> result = new SmartList<>();
    List<ParameterList> paramLists = PhpPsiUtil.getChildren(ref, ParameterList.INSTANCEOF);
    Set<String> parametersNames = new THashSet<>();

    if (!paramLists.isEmpty()) {
      ParameterList paramList = paramLists.get(paramLists.size() - 1);
      for (PsiElement child = paramList.getFirstPsiChild(); child != null; child = child.getNextSibling()) {
        final ASTNode childNode = child.getNode();
        if (childNode == null) {
          continue;
        }
        if (child instanceof PsiWhiteSpace || PhpPsiUtil.isOfType(child, PhpTokenTypes.opCOMMA)) {
          continue;
        }

        final String parameterName = suggestParameterName(parametersNames, child);
        result.add(createParameterTypeInfo(child.getProject(), new PhpType().add(child).global(child.getProject()), parameterName));
      }
    }

    return result;
  }

  /**
   * An empty type gives a name-only info. Otherwise the type is narrowed to legal hints and null
   * is split off into the nullable flag, so Foo|null yields types [Foo] with nullable true.
   */
  public static @NotNull PhpParameterInfo createParameterTypeInfo(@NotNull Project project, @NotNull PhpType type, @NotNull String parameterName) {
    if (type.isEmpty()) {
      return new PhpParameterInfo(parameterName);
    }

    PhpType suitableType = collectSuitableForParameterTypeHint(project, type);
    boolean nullable = suitableType.isNullable();
    return new PhpParameterInfo(parameterName, new SmartList<>(suitableType.filterNull().getTypes()), nullable);
  }

  /**
   * Each hint is concatenated directly before "$" and the name, and entries are joined by bare
   * commas. No type gives just "$a", so two untyped infos a and b give "($a,$b)". A null context
   * means no scope is used when the hints are rendered.
   */
  public static @NotNull String makeParameterList(Project project, @NotNull Collection<PhpParameterInfo> parameterInfos, @Nullable PsiElement context, boolean phpDocMethod, boolean allowMultipleTypes) {
    PhpPsiElement scope = context != null ? PhpCodeInsightUtil.findScopeForUseOperator(context) : null;
    return "(" + StreamEx.of(parameterInfos)
      .map(info -> createParameterTypeHint(project, info, scope, phpDocMethod, allowMultipleTypes) + "$" + info.getName())
      .joining(",") + ")";
  }

  /**
   * Wraps a raw PhpType in an unnamed info, turning its null part into the nullable flag.
   */
  public static @NotNull String createParameterTypeHint(Project project, @NotNull PhpType type, PhpPsiElement scope, boolean phpDocMethod, boolean allowMultipleTypes) {
    PhpParameterInfo info = new PhpParameterInfo("", new SmartList<>(type.filterNull().getTypes()), type.isNullable());

    return createParameterTypeHint(project, info, scope, phpDocMethod, allowMultipleTypes);
  }

  /**
   * In PHPDoc mode the full type presentation is returned. Otherwise a hint string containing "|"
   * counts as a union only if the project supports union types. Nullability is added only when
   * nullable types are supported: as a "?" prefix for a single type, or as a "|null" suffix for a
   * union. No hints, or a null hint string, give "".
   */
  public static @NotNull String createParameterTypeHint(Project project, @NotNull PhpParameterInfo info, PhpPsiElement scope, boolean phpDocMethod, boolean allowMultipleTypes) {
    if (phpDocMethod) {
      return PhpDocUtil.getTypePresentation(project, info.createType(), scope);
    }

    Collection<String> typeHints = info.getTypeHints(project, scope);

    StringBuilder res = new StringBuilder();
    if (!typeHints.isEmpty()) {
      final String typeHintString = PhpCodeUtil.getTypeHintString(project, allowMultipleTypes, typeHints);
      if (typeHintString != null) {
        boolean isUnionType = typeHintString.contains("|") && PhpLanguageFeature.UNION_TYPES.isSupported(project);
        if (!isUnionType && PhpLanguageFeature.NULLABLES.isSupported(project) && info.isNullable()) {
          res.append("?");
        }
        res.append(typeHintString);
        if (isUnionType && PhpLanguageFeature.NULLABLES.isSupported(project) && info.isNullable()) {
          res.append("|null");
        }
      }
    }
    return res.toString();
  }

  /**
   * Unknown types are dropped first. A lone anonymous class, mixed aside, becomes object when
   * object hints are supported. Mixed is checked against the original type, so any mixed part
   * makes the whole hint mixed when that hint is supported. Otherwise anonymous classes, static,
   * $this and this are removed.
   */
  public static @NotNull PhpType collectSuitableForParameterTypeHint(@NotNull Project project, @NotNull PhpType type) {
    PhpType result = type.filterUnknown();

    if (PhpLanguageFeature.OBJECT_TYPE_HINT.isSupported(project)) {
      String onlyType = ContainerUtil.getOnlyItem(result.filterMixed().getTypes());
      if (onlyType != null && PhpType.isAnonymousClass(onlyType)) {
        return new PhpType().add(PhpType.OBJECT.toString());
      }
    }
    if (PhpLanguageFeature.MIXED_TYPE_HINT.isSupported(project) && PhpType.intersects(type, PhpType.MIXED)) {
      return PhpType.MIXED;
    }

    return result.filterOut(NOT_PARAMETER_TYPE_HINT);
  }

  /**
   * Matches types that cannot be written as a parameter hint; the keyword checks ignore case.
   */
  private static final java.util.function.Predicate<String> NOT_PARAMETER_TYPE_HINT = Predicates.or(
    PhpType::isAnonymousClass,
    hint -> "static".equalsIgnoreCase(hint),
    hint -> "$this".equalsIgnoreCase(hint),
    hint -> "this".equalsIgnoreCase(hint)
  );

  public static String getParameterDoc(PhpExpression ref) {
    StringBuilder sb = new StringBuilder();
    Set<String> parametersNames = new THashSet<>();
    List<ParameterList> paramLists = PhpPsiUtil.getChildren(ref, ParameterList.INSTANCEOF);
    if (!paramLists.isEmpty()) {
      ParameterList paramList = paramLists.get(paramLists.size() - 1);
      PsiElement child = paramList.getFirstPsiChild();
      while (child != null) {
        final ASTNode childNode = child.getNode();
        if (childNode != null) {
          final IElementType childType = childNode.getElementType();
          if (childType == PhpTokenTypes.opCOMMA) {
            sb.append('\n');
          }
          else if (child instanceof PhpExpression) {
            if (sb.length() > 0) {
              sb.append("\n");
            }
            sb.append("* ").append("@param ");

            String typeStr = PhpDocUtil.getTypePresentation(ref.getProject(), ((PhpExpression)child).getType(), PhpCodeInsightUtil.findScopeForUseOperator(child));
            if (!typeStr.isEmpty()) {
              sb.append(typeStr).
                append(' ');
            }

            String parameterName = suggestParameterName(parametersNames, child);
            sb.append('$').append(parameterName);
          }
          child = child.getNextSibling();
        }
      }
    }
    return sb.toString();
  }

  /**
   * Appends the smallest free counter to a taken name. If "value" and "value1" are taken, the
   * result is "value2". The chosen name is added to the set, which callers share across one
   * argument list.
   */
  private static String suggestParameterName(@NotNull Set<String> parametersNames, @NotNull PsiElement child) {
    String name = PhpNameSuggestionUtil.parameterNameByElement(child);
    if (parametersNames.contains(name)) {
      int index = 1;
      while (parametersNames.contains(name + index)) {
        index++;
      }
      name += index;
    }

    parametersNames.add(name);
    return name;
  }

  /**
   * Renders one type as a hint through an unnamed info; a null scopeHolder means no import scope
   * is used.
   */
  public static @NotNull String createTypeHint(Project project, PhpType type, @Nullable PsiElement scopeHolder, boolean phpDocMethod, boolean allowMultipleTypes) {
    PhpPsiElement scope = scopeHolder != null ? PhpCodeInsightUtil.findScopeForUseOperator(scopeHolder) : null;
    PhpParameterInfo info = createParameterTypeInfo(project, type, "");
    return StringUtil.notNullize(createParameterTypeHint(project, info, scope, phpDocMethod, allowMultipleTypes));
  }
}
