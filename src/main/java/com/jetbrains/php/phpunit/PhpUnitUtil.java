/*
 * Classifies PHP classes, methods and files as PHPUnit tests, recognizes PHPUnit XML configuration
 * files, and reads PHPUnit-specific PHPDoc tags. Class checks run from the cached isTestClass to
 * isTestClass(class, allowSuite), which accepts a public static suite method or else walks the
 * superclass chain with isRootTestClass through the cached extendsRootTestClass. Method checks
 * first require a public, non-abstract method, then swap an abstract containing class for a
 * concrete direct subclass before checking the name, suite or @test annotation. Class results are
 * cached per class and recomputed after any PSI modification.
 */
package com.jetbrains.php.phpunit;

import com.intellij.ide.scratch.ScratchUtil;
import com.intellij.notification.NotificationGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ArrayUtil;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocCoversTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocDataProviderTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocDependsTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocExpectedExceptionTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.openapi.util.text.StringUtil.startsWith;
import static com.intellij.util.ObjectUtils.tryCast;
import static com.jetbrains.php.lang.PhpLangUtil.equalsClassNames;
import static com.jetbrains.php.lang.PhpLangUtil.equalsMethodNames;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.findPrevSiblingOfAnyType;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.getChildByCondition;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.getParentByCondition;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.isOfType;

public final class PhpUnitUtil {

  public static final NotificationGroup NOTIFICATION_GROUP = NotificationGroup.toolWindowGroup("PHPUnit", ToolWindowId.RUN, false);

  /**
   * Legacy underscore-style base class name; isRootTestClass matches it by short name, so a
   * namespace prefix does not matter.
   */
  private static final String PHPUNIT_TEST_CLASS = "PHPUnit_Framework_TestCase";
  private static final String PHPUNIT_SUITE_METHOD = "suite";
  private static final String PHPUNIT_TEST_METHOD_PREFIX = "test";
  private static final String PHPUNIT_TEST_METHOD_ANNOTATION = "@test";
  private static final String TAG_PHPUNIT = "phpunit";
  /**
   * Type covering both the namespaced and the legacy base class names.
   */
  public static PhpType PHPUNIT_TEST_CLASS_BASE_TYPE = PhpType.from("\\PHPUnit\\Framework\\TestCase", PHPUNIT_TEST_CLASS);
  public static final String PHPUNIT_TEST_CLASS_FQN = "\\PHPUnit\\Framework\\TestCase";
  public static final String PHPUNIT_XML_DIST = "phpunit.xml.dist";
  public static final String PHPUNIT_XML = "phpunit.xml";
  public static final String PHPUNIT = "phpunit";
  public static final String XML = "xml";
  public static final String GET_PHPUNIT_PHAR_URL = "https://phar.phpunit.de/phpunit.phar";
  public static final String PHPUNIT_PHAR = "phpunit.phar";
  /**
   * Delegates to the cached isTestClass, so classes that have only a suite method also pass;
   * findTestClass uses it.
   */
  public static final Condition<PhpClass> IS_TEST_CLASS_ALLOW_SUITE_CONDITION = phpClass -> isTestClass(phpClass);
  public static final String TOOL_NAME = "PHPUnit";

  public static final String CODE_COVERAGE_IGNORE_TAG = "@codeCoverageIgnore";

  private PhpUnitUtil() {
  }

  @Nullable
  public static PhpClass findClassByFQNInFile(@NotNull final String fqn,
                                              @NotNull final PsiFile psiFile,
                                              @NotNull final Project project) {
    // Scratch PHP files are searched directly by comparing each class's presentable FQN, instead
    // of looking the name up in the project index.
    if (psiFile instanceof PhpFile && ScratchUtil.isScratch(psiFile.getVirtualFile())) {
      return PhpPsiUtil.findClass((PhpFile)psiFile, aClass -> equalsClassNames(aClass.getPresentableFQN(), fqn));
    }
    // The index can return same-named classes from many files; only a class whose containing file
    // is this exact PsiFile instance is accepted, the first in iteration order, else null.
    final Collection<PhpClass> classes = PhpIndex.getInstance(project).getClassesByFQN(fqn);
    for (PhpClass phpClass : classes) {
      final PsiFile containingFile = phpClass.getContainingFile();
      if (containingFile == psiFile) {
        return phpClass;
      }
    }
    return null;
  }

