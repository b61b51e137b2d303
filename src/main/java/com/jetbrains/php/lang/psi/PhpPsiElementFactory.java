/*
 * Builds PHP PSI elements from text. Each method wraps a fragment in the smallest PHP program that
 * makes it parse, such as a class A, a function f or a use statement, then parses it into a
 * non-physical dummy file and pulls the wanted node back out. Most public methods only compose
 * that surrounding syntax and hand it to a few locator helpers. These search the dummy file by
 * class, by exact element type, by token set, or by a fixed child path. The locators differ in
 * policy: some stop descending at a match, some keep walking so later matches replace earlier
 * ones, and only some assert that a result was found. The class holds only a logger and a message
 * constant, and every lookup parses its own fresh file.
 */
package com.jetbrains.php.lang.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocParamTagImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.ExtendsList;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.ImplementsList;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpEnumCase;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpParameterType;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;
import com.jetbrains.php.util.PhpContractUtil;

import java.util.Collection;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static-only utility; every factory method needs the Project only to reach PsiFileFactory.
 */
public final class PhpPsiElementFactory {
  /**
   * Used for LOG.assertTrue precondition checks on caller-supplied names.
   */
  private static final Logger LOG = Logger.getInstance(PhpPsiElementFactory.class);
  /**
   * Prefix of assertion messages; callers append the whole dummy file text so a failed parse can
   * be inspected.
   */
  private static final String CANNOT_CREATE_ELEMENT_FROM_TEXT = "cannot create element from text:\n";

  /**
   * Private constructor: the class is never instantiated.
   */
  private PhpPsiElementFactory() {
  }

  /**
   * fqnList is inserted verbatim after "extends", so a comma-separated text such as "\\A, \\B"
   * yields a list with several entries; the outermost ExtendsList found is returned.
   */
  public static PsiElement createExtendsList(final Project project, String fqnList) {
    return createPhpPsiFromText(project, ExtendsList.class, "interface A extends " + fqnList + " {}");
  }

  /**
   * Same approach as createExtendsList, but in a class declaration, so the list follows
   * "implements".
   */
  public static PsiElement createImplementsList(final Project project, String fqnList) {
    return createPhpPsiFromText(project, ImplementsList.class, "class A implements " + fqnList + " {}");
  }

  /**
   * Delegates to createMethod, which wraps the text in class A so it parses as a constructor
   * method.
   */
  public static @NotNull Method createClassEmptyConstructor(@NotNull Project project) {
    return PhpPsiElementFactory.createMethod(project, "public function __construct(){ }");
  }

  /**
   * The name alone is the whole program after the opening tag. createFromText(Class) returns the
   * last ConstantReference visited, and the assert only fires when assertions are enabled.
   */
  public static @NotNull ConstantReference createConstantReference(final Project project, final @NotNull String constantName) {
    final ConstantReference element = createFromText(project, ConstantReference.class, constantName);
    assert element != null : "createConstantReference failed for '" + constantName + "'";
    return element;
  }

  public static @NotNull ClassConstantReference createClassConstantReferenceUsingSelf(final Project project, final @NotNull String constantName) {
    // self:: must appear inside a method of a class for the parser to see a class constant access;
    // constantName FOO produces the statement "self::FOO;".
    final String exprBuilder = "class A{\n" +
                               "public function f(){\n" +
                               "self::" + constantName + ";\n" +
                               "}\n" +
                               "}";
    final ClassConstantReference element = createFromText(project, ClassConstantReference.class, exprBuilder);
    assert element != null : "createClassConstantReferenceUsingSelf failed for '" + constantName + "'";
    return element;
  }

  public static @NotNull FieldReference createFieldReferenceUsingSelf(final Project project, final @NotNull String fieldName) {
    // The static field access has no trailing semicolon; fieldName count produces "self::$count"
    // inside method f.
    final String exprBuilder = "class A{\n" +
                               "public function f(){\n" +
                               "self::$" + fieldName + "\n" +
                               "}}";
    final FieldReference element = createFromText(project, FieldReference.class, exprBuilder);
    assert element != null : "createFieldReferenceUsingSelf failed for '" + fieldName + "'";
    return element;
  }

