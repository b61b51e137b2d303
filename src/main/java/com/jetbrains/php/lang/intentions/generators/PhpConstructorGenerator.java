/*
 * Builds a PHP constructor method for a class from the IDE's "PHP Constructor" code template.
 * Callers add fields and parameters through the chained with methods, then call createConstructor.
 * That call fills the template attributes from the collected elements in the order they were
 * added: class name, parameter list, @param doc lines, an empty throws doc and the body. It then
 * collapses blank lines and parses the text into a Method paired with the doc comment just before
 * it. Fields become parameters that are assigned to properties, while parameters are forwarded to
 * parent::__construct when getConstructor() returns non-null.
 */
package com.jetbrains.php.lang.intentions.generators;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddMethodDeclarationQuickFix;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpConstructorGenerator {

  public static final String PHP_CONSTRUCTOR_TEMPLATE = "PHP Constructor";

  public static final String CLASS_NAME_ATTR = "CLASS_NAME";
  public static final String PARAM_LIST_ATTR = "PARAM_LIST";
  public static final String PARAM_DOC_ATTR = "PARAM_DOC";
  public static final String THROWS_DOC_ATTR = "THROWS_DOC";
  public static final String BODY_ATTR = "BODY";

  @NotNull private final Collection<PhpNamedElement> myElements;
  @NotNull private final PhpClass myClass;

  public PhpConstructorGenerator(@NotNull PhpClass phpClass) {
    myElements = new ArrayList<>();
    myClass = phpClass;
  }

  /**
   * Appends to the shared list and returns this for chaining, so call order fixes where these
   * fields appear relative to parameters added by withParameters.
   */
  public PhpConstructorGenerator withFields(@NotNull Collection<Field> fields) {
    myElements.addAll(fields);
    return this;
  }

  /**
   * Appends to the same list as withFields; these elements are emitted through paramToString and
   * forwarded to the parent call rather than assigned to properties.
   */
  public PhpConstructorGenerator withParameters(@NotNull Collection<Parameter> parameters) {
    myElements.addAll(parameters);
    return this;
  }

  @Nullable
  public Pair<PhpDocComment, Method> createConstructor() throws PhpInvalidTemplateException {
    // The template may use any of the attributes set in getConstructorAttributes, keyed by the
    // *_ATTR names declared above.
    String constructorTemplate = PhpCodeUtil.getCodeTemplate(PHP_CONSTRUCTOR_TEMPLATE, getConstructorAttributes(),
                                                             myClass.getProject());
    //remove empty lines from the generated template
    constructorTemplate = constructorTemplate.replaceAll("(\\s*\\n)+", "\n");
    return createConstructorFromTemplate(myClass.getProject(), myClass.isInterface(), constructorTemplate);
  }

  @NotNull
  public static Pair<PhpDocComment, Method> createConstructorFromTemplate(Project project,
                                                                          boolean isInterface,
                                                                          String constructorTemplate) throws PhpInvalidTemplateException {
    // Parsing fails on text that does not form a method, which is reported as a checked exception
    // carrying the full template text.
    Method constructor = PhpCodeUtil.createMethodFromTemplate(project, isInterface, constructorTemplate);
    if (constructor == null) {
      throw new PhpInvalidTemplateException("Invalid template:\n" + constructorTemplate);
    }
    // The doc comment half of the pair is null when the parsed method has no doc comment directly
    // before it.
    return Pair.create(getPhpDoc(constructor), constructor);
  }

  @Nullable
  private static PhpDocComment getPhpDoc(@NotNull Method constructor) {
    // Skips at most one whitespace sibling before the method; any other element in between means
    // no doc comment is returned.
    PsiElement prev = constructor.getPrevPsiSibling();
    if (prev instanceof PsiWhiteSpace) {
      prev = prev.getPrevSibling();
    }
    return (prev instanceof PhpDocComment) ? (PhpDocComment)prev : null;
  }

  private Properties getConstructorAttributes() {
    Properties attributes = new Properties();
    attributes.setProperty(CLASS_NAME_ATTR, myClass.getName());
    attributes.setProperty(PARAM_LIST_ATTR, getParameterList());
    attributes.setProperty(PARAM_DOC_ATTR, getParameterDoc());
    // Nothing is collected for thrown exceptions, so this slot is always empty.
    attributes.setProperty(THROWS_DOC_ATTR, "");
    attributes.setProperty(BODY_ATTR, getBody());
    return attributes;
  }

  private String getParameterDoc() {
    StringBuilder sb = new StringBuilder();
    for (PhpNamedElement element : myElements) {
      if (sb.length() > 0) {
        sb.append("\n");
      }
      sb.append("* ").append("@param ");
      String typeStr = PhpDocUtil.getTypePresentation(myClass.getProject(), element.getType(),
                                                      PhpCodeInsightUtil.findScopeForUseOperator(element));
      if (!typeStr.isEmpty()) {
        sb.append(typeStr).append(' ');
      }
      sb.append('$').append(element.getName());
    }
    return sb.toString();
  }

  /**
   * Joins elements with bare commas; parameters keep their own declaration text, while fields get
   * the type hint from getTypeHint, e.g. "int $a,$b" for an int field a and an untyped field b.
   */
  protected String getParameterList() {
    StringBuilder buf = new StringBuilder();
    boolean isFirst = true;
    for (PhpNamedElement element : myElements) {
      if (isFirst) {
        isFirst = false;
      }
      else {
        buf.append(',');
      }
      if (element instanceof Parameter) {
        buf.append(PhpCodeUtil.paramToString((Parameter)element));
      }
      else {
        String typeHint = getTypeHint(element);
        if (!typeHint.isEmpty()) {
          buf.append(typeHint).append(' ');
        }
        buf.append("$").append(element.getName());
      }
    }
    return buf.toString();
  }

  /**
   * Fields become "$this->x=$x;" lines and parameters become arguments of the parent call; with
   * field a and parameter b the body is "parent::__construct($b);\n$this->a=$a;", and trim drops
   * the last assignment's trailing newline.
   */
  private String getBody() {
    StringBuilder fieldAssignments = new StringBuilder();
    StringBuilder parentCallList = new StringBuilder();
    for (PhpNamedElement element : myElements) {
      if (element instanceof Field) {
        String fieldName = element.getName();
        fieldAssignments.append("$this->").append(fieldName);
        fieldAssignments.append("=").append('$').append(fieldName);
        fieldAssignments.append(";\n");
      }
      else if (element instanceof Parameter) {
        if (parentCallList.length() > 0) parentCallList.append(',');
        parentCallList.append('$').append(element.getName());
      }
    }

    StringBuilder result = new StringBuilder();
    // Without a constructor from getConstructor(), the parameters still appear in the signature
    // but are not forwarded to any parent call.
    if (parentCallList.length() > 0 && myClass.getConstructor() != null) {
      result.append("parent::__construct(").append(parentCallList).append(");");
      if (fieldAssignments.length() > 0) result.append('\n');
    }
    if (fieldAssignments.length() > 0) result.append(fieldAssignments);
    return result.toString().trim();
  }

  @NotNull
  static String getTypeHint(@NotNull PhpNamedElement element) {
    Project project = element.getProject();
    PhpType declaredType = element.getDeclaredType();
    PhpType type = getTypeWithPreservedSelf(project, declaredType.isEmpty() ? element.getType() : declaredType);
    PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(element);

    return PhpAddMethodDeclarationQuickFix.createTypeHint(project, type, scope, false, PhpLanguageFeature.UNION_TYPES.isSupported(project));
  }

  @NotNull
  private static PhpType getTypeWithPreservedSelf(@NotNull Project project, @NotNull PhpType type) {
    // Drops self/static-style polymorphic entries, makes the rest global, and adds "\self" once if
    // anything was dropped, e.g. {static, \Foo} becomes {\Foo, \self}.
    PhpType typeWithoutPolymorphic = type.filterOut(PhpTypeSignatureKey.POLYMORPHIC_CLASS::isSigned);
    boolean withSelfOrStaticType = type.size() != typeWithoutPolymorphic.size();
    PhpType globalType = typeWithoutPolymorphic.global(project);

    return withSelfOrStaticType ? globalType.add("\\self") : globalType;
  }
}