  public static Collection<PhpClass> getTestCaseClasses(@NotNull final Project project) {
    // Only the namespaced base class is looked up here; the legacy underscore name is not
    // included.
    return PhpIndex.getInstance(project).getClassesByFQN(PHPUNIT_TEST_CLASS_FQN);
  }

  public static boolean isTestClass(@NotNull final PhpClass phpClass) {
    // Caches isTestClass(phpClass, true) on the class; any PSI modification in the project
    // invalidates it.
    return CachedValuesManager.getCachedValue(phpClass, () ->
      new CachedValueProvider.Result<>(isTestClass(phpClass, true), PsiModificationTracker.MODIFICATION_COUNT)
    );
  }

  public static boolean isTestClass(@NotNull PhpClass phpClass, boolean allowSuite) {
    // These kinds are rejected before the suite check, so an abstract class with a suite method is
    // still not a test class.
    if (phpClass.isAbstract() || phpClass.isInterface() || phpClass.isAnonymous()) {
      return false;
    }
    if (allowSuite) {
      // The suite check runs before the hierarchy walk, so a class with a public static
      // non-abstract suite() counts whatever its parent is.
      Method method = phpClass.findMethodByName(PHPUNIT_SUITE_METHOD);
      if (isSuiteMethod(method)) {
        return true; //class with suite() method is test class
      }
    }
    return extendsRootTestClass(phpClass);
  }

  /**
   * Class is test suite when it has public static suite method.
   */
  public static boolean isTestSuite(@NotNull PhpClass phpClass) {
    return isSuiteMethod(phpClass.findMethodByName(PHPUNIT_SUITE_METHOD));
  }

  public static boolean isRunnableTestClass(@NotNull PhpClass phpClass) {
    // An abstract class counts as runnable only if it reaches the root test class and some direct
    // subclass is a test class without relying on suite; a concrete class goes through the cached
    // check, which allows suite.
    return phpClass.isAbstract() ? extendsRootTestClass(phpClass) && getRealTestClass(phpClass) != null : isTestClass(phpClass);
  }

  public static boolean extendsRootTestClass(@NotNull PhpClass phpClass) {
    return CachedValuesManager.getCachedValue(phpClass, () -> {
      // Ref lets the processor lambda record the match; the whole walk result is cached like
      // isTestClass.
      Ref<Boolean> isTestClassRef = Ref.create(false);
      PhpClassHierarchyUtils.processSuperClasses(phpClass, true, true, aClass -> {
        if (isRootTestClass(aClass)) {
          isTestClassRef.set(true);
        }
        // Returning false stops the traversal as soon as one root test class is found.
        return !isTestClassRef.get();
      });
      return new CachedValueProvider.Result<>(isTestClassRef.get(), PsiModificationTracker.MODIFICATION_COUNT);
    });
  }

  public static boolean isRootTestClass(PhpClass aClass) {
    String superFqn = aClass.getSuperFQN();
    // With a parent, the check is on the direct parent only: the namespaced TestCase, or any
    // parent whose short name is the legacy name, e.g. \Foo\PHPUnit_Framework_TestCase.
    if (superFqn != null) {
      return equalsClassNames(PHPUNIT_TEST_CLASS_FQN, superFqn) ||
             equalsClassNames(PHPUNIT_TEST_CLASS, PhpLangUtil.toShortName(superFqn));
    }

    // Without a parent, the class itself is compared against both base class names, so the base
    // class counts when it is reached in the walk.
    String fqn = aClass.getFQN();
    return equalsClassNames(PhpLangUtil.toFQN(PHPUNIT_TEST_CLASS), fqn) || equalsClassNames(PHPUNIT_TEST_CLASS_FQN, fqn);
  }

  private static boolean canBeTestMethod(@NotNull Method method) {
    // Public and non-abstract is the shared precondition for suite and test methods.
    return !method.isAbstract() && method.getAccess().isPublic();
  }