  public static @NotNull FieldReference createFieldReferenceUsingThis(final Project project, final @NotNull String fieldName) {
    // fieldName is appended after "$this->" without a dollar sign, e.g. name gives "$this->name".
    final String exprBuilder = "class A{\n" +
                               "public function f(){\n" +
                               "$this->" + fieldName + "\n" +
                               "}}";
    final FieldReference element = createFromText(project, FieldReference.class, exprBuilder);
    assert element != null : "createFieldReferenceUsingThis failed for '" + fieldName + "'";
    return element;
  }

  /**
   * isDynamic chooses the syntax. With objectParam obj and fieldName x, true gives "$obj->x" and
   * false gives "obj::x"; in the static form no dollar sign is added to objectParam. The assertion
   * message reuses the createFieldReferenceUsingThis wording.
   */
  public static @NotNull FieldReference createFieldReference(final Project project, final @NotNull String objectParam, final @NotNull String fieldName, final boolean isDynamic) {
    final String exprBuilder = "class A{\n" +
                               "public function f(){\n" +
                               (isDynamic ? ("$" + objectParam + "->") :  (objectParam + "::")) + fieldName + "\n" +
                               "}}";
    final FieldReference element = createFromText(project, FieldReference.class, exprBuilder);
    assert element != null : "createFieldReferenceUsingThis failed for '" + fieldName + "'";
    return element;
  }

  public static @NotNull Parameter createParameter(Project project, final @NotNull String parameterName) {
    // Adds the dollar sign and reuses createComplexParameter, so parameterName must not already
    // start with one.
    return createComplexParameter(project, "$" + parameterName);
  }

  public static @NotNull Parameter createComplexParameter(Project project, final @NotNull String parameterText) {
    // parameterText is placed verbatim between the parentheses of function foo, so it may carry a
    // type and a default, e.g. "int $a = 1"; the outermost Parameter is returned.
    final String builder = "function foo(" +
                           parameterText +
                           "){}";
    return createPhpPsiFromText(project, Parameter.class, builder);
  }

  public static @NotNull Variable createVariable(final @NotNull Project project, final @NotNull String variableName, final boolean dollarPrefix) {
    // The method adds its own syntax around the name, so a leading dollar here would double it.
    LOG.assertTrue(!variableName.startsWith("$"));

    String text;
    // true parses the plain statement "$x;"; false parses the interpolated string "\"${x}\";", so
    // the Variable returned is the one inside a double-quoted string.
    if (dollarPrefix) {
      text = "$" + variableName + ";";
    } else {
      text = "\"${" + variableName + "}\";";
    }
    return PhpPsiElementFactory.createPhpPsiFromText(project, Variable.class, text);
  }

  /**
   * Every text-based locator parses through here. The "<?php\n" prefix lets callers pass bare
   * code, and the file name uses PHP's default extension. The current time is passed as the
   * modification stamp and false as the event-system flag, so the file is not physical and raises
   * no PSI change events.
   */
  private static @NotNull PsiFile createDummyFile(final Project project, final String fileText) {
    final PsiFile file = PsiFileFactory.getInstance(project)
      .createFileFromText("DUMMY__." + PhpFileType.INSTANCE.getDefaultExtension(),
                          PhpFileType.INSTANCE, "<?php\n" + fileText,
                          System.currentTimeMillis(), false);
    return file;
  }

  /**
   * The path {0,2} takes the file's first child, then that child's first child, then steps two
   * siblings forward. The Statement must therefore be the third child of the file's first child,
   * or the class assertion in createFromText fails.
   */
  public static @NotNull Statement createStatement(final @NotNull Project project, final @NotNull String statementText) {
    return createFromText(project, Statement.class, statementText, new int[]{0, 2});
  }

  public static @NotNull ClassReference createClassReference(final @NotNull Project project, final @NotNull String qualifiedName) {
    // The name is parsed in the return-type position after the colon; the function needs no body
    // for the reference to exist.
    return createPhpPsiFromText(project, ClassReference.class, "function f() : " + qualifiedName);
  }

  public static @NotNull PhpReturnType createReturnType(final @NotNull Project project, final @NotNull String returnType) {
    // Same return-type wrapping as createClassReference, but the whole PhpReturnType is returned,
    // so nullable or union text is kept.
    return createPhpPsiFromText(project, PhpReturnType.class, "function f() : " + returnType);
  }

