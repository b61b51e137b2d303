/*
 * Reports @dataProvider references on PHPUnit test methods that do not resolve to a method, and
 * offers a quick fix that creates the provider. The visitor reads a method's @dataProvider tags
 * and keeps the method only if it is a test method in a class. It splits each tag's reference into
 * an optional class FQN and a method name, then resolves both through resolveClassAndMethod. When
 * no method is found it reports a problem, and attaches the fix only on the fly when
 * getProviderTargetClass yields a class. The fix repeats the same resolution: if the method now
 * exists it just opens it, otherwise it inserts a stub built from a template and places the caret
 * at the stub's return.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.phpunit.PhpUnitUtil;

import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitUndefinedDataProviderInspection extends PhpInspection {
  /**
   * One shared instance is enough because the fix holds no state and rereads everything from the
   * problem descriptor.
   */
  private static final LocalQuickFix[] FIXES = {new PhpCreateDataProviderQuickFix()};
  private static final String DATA_PROVIDER_TAG = "@dataProvider";

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethod(Method method) {
        final PhpDocTag[] dataProvidersTags = getDataProvidersTags(method);
        if (ArrayUtil.isEmpty(dataProvidersTags)) {
          return;
        }

        final PhpClass containingClass = method.getContainingClass();
        // A method outside a class, or one that is not a test method, is ignored even when it has
        // provider tags.
        if (containingClass == null || !PhpUnitUtil.isTestMethod(containingClass, method)) {
          return;
        }
        for (PhpDocTag dataProviderTag : dataProvidersTags) {
          // A tag with no PhpDocRef child yields null, which check treats as nothing to report.
          check(PsiTreeUtil.getChildOfType(dataProviderTag, PhpDocRef.class), containingClass);
        }
      }

      private void check(@Nullable PhpDocRef dataProvider, @NotNull PhpClass testClass) {
        if (dataProvider == null) {
          return;
        }

        // The first element is null when the reference names only a method; a null method name
        // means there is nothing to check.
        final Pair<String, String> classFqnAndMethodName = PhpUnitUtil.getClassFqnAndMethodName(dataProvider, testClass.getNamespaceName());
        final String classFqn = classFqnAndMethodName.getFirst();
        final String methodName = classFqnAndMethodName.getSecond();
        if (methodName == null) {
          return;
        }

        final Pair<PhpClass, Method> classAndMethod = resolveClassAndMethod(classFqn, methodName, dataProvider, testClass);
        // A resolved provider method means no problem.
        if (classAndMethod.getSecond() != null) {
          return;
        }
        boolean isQuickFixImplementable = false;
        // Without a target class (an unresolved or ambiguous class, or an interface), the problem
        // is still reported but carries no fix.
        if (isOnTheFly && getProviderTargetClass(dataProvider, classAndMethod.getFirst(), classFqn) != null) {
          isQuickFixImplementable = true;
        }
        holder.registerProblem(dataProvider,
                               PhpBundle.message("inspection.undefined.phpunit.provider", getPresentableName(classFqn, methodName)),
                               isQuickFixImplementable ? FIXES : LocalQuickFix.EMPTY_ARRAY);
      }

      @NotNull
      private String getPresentableName(@Nullable String classFqn, @NotNull String methodName) {
        // With a class FQN the message shows the presentable FQN followed by "::" and the method
        // name; otherwise it shows the bare method name.
        final String result = classFqn != null ? PhpLangUtil.toPresentableFQN(classFqn) + "::" + methodName : methodName;
        return result;
      }
    };
  }

  @NotNull
  private static Pair<PhpClass, Method> resolveClassAndMethod(@Nullable String classFqn,
                                                              @NotNull String methodName,
                                                              @NotNull PhpDocRef docRef,
                                                              @NotNull PhpClass containingClass) {
    // A class-qualified reference must resolve to exactly one PhpClass. That class is accepted
    // only if the reference text is fully qualified or the class shares the test class's
    // namespace. Otherwise both halves of the pair are null, which makes check report the problem
    // with no fix.
    if (classFqn != null) {
      final List<PhpClass> classes = StreamEx.of(docRef.getReferences())
        .map(PsiReference::resolve)
        .select(PhpClass.class)
        .toList();

      final PhpClass clazz = classes.size() == 1 ? classes.get(0) : null;
      final Pair<PhpClass, Method> result = clazz != null &&
                                            (PhpLangUtil.isFqn(docRef.getText()) ||
                                             PhpLangUtil.equalsNamespaceNames(containingClass.getNamespaceName(),
                                                                              clazz.getNamespaceName()))
                                            ? Pair.create(clazz, clazz.findMethodByName(methodName))
                                            : Pair.empty();
      return result;
    }

    // An unqualified name is looked up in the test class itself, with no class in the first slot.
    final Pair<PhpClass, Method> result = Pair.create(null, containingClass.findMethodByName(methodName));
    return result;
  }

  public static PhpDocTag @NotNull [] getDataProvidersTags(@NotNull Method method) {
    // Methods of type PhpDocMethod yield no tags, so the visitor returns before any check.
    if (method instanceof PhpDocMethod) {
      PhpDocTag[] tags = PhpDocTag.EMPTY_ARRAY;
      return tags;
    }

    final PhpDocComment docComment = method.getDocComment();
    final PhpDocTag[] tags = docComment != null ? docComment.getTagElementsByName(DATA_PROVIDER_TAG) : PhpDocTag.EMPTY_ARRAY;
    return tags;
  }

  @Nullable
  private static PhpClass getProviderTargetClass(@NotNull PhpDocRef dataProvider,
                                                 @Nullable PhpClass resolvedClass,
                                                 @Nullable String classFqn) {
    // An unqualified provider goes into the class enclosing the doc reference. A qualified one
    // goes only into a resolved class that is not an interface; otherwise there is no target and
    // no fix.
    if (classFqn == null) {
      return PsiTreeUtil.getParentOfType(dataProvider, PhpClass.class);
    }
    return resolvedClass != null && !resolvedClass.isInterface() ? resolvedClass : null;
  }

  // Opens the method, placing the caret at the semicolon of its return statement when there is one.
  private static void focusOnMethod(@NotNull PsiElement method) {
    final Project project = method.getProject();
    // The first return statement found anywhere inside the method's subtree is used.
    final PhpReturn phpReturn = PsiTreeUtil.findChildOfType(method, PhpReturn.class);
    final PsiElement returnSemicolon = phpReturn != null
                                       ? PhpPsiUtil.getChildOfType(phpReturn, PhpTokenTypes.opSEMICOLON)
                                       : null;

    PhpCodeUtil.openRelatedFile(project, returnSemicolon != null ? returnSemicolon : method);
  }

  private static class PhpCreateDataProviderQuickFix implements LocalQuickFix {
    /**
     * For example, with the name "provideData" the stub is "public function provideData() { return
     * ; }"; its empty return leaves the semicolon for focusOnMethod to place the caret on.
     */
    private static final String PHPUNIT_DATA_PROVIDER_QUICK_TEMPLATE = "public function %NAME%() { return ; }";

    @Nls
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("php.create.data.provider.quick.fix.family.name");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The fix works only on the PhpDocRef that check registered the problem on; any other start
      // element makes it do nothing.
      final PhpDocRef dataProvider = ObjectUtils.tryCast(descriptor.getStartElement(), PhpDocRef.class);
      if (dataProvider == null) {
        return;
      }

      final PhpClass testClass = PsiTreeUtil.getParentOfType(dataProvider, PhpClass.class);
      if (testClass == null) {
        return;
      }

      final Pair<String, String> classFqnAndMethodName =
        PhpUnitUtil.getClassFqnAndMethodName(dataProvider, testClass.getNamespaceName());
      final Pair<PhpClass, Method> classAndMethod = resolveClassAndMethod(classFqnAndMethodName.getFirst(),
                                                                          classFqnAndMethodName.getSecond(),
                                                                          dataProvider, testClass);

      // If the provider exists by the time the fix runs, it is opened rather than created a second
      // time.
      if (classAndMethod.getSecond() != null) {
        focusOnMethod(classAndMethod.getSecond());
        return;
      }
      final PhpClass providerTargetClass = getProviderTargetClass(dataProvider,
                                                                  classAndMethod.getFirst(),
                                                                  classFqnAndMethodName.getFirst());
      // Null here means an interface or an unresolved qualified class, so nothing is created.
      if (providerTargetClass == null) {
        return;
      }
      PsiElement createdMethod = createProviderMethod(classFqnAndMethodName.getSecond(), providerTargetClass);
      if (createdMethod != null) {
        focusOnMethod(createdMethod);
      }
    }

    @Nullable
    private static PsiElement createProviderMethod(@NotNull String methodName, @NotNull PhpClass clazz) {
      final Method method = PhpCodeUtil.createMethodFromTemplate(clazz, clazz.getProject(),
                                                                 PHPUNIT_DATA_PROVIDER_QUICK_TEMPLATE.replace("%NAME%", methodName));
      // Null, whether from a failed template or a failed insert, leaves the caret where it was.
      return method != null ? PhpCodeEditUtil.insertClassMember(clazz, method) : null;
    }
  }
}