  private static boolean isSuiteMethod(@Nullable Method method) {
    // Null-safe, so callers can pass findMethodByName results directly.
    return method != null &&
           equalsMethodNames(PHPUNIT_SUITE_METHOD, method.getNameCS()) &&
           canBeTestMethod(method) &&
           method.isStatic();

  }

  @Nullable
  private static PhpClass getRealTestClass(@NotNull PhpClass containingClass) {
    // Only direct subclasses are inspected, and suite methods are not allowed there; the first
    // match in the order getDirectSubclasses returns wins, and deeper descendants are never found.
    for (PhpClass clazz : PhpClassHierarchyUtils.getDirectSubclasses(containingClass)) {
      if (isTestClass(clazz, false)) {
        return clazz;
      }
    }
    return null;
  }

  /**
   * @return true when method is public, not abstract, belongs to a test class
   * and has prefix "test", @test annotation or is the suite method
   */
  public static boolean isTestMethod(@NotNull PhpClass containingClass, @NotNull final Method method) {
    // Non-public or abstract methods are rejected before any class lookup.
    if (canBeTestMethod(method)) {
      return isTestMethodInternal(containingClass, method);
    }
    return false;
  }

  /**
   * @return true when method is public, not abstract, belongs to a test class
   * and has prefix "test", @test annotation or is the suite method
   */
  public static boolean isTestMethod(@NotNull final Method method) {
    if (canBeTestMethod(method)) {
      // A method with no containing class cannot be a test method.
      PhpClass containingClass = method.getContainingClass();
      if (containingClass == null) {
        return false;
      }
      return isTestMethodInternal(containingClass, method);
    }
    return false;
  }

  private static boolean isTestMethodInternal(@NotNull PhpClass containingClass, @NotNull final Method method) {
    // For an abstract base such as BaseTest declaring testFoo, a concrete direct subclass such as
    // FooTest extends BaseTest stands in, so inherited test methods are still recognized.
    if (containingClass.isAbstract()) {
      containingClass = getRealTestClass(containingClass);
      if (containingClass == null) {
        return false;
      }
    }
    return isTestClass(containingClass) && hasTestMethodSignature(method);
  }

  public static boolean hasTestMethodSignature(@NotNull Method method) {
    // The prefix check is case-sensitive: testFoo and even testing match, TestFoo only matches
    // through an @test tag.
    if (startsWith(method.getNameCS(), PHPUNIT_TEST_METHOD_PREFIX) || isSuiteMethod(method)) {
      return true;
    }
    else {
      // Check if method is annotated @test
      PhpDocComment docComment = method.getDocComment();
      if (docComment != null) {
        return PhpDocUtil.hasDocTagWithName(docComment, PHPUNIT_TEST_METHOD_ANNOTATION);
      }
    }
    return false;
  }

  public static boolean isPhpUnitConfigurationFile(@NotNull PsiFile psiFile) {
    if (psiFile instanceof XmlFile) {
      XmlFile xmlFile = (XmlFile)psiFile;
      XmlTag rootTag = xmlFile.getRootTag();
      // Only the root tag name decides, compared ignoring case, so <PHPUnit> also matches; the
      // file name is not checked.
      if (rootTag != null && rootTag.getName().equalsIgnoreCase(TAG_PHPUNIT)) {
        return true;
      }
    }
    return false;
  }

  @Nullable
  public static PhpClass findTestClass(@NotNull PhpFile phpFile) {
    return PhpPsiUtil.findClass(phpFile, IS_TEST_CLASS_ALLOW_SUITE_CONDITION);
  }

  public static boolean isPhpUnitTestFileName(@NotNull String fileNameWithoutExtension) {
    // equalsIgnoreCase accepts alltests, while contains is case-sensitive, so UserTest passes but
    // usertest does not.
    return fileNameWithoutExtension.equalsIgnoreCase("AllTests") || fileNameWithoutExtension.contains("Test");
  }