  public static @NotNull PhpParameterType createParameterType(final @NotNull Project project, final @NotNull String type) {
    // The type text precedes a parameter $a, so the returned PhpParameterType covers exactly the
    // caller's text.
    return createPhpPsiFromText(project, PhpParameterType.class, "function f(" + type + " $a) {}");
  }

  public static @NotNull PhpReturn createReturnStatement(final @NotNull Project project, final @Nullable String argument) {
    final StringBuilder statementTextBuilder = new StringBuilder();
    statementTextBuilder.append("return");

    // A null argument yields "return;"; "$a" yields "return $a;".
    if (argument != null) {
      statementTextBuilder.append(" ").append(argument);
    }
    statementTextBuilder.append(";");

    return createPhpPsiFromText(project, PhpReturn.class, statementTextBuilder.toString());
  }

  public static @NotNull Function createFunction(final @NotNull Project project, final @NotNull String text) {
    return createPhpPsiFromText(project, Function.class, text);
  }

  public static @NotNull FunctionReference createFunctionReference(final @NotNull Project project, final @NotNull String text) {
    // The semicolon turns the call text, e.g. "foo($a)", into an expression statement so it parses
    // at top level.
    return createPhpPsiFromText(project, FunctionReference.class, text + ";");
  }

  public static @NotNull Method createMethod(final @NotNull Project project, final @NotNull String text) {
    // Wrapping in class A makes a "function ..." text parse as a Method rather than a top-level
    // Function.
    final String dummyFileTextBuilder = "class A{" + text + "}";
    return createPhpPsiFromText(project, Method.class, dummyFileTextBuilder);
  }

  public static @NotNull PhpPsiElement createClassField(final @NotNull Project project,
                                                        final @NotNull PhpModifier modifier,
                                                        final @NotNull String name,
                                                        final @Nullable String defaultValue,
                                                        final @Nullable String declaredType) {
    // Overload for fields that are not readonly.
    return createClassField(project, modifier, false, name, defaultValue, declaredType);
  }

  public static @NotNull PhpPsiElement createClassField(final @NotNull Project project,
                                                        final @NotNull PhpModifier modifier,
                                                        final boolean isReadonly,
                                                        final @NotNull String name,
                                                        final @Nullable String defaultValue,
                                                        final @Nullable String declaredType) {
    // Each optional piece carries its own leading " = " or space, so an omitted default or type
    // leaves no stray tokens.
    final String initializer = defaultValue != null ? " = " + defaultValue : "";
    final String formattedTypeString = declaredType != null ? " " + declaredType : "";
    // A dollar sign is added only when missing, so "x" and "$x" give the same field.
    final String fieldName = name.startsWith("$") ? name : "$" + name;

    // When not readonly, a single space keeps the modifier separated from the rest.
    final String readonly = isReadonly ? " readonly" : " ";

    // With name count, default 0, type int and isReadonly true, the class body is the modifier
    // text followed by " readonly int $count = 0;". The result is the element typed CLASS_FIELDS,
    // and the locator asserts that it exists.
    final String dummyFileTextBuilder = "class A{ " + modifier + readonly + formattedTypeString + " " + fieldName + initializer + ";}";
    return createPhpPsiFromText(project, PhpElementTypes.CLASS_FIELDS, dummyFileTextBuilder);
  }

  public static @NotNull PhpPsiElement createClassConstant(final @NotNull Project project, final @Nullable PhpModifier modifier, final @NotNull String name, final @NotNull String defaultValue) {
    // A null modifier contributes nothing, so name MAX and value 10 give "class A{  const MAX =
    // 10;}". The result is the element typed CLASS_CONSTANTS.
    final String dummyFileTextBuilder = "class A{ " +
                                        (modifier != null ? modifier.toString() : "") + " const " + name + " = " + defaultValue + ";" +
                                        "}";
    return createPhpPsiFromText(project, PhpElementTypes.CLASS_CONSTANTS, dummyFileTextBuilder);
  }

  public static @NotNull PhpModifierList createModifierList(final Project project, final PhpModifier modifier) {
    // The modifier precedes method f in class A; the returned list is the modifier list parsed for
    // that method.
    final String dummyFileContext = "class A {\n" +
                                    modifier +
                                    " function f() {" +
                                    "}" +
                                    "}";
    return createPhpPsiFromText(project, PhpModifierList.class, dummyFileContext);
  }

  public static @NotNull ParameterList createParameterList(final @NotNull Project project, final @NotNull String text) {
    // The text sits in a function declaration without a body, so it parses as parameters.
    return createPhpPsiFromText(project, ParameterList.class, "function f(" + text + ")");
  }

  public static @NotNull ParameterList createArgumentList(final @NotNull Project project, final @NotNull String text) {
    // The same ParameterList class is used for call arguments here: the text sits between the
    // parentheses of a call to f.
    return createPhpPsiFromText(project, ParameterList.class, "f(" + text + ")");
  }

  public static @NotNull MethodReference createMethodReference(final @NotNull Project project, final @NotNull String text) {
    // The semicolon lets a call such as "$a->b()" parse as a statement.
    return createPhpPsiFromText(project, MethodReference.class, text + ";");
  }

  /**
   * Token-set locator for PhpPsiElements. It returns null when nothing matches and makes no
   * assertion.
   */
  public static @Nullable PhpPsiElement createPhpPsiFromText(final Project project, final TokenSet set, final @NotNull String text) {
    // A one-element array lets the anonymous visitor hand the result back.
    final PhpPsiElement[] ret = new PhpPsiElement[]{null};
    final PsiFile file = createDummyFile(project, text);
    file.accept(new PhpElementVisitor() {
      @Override
      public void visitPhpElement(final PhpPsiElement element) {
        ASTNode node = element.getNode();
        // A matching element is stored and not descended into, but its sibling subtrees are still
        // visited. So a nested match is hidden by its outer match, while a later sibling match
        // replaces an earlier one.
        if (node != null && set.contains(node.getElementType())) {
          ret[0] = element;
        } else {
          element.acceptChildren(this);
        }
      }

      // Elements that do not reach visitPhpElement, such as the file itself, whitespace and
      // tokens, are only passed through to their children so nested PHP elements are still found.
      @Override
      public void visitElement(final @NotNull PsiElement element) {
        element.acceptChildren(this);
      }
    });

    return ret[0];
  }

  /**
   * Same search policy as the TokenSet overload, but compares one exact element type and asserts
   * that a match was found.
   */
  public static @NotNull PhpPsiElement createPhpPsiFromText(final Project project, final IElementType type, final @NotNull String text) {
    final Ref<PhpPsiElement> ret = new Ref<>();
    final PsiFile file = createDummyFile(project, text);
    file.accept(new PhpElementVisitor() {
      @Override
      public void visitElement(final @NotNull PsiElement element) {
        element.acceptChildren(this);
      }

      @Override
      public void visitPhpElement(final PhpPsiElement element) {
        ASTNode node = element.getNode();
        if (node != null && node.getElementType() == type) {
          ret.set(element);
        }
        else {
          element.acceptChildren(this);
        }
      }
    });
    // The assertion message carries the full dummy file text.
    assert !ret.isNull() : CANNOT_CREATE_ELEMENT_FROM_TEXT + file.getText();
    return ret.get();
  }

  /**
   * Class-based locator used by most factory methods. PhpRecursiveElementVisitor walks the tree,
   * and visitPhpElement decides whether to stop.
   */
  public static @NotNull <T extends PhpPsiElement> T createPhpPsiFromText(final @NotNull Project project, final Class<T> aClass,
                                                                        final @NotNull String text) {
    final Ref<PhpPsiElement> ret = new Ref<>();
    final PsiFile file = createDummyFile(project, text);
    file.accept(new PhpRecursiveElementVisitor() {
      @Override
      public void visitPhpElement(final PhpPsiElement element) {
        // A match is not descended into, so the outer of two nested matches wins; among sibling
        // matches, the last one visited wins.
        if (aClass.isInstance(element)) {
          ret.set(element);
        } else {
          element.acceptChildren(this);
        }
      }
    });
    //noinspection unchecked
    final T t = (T)ret.get();
    // Only enforced when assertions are enabled; the message shows what was actually parsed.
    assert aClass.isInstance(t) : "cannot create element from text:\n" + file.getText();
    return t;
  }