  public static boolean isPhpUnitTestFile(@NotNull PsiFile psiFile) {
    if (psiFile instanceof PhpFile) {
      PhpFile phpFile = (PhpFile)psiFile;
      VirtualFile virtualFile = phpFile.getVirtualFile();
      // Both the file name rule and the presence of a test class are required; neither alone is
      // enough.
      if (virtualFile != null && isPhpUnitTestFileName(virtualFile.getNameWithoutExtension()) && findTestClass(phpFile) != null) {
        return true;
      }
    }
    return false;
  }

  @NotNull
  public static Pair<String, String> getClassFqnAndMethodName(@Nullable PhpDocRef dataProvider, @NotNull String testClassNamespace) {
    if (dataProvider != null) {
      // The last DOC_IDENTIFIER is taken as the method name and the identifier before it as the
      // class; with only provide, the class is null and provide is the method.
      final PsiElement child = dataProvider.getLastChild();
      final PsiElement methodIdentifier = isOfType(child, PhpDocTokenTypes.DOC_IDENTIFIER)
                                          ? child
                                          : findPrevSiblingOfAnyType(child, PhpDocTokenTypes.DOC_IDENTIFIER);
      if (methodIdentifier != null) {
        final PsiElement classIdentifier = findPrevSiblingOfAnyType(methodIdentifier, PhpDocTokenTypes.DOC_IDENTIFIER);
        return Pair.create(getClassFqn(classIdentifier, testClassNamespace), methodIdentifier.getText());
      }
    }
    // Both values are null when no reference or identifier exists.
    return Pair.empty();
  }

  @Nullable
  private static String getClassFqn(@Nullable final PsiElement classIdentifier, @NotNull final String testClassNamespace) {
    if (classIdentifier == null) {
      return null;
    }
    final String className = classIdentifier.getText();
    // An explicit namespace reference right before the class identifier wins; otherwise the test
    // class's namespace is used, and both parts are turned into FQNs before being joined.
    final PhpNamespaceReference namespaceReference = tryCast(classIdentifier.getPrevSibling(), PhpNamespaceReference.class);
    final String namespace = namespaceReference != null ? namespaceReference.getFullName() : testClassNamespace;
    return PhpLangUtil.concat(PhpLangUtil.toFQN(namespace), PhpLangUtil.toFQN(className));
  }

  @Nullable
  public static String getDefaultCoveredClassName(@Nullable final PhpClass clazz) {
    final PhpDocComment docComment = clazz != null ? clazz.getDocComment() : null;
    // Only the first @coversDefaultClass tag is read; a null class or a missing doc comment leaves
    // the tag null.
    final PhpDocTag defaultCoveredClassTag =
      docComment != null
      ? ArrayUtil.getFirstElement(docComment.getTagElementsByName("@coversDefaultClass"))
      : null;
    final PhpReference reference = getChildByCondition(defaultCoveredClassTag, PhpReference.INSTANCEOF);
    // Null when no PhpReference child is found under the tag.
    return reference != null ? reference.getFQN() : null;
  }

  public static boolean isPhpUnitTag(@Nullable final PhpDocTag docTag) {
    if (docTag == null) {
      return false;
    }
    // These tags are recognized by their PSI type rather than by name.
    if (docTag instanceof PhpDocExpectedExceptionTag ||
        docTag instanceof PhpDocDataProviderTag ||
        docTag instanceof PhpDocDependsTag ||
        docTag instanceof PhpDocCoversTag) {
      return true;
    }
    // Exact, case-sensitive name match for the one tag without a dedicated PSI type.
    return StringUtil.equals(docTag.getName(), "@coversDefaultClass");
  }

  public static boolean isInPhpUnitTag(@Nullable PsiElement element) {
    // Finds the nearest enclosing PhpDocTag, with PhpDocComment as the search limit, so text in a
    // comment outside any tag gives null.
    final PhpDocTag docTag = getParentByCondition(element, false, PhpDocTag.INSTANCEOF, PhpDocComment.INSTANCEOF);
    // @uses is accepted here but not by isPhpUnitTag.
    return docTag != null && (isPhpUnitTag(docTag) || StringUtil.equals(docTag.getName(), "@uses"));
  }
}