  /**
   * Walks a fixed child path instead of searching. Each entry in path means one step to the first
   * child followed by that many steps to the next sibling.
   */
  public static @NotNull <T extends PsiElement> T createFromText(final @NotNull Project project, final Class<T> aClass, final String text, final int[] path) {
    final PsiFile file = createDummyFile(project, text);
    PsiElement ret = file;
    for (int skip : path) {
      // These assertions stop the walk with a readable message, instead of a NullPointerException,
      // when the tree is shorter than the path expects.
      assert ret != null : CANNOT_CREATE_ELEMENT_FROM_TEXT + file.getText();
      ret = ret.getFirstChild();

      for (int i = 0; i < skip; ++i) {
        assert ret != null : CANNOT_CREATE_ELEMENT_FROM_TEXT + file.getText();
        ret = ret.getNextSibling();
      }
    }

    // The element at the end of the path must be of the requested class.
    assert aClass.isInstance(ret) : CANNOT_CREATE_ELEMENT_FROM_TEXT + file.getText();
    //noinspection unchecked
    return (T)ret;
  }

  /**
   * Visits every element, including those nested inside a match, and overwrites on each match. It
   * therefore returns the last match in pre-order, which for nested matches is the innermost; it
   * returns null with no assertion when nothing matches.
   */
  public static @Nullable <T extends PsiElement> T createFromText(final @NotNull Project project, final Class<T> aClass, final String text) {
    final PsiElement[] ret = new PsiElement[]{null};
    final PsiFile file = createDummyFile(project, text);
    file.accept(new PhpElementVisitor() {
      @Override
      public void visitElement(final @NotNull PsiElement element) {
        if (aClass.isInstance(element)) {
          ret[0] = element;
        }
        element.acceptChildren(this);
      }
    });

    //noinspection unchecked
    return (T)ret[0];
  }

  /**
   * Built directly rather than through createDummyFile, which would add a newline. The space after
   * the opening tag is expected as the file's second child, and the cast throws ClassCastException
   * if the parser places something else there.
   */
  public static PsiWhiteSpace createWhiteSpace(Project project) {
    PsiFile psiFile = PsiFileFactory.getInstance(project).createFileFromText("DUMMY__." + PhpFileType.INSTANCE.getDefaultExtension(),
                                                                             PhpFileType.INSTANCE, "<?php ",
                                                                             System.currentTimeMillis(), false);
    return (PsiWhiteSpace)psiFile.getChildren()[1];
  }

  /**
   * Same technique as createWhiteSpace, with a newline after the opening tag as the whitespace
   * taken from index 1.
   */
  public static PsiWhiteSpace createNewLine(Project project) {
    PsiFile psiFile = PsiFileFactory.getInstance(project).createFileFromText("DUMMY__." + PhpFileType.INSTANCE.getDefaultExtension(),
                                                                             PhpFileType.INSTANCE, "<?php\n",
                                                                             System.currentTimeMillis(), false);
    return (PsiWhiteSpace)psiFile.getChildren()[1];
  }

  /**
   * Unlike createFromText(Class), this does not descend into a match, but it keeps visiting
   * siblings. It returns the last outermost match in traversal order, or null.
   */
  public static  @Nullable <T extends PsiElement> T createFirstFromText(final @NotNull Project project, final Class<T> aClass, final String text) {
    final PsiElement[] ret = new PsiElement[]{null};
    final PsiFile file = createDummyFile(project, text);
    file.accept(new PhpElementVisitor() {
      @Override
      public void visitElement(final @NotNull PsiElement element) {
        if (aClass.isInstance(element)) {
          ret[0] = element;
        } else {
          element.acceptChildren(this);
        }
      }
    });

    //noinspection unchecked
    return (T)ret[0];
  }

  /**
   * Exact-type search over every element, tokens included. Each match overwrites the last, so the
   * last one in pre-order is returned, or null.
   */
  public static PsiElement createFromText(final Project project, final IElementType elementType, final String text) {
    final PsiElement[] ret = new PsiElement[]{null};
    final PsiFile file = PhpPsiElementFactory.createDummyFile(project, text);
    file.accept(new PhpElementVisitor() {
      @Override
      public void visitElement(final @NotNull PsiElement element) {
        final ASTNode node = element.getNode();
        if (node != null && node.getElementType() == elementType) {
          ret[0] = element;
        }
        element.acceptChildren(this);
      }
    });

    return ret[0];
  }

  /**
   * Same as the IElementType overload but accepts any type in the set.
   */
  public static PsiElement createFromText(final Project project, final TokenSet elementType, final String text) {
    final PsiElement[] ret = new PsiElement[]{null};
    final PsiFile file = PhpPsiElementFactory.createDummyFile(project, text);
    file.accept(new PhpElementVisitor() {
      @Override
      public void visitElement(final @NotNull PsiElement element) {
        final ASTNode node = element.getNode();
        if (node != null && elementType.contains(node.getElementType())) {
          ret[0] = element;
        }
        element.acceptChildren(this);
      }
    });

    return ret[0];
  }

  /**
   * Gives callers the whole parsed dummy file; the text still receives the "<?php\n" prefix.
   */
  public static PsiFile createPsiFileFromText(final Project project, final String text) {
    return createDummyFile(project, text);
  }

  /**
   * The fragment is named "fragment." plus PHP's default extension; context and isPhysical are
   * passed straight to the implementation.
   */
  public static @NotNull PhpExpressionCodeFragment createExpressionCodeFragment(final @NotNull Project project, final @NotNull CharSequence text, final @Nullable PsiElement context, boolean isPhysical) {
    @NonNls final String name = "fragment." + PhpFileType.INSTANCE.getDefaultExtension();
    return new PhpExpressionCodeFragmentImpl(project, name, text, context, isPhysical);
  }

  /**
   * Type counterpart of createExpressionCodeFragment, using the same naming scheme.
   */
  public static @NotNull PhpTypeCodeFragment createTypeCodeFragment(@NotNull final Project project, @NotNull final CharSequence text,
                                                                  @Nullable final PsiElement context, boolean isPhysical) {
    @NonNls final String name = "fragment." + PhpFileType.INSTANCE.getDefaultExtension();
    return new PhpTypeCodeFragment(project, name, text, context, isPhysical);
  }

  public static @NotNull PsiElement createOpConcat(@NotNull final Project project) {
    // The program has exactly one concatenation operator, between the two literals.
    PsiElement element = createFromText(project, PhpTokenTypes.opCONCAT, "'1'.'1';");
    return element;
  }

  public static @NotNull PsiElement createOpConcatAsgn(@NotNull final Project project) {
    // Parses a concatenation-assignment to a variable and keeps its operator token.
    PsiElement element = createFromText(project, PhpTokenTypes.opCONCAT_ASGN, "$a.='1';");
    return element;
  }

  public static @NotNull PsiElement createArrow(@NotNull final Project project) {
    // Takes the -> token from an instance property access.
    PsiElement element = createFromText(project, PhpTokenTypes.ARROW, "$a->b;");
    return element;
  }

  public static @NotNull PsiElement createScopeResolution(@NotNull final Project project) {
    // Takes the :: token from a static access on $a.
    PsiElement element = createFromText(project, PhpTokenTypes.SCOPE_RESOLUTION, "$a::b;");
    return element;
  }

  public static PsiElement createQuest(@NotNull final Project project) {
    // The ? comes from a nullable return type; the function needs no body.
    return createFromText(project, PhpTokenTypes.opQUEST, "function f():?string");
  }

  public static PsiElement createColon(@NotNull final Project project) {
    // The colon is taken from the return-type separator.
    return createFromText(project, PhpTokenTypes.opCOLON, "function f():string");
  }

  public static @NotNull PsiElement createComma(@NotNull final Project project) {
    // The only comma in the program is the one between the two parameters.
    PsiElement element = createFromText(project, PhpTokenTypes.opCOMMA, "function foo($a,$b){}");
    return element;
  }

  public static @NotNull PhpUseList createUseStatement(@NotNull Project project, @NotNull String fqn, @Nullable String alias) {
    // A plain use statement without a function or const keyword.
    return createUseStatementWithKeyword(project, null, fqn, alias);
  }

  public static @NotNull PhpUseList createUseStatementWithKeyword(@NotNull Project project,
                                                                  @Nullable String keyword,
                                                                  @NotNull String fqn,
                                                                  @Nullable String alias)
  {
    // Validates fqn and alias through PhpContractUtil before any text is built.
    PhpContractUtil.assertFqn(fqn);
    PhpContractUtil.assertNoQualifier(alias);

    // Builds "use [keyword ]fqn[ as alias];" with one leading backslash removed from fqn. For
    // example, keyword function, fqn "\\A\\f" and alias g give "use function A\\f as g;".
    StringBuilder builder = new StringBuilder("<?php\nuse ");
    if (StringUtil.isNotEmpty(keyword)) builder.append(keyword).append(" ");
    builder.append(StringUtil.trimStart(fqn, "\\"));
    if (StringUtil.isNotEmpty(alias)) builder.append(" as ").append(alias);
    builder.append(";\n");

    PhpUseList list = createFromText(project, PhpUseList.class, builder.toString());
    return list;
  }

  /**
   * Parses in the given template language with no PHP prefix added, and returns the file's first
   * child, whatever element that is.
   */
  public static @NotNull PsiElement createPhpFragmentInTemplateLanguage(@NotNull Project project,
                                                                      @NotNull Language templateLanguage,
                                                                      @NotNull String text)
  {
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("DUMMY__", templateLanguage, text);
    PsiElement firstChild = file.getFirstChild();
    return firstChild;
  }

  public static @NotNull PhpUseList createTraitClassImport(@NotNull final Project project, @NotNull final String fqn) {
    // The use statement sits inside a class body, so the returned list is the trait import of
    // ClassA rather than a namespace import.
    PhpUseList list = PhpPsiElementFactory.createFromText(project, PhpUseList.class, "<?php\n" +
                                                                          " class ClassA {\n"+
                                                                          "use " + fqn + ";\n"+
                                                                          "}\n");
    return list;
  }

  public static @NotNull PhpUseList createGroupUseStatementWithKeyword(@NotNull final Project project,
                                                                       final @Nullable String keyword,
                                                                       final @NotNull String fqn,
                                                                       final @NotNull Collection<? extends PhpGroupUseElement> uses) {
    // Delegates without a trailing comma.
    return createGroupUseStatement(project, keyword, fqn, uses, false);
  }

  public static @NotNull PhpUseList createGroupUseStatement(@NotNull final Project project,
                                                            final @Nullable String keyword,
                                                            final @NotNull String fqn,
                                                            final @NotNull Collection<? extends PhpGroupUseElement> uses,
                                                            boolean trailingComma) {
    // Only the prefix is validated up front; each entry's alias is checked in the loop.
    PhpContractUtil.assertFqn(fqn);

    StringBuilder builder = new StringBuilder("<?php\nuse ");
    if (StringUtil.isNotEmpty(keyword)) builder.append(keyword).append(" ");
    builder.append(StringUtil.trimStart(fqn, "\\"));
    builder.append('{');

    // The first flag places commas between entries only, not before the first one.
    boolean first = true;
    for (PhpGroupUseElement use : uses) {
      if (first) {
        first = false;
      } else {
        builder.append(',');
      }

      // A keyword may be given per entry or for the whole list, not both. LOG.assertTrue reports a
      // violation through the logger, and the entry keyword is still appended.
      if (StringUtil.isNotEmpty(use.keyword)) {
        LOG.assertTrue(StringUtil.isEmpty(keyword), "Either a PhpUseList or PhpUse level keyword must be provided, not both");
        builder.append(use.keyword).append(" ");
      }

      builder.append(use.name);
      if (StringUtil.isNotEmpty(use.alias)) {
        PhpContractUtil.assertNoQualifier(use.alias);
        builder.append(" as ").append(use.alias);
      }
    }

    // A trailing comma is added only when at least one entry exists. fqn "\\A" with entries C and
    // "D as E" gives "use A{C,D as E,};"; no entries give "use A{};".
    if (trailingComma && !uses.isEmpty()) {
      builder.append(',');
    }

    builder.append("};\n");

    PhpUseList list = createFromText(project, PhpUseList.class, builder.toString());
    return list;
  }

  /**
   * A namespace is parsed as the qualifier of an invented class name, so the input must be
   * non-empty and must not already end with a backslash.
   */
  public static @NotNull PhpNamespaceReference createNamespaceReference(@NotNull Project project,
                                                                      @NotNull String namespaceReference,
                                                                      boolean phpDoc) {
    LOG.assertTrue(!StringUtil.endsWith(namespaceReference, "\\"));
    LOG.assertTrue(!StringUtil.isEmpty(namespaceReference));

    // true parses "@var NS\\Bar" in a doc comment, giving the PHPDoc form of the reference; false
    // parses "new NS\\A();". Either way the last PhpNamespaceReference visited is returned.
    if (phpDoc) {
      PhpNamespaceReference reference =
        PhpPsiElementFactory.createFromText(project, PhpNamespaceReference.class, "<?php\n/*** @var " + namespaceReference + "\\Bar */\n");
      return reference;
    } else {
      PhpNamespaceReference reference =
        PhpPsiElementFactory.createFromText(project, PhpNamespaceReference.class, "<?php\nnew " + namespaceReference + "\\A();\n");

      return reference;
    }
  }

  public static @NotNull PhpDocType createPhpDocType(final @NotNull Project project, final @NotNull String qualifiedName) {
    // The name is parsed as the type of an @var tag, and the outermost PhpDocType is returned.
    return createPhpPsiFromText(project, PhpDocType.class, "/** @var " + qualifiedName + "  */\n");
  }

  public static @NotNull Collection<PhpDocType> createPhpDocTypes(final @NotNull Project project, final @NotNull String typePresentation) {
    // Returns every PhpDocType the parser places directly under the parsed tag, so one type
    // presentation can yield several elements.
    final PhpDocParamTagImpl docTag = createPhpPsiFromText(project, PhpDocParamTagImpl.class, "/** @var " + typePresentation + "  */\n");
    return PsiTreeUtil.getChildrenOfTypeAsList(docTag, PhpDocType.class);
  }

  public static @NotNull PhpDocRef createPhpDocRef(@NotNull Project project, @NotNull String name) {
    // The name is parsed as the target of an @see tag.
    return createPhpPsiFromText(project, PhpDocRef.class, "/** @see " + name + "  */\n");
  }

  public static @NotNull StringLiteralExpression createStringLiteralExpression(@NotNull Project project, @NotNull String content, boolean singleQuote) {
    // content is placed between the chosen quotes as is, so any escaping it needs must already be
    // in the text.
    final String quote = singleQuote ? "'" : "\"";
    return createPhpPsiFromText(project, StringLiteralExpression.class, quote + content + quote);
  }

  public static @NotNull PhpDocTag createPhpDocTag(Project project, String docTagContent) {
    // The doc comment is attached to function a so it parses as a doc block; the outermost
    // PhpDocTag is returned.
    return createPhpPsiFromText(project, PhpDocTag.class, "/** " + docTagContent + "  */\n" +
                                                          "function a() {}");
  }

  public static PsiElement createNamedArgumentNameIdentifier(Project project, String name) {
    // Later matches overwrite earlier ones, so an identifier token found after the called function
    // name is kept rather than the function name itself.
    return createFromText(project, PhpTokenTypes.IDENTIFIER, "f(" + name + ": $a);");
  }

  public static @NotNull PhpAttributesList createAttributesList(Project project, String attributeText) {
    // attributeText is the content inside #[ ], applied to class a.
    return createPhpPsiFromText(project, PhpAttributesList.class, "#[" + attributeText + "] class a{}");
  }

  public static @NotNull PhpMatchArm createMatchArm(Project project, String conditionText, String bodyText) {
    // The subject a and the trailing semicolon only make a valid match expression around the
    // single arm.
    return createPhpPsiFromText(project, PhpMatchArm.class, "match (a) { " + conditionText + " => " + bodyText + "};");
  }

  public static @NotNull PhpEnumCase createEnumCase(Project project,
                                                    @NotNull String enumCaseName,
                                                    @Nullable String enumCaseValue) {
    // Name A with value 1 gives "case A= 1;"; a null value gives "case A;", which the enum f then
    // wraps.
    String enumCase = "case " + enumCaseName;
    if (enumCaseValue != null) {
      enumCase += "= " + enumCaseValue;
    }
    enumCase += ";";
    return PhpPsiElementFactory.createPhpPsiFromText(project,
                                                     PhpEnumCase.class,
                                                     "enum f{" + enumCase + "}");
  }
}
