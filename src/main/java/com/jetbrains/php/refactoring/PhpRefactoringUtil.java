package com.jetbrains.php.refactoring;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.quickfix.PhpParameterInfo;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.*;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Small helpers shared by the PHP refactorings, intentions and quick fixes.
 */
public final class PhpRefactoringUtil {
  /**
   * Leading words of a getter-like name that say nothing about the value, e.g. "get" in getName().
   */
  private static final String[] METHOD_NAME_PREFIXES = {"get", "is", "has", "find", "create", "to", "as", "fetch", "load", "new"};

  /**
   * Static helpers only; the class is never instantiated.
   */
  private PhpRefactoringUtil() {
  }

  /**
   * The range of a variable's name without its "$": "$name" gives the range of "name". Any other
   * text keeps its range.
   */
  @NotNull
  public static TextRange getVariableIdentifierRange(@NotNull TextRange rangeInElement, @NotNull PsiElement element) {
    String text = element.getText();
    // The start must fall inside the text, and the range must be longer than one character, so a
    // lone "$" keeps its range. "$name" with range (0,5) gives (1,5).
    if (text != null && rangeInElement.getStartOffset() < text.length() && rangeInElement.getLength() > 1 &&
        text.charAt(rangeInElement.getStartOffset()) == '$') {
      return new TextRange(rangeInElement.getStartOffset() + 1, rangeInElement.getEndOffset());
    }
    return rangeInElement;
  }

  /**
   * Moves a caret standing on the "$" of a variable to the start of its name.
   */
  public static void adjustCaretOffsetToIdentifierRange(@NotNull Editor editor, @NotNull PsiElement element, @NotNull TextRange rangeInElement) {
    // The element-relative range is shifted into document offsets so it can be compared with the
    // caret.
    TextRange identifierRange = getVariableIdentifierRange(rangeInElement, element).shiftRight(element.getTextRange().getStartOffset());
    int offset = editor.getCaretModel().getOffset();
    // Only a caret exactly one offset before the name, on the "$", moves. For "$name" at 10 the
    // name starts at 11: a caret at 10 moves to 11, while one at 9 or 12 stays.
    if (offset < identifierRange.getStartOffset() && offset >= identifierRange.getStartOffset() - 1) {
      editor.getCaretModel().moveToOffset(identifierRange.getStartOffset());
    }
  }

  /**
   * The reference under the caret (or just before it) inside scope's file.
   */
  @Nullable
  public static PsiReference getReferenceAtCaret(@NotNull PsiElement scope, @NotNull Editor editor) {
    PsiFile file = scope.getContainingFile();
    if (file == null) return null;
    int offset = editor.getCaretModel().getOffset();
    // The caret offset is tried first, then the offset before it, so a caret just past the end of
    // a name still finds that name. At offset 0 the second try (-1) is skipped.
    for (int at : new int[]{offset, offset - 1}) {
      if (at < 0) continue;
      // The walk goes upward and stops below the file. The first element with a reference wins, so
      // the innermost reference is returned.
      for (PsiElement e = file.findElementAt(at); e != null && !(e instanceof PsiFile); e = e.getParent()) {
        PsiReference reference = e.getReference();
        if (reference != null) return reference;
      }
    }
    return null;
  }

  public static boolean isConstructor(@NotNull Method method) {
    return method.getMethodType(false) == Method.MethodType.CONSTRUCTOR;
  }

  public static boolean isElementConstructor(@Nullable PsiElement element) {
    return element instanceof Method && isConstructor((Method)element);
  }

  /**
   * Puts the statement into a new "{ }" block standing where it stood and returns the statement
   * inside the block.
   */
  @NotNull
  public static Statement wrapWithBraces(@NotNull Project project, @NotNull Statement statement) {
    // The statement's text is copied into a new block, and the block replaces the statement.
    // Callers must go on with the returned statement, not the replaced one.
    Statement block = PhpPsiElementFactory.createStatement(project, "{\n" + statement.getText() + "\n}");
    PsiElement replaced = statement.replace(block);
    Statement inner = PsiTreeUtil.findChildOfType(replaced, Statement.class);
    // When no statement can be found inside the block, the block itself is returned.
    return inner != null ? inner : (Statement)replaced;
  }

  /**
   * An expression can be extracted when it stands for a value: not a class name, not the name of
   * a called function, not a constant of a use statement and not the target of list().
   */
  public static boolean isExtractableExpression(@NotNull PhpExpression expression) {
    if (expression instanceof ClassReference) return false;
    PsiElement parent = expression.getParent();
    if (parent instanceof PhpUse || parent instanceof PhpUseList) return false;
    // A constant reference directly under a call stands for the called name, not for a value.
    if (expression instanceof ConstantReference && parent instanceof FunctionReference) return false;
    // list() targets are written to, not read, so they cannot become a variable.
    if (parent instanceof MultiassignmentExpression && ((MultiassignmentExpression)parent).getVariables().contains(expression)) {
      return false;
    }
    // The array on the left of "[$a, $b] = ..." is a target too; the left side is the assignment's
    // first child.
    return !(expression instanceof ArrayCreationExpression && parent instanceof MultiassignmentExpression &&
             parent.getFirstChild() == expression);
  }

  /**
   * A variable can be embedded ("{$name}") when the introduced text is part of a double-quoted
   * string.
   */
  public static boolean isEmbedVariableAllowed(@NotNull PhpIntroduceContext context) {
    PsiElement element = context.getPhysicalElement();
    // Single-quoted strings do not interpolate, so "{$name}" would stay literal text there.
    if (!(element instanceof StringLiteralExpression) || ((StringLiteralExpression)element).isSingleQuote()) return false;
    TextRange selected = context.getLogicalElementRange();
    TextRange whole = context.getPhysicalElementRange();
    // Only a part of the string can become an embedded variable, not the whole literal.
    return selected != null && whole != null && !selected.equals(whole) && selected.getLength() < whole.getLength();
  }

  /**
   * The type to write in a field declaration for the given type, or null when the language level
   * has no typed properties or the type cannot be written there.
   */
  @Nullable
  public static String createFieldTypeDeclaration(@NotNull Project project, @NotNull PhpType type, @Nullable PhpClass klass) {
    if (!PhpLanguageFeature.TYPED_PROPERTIES.isSupported(project)) return null;
    // Unknown parts are dropped; if nothing remains, no type can be written.
    PhpType filtered = type.filterUnknown();
    if (filtered.isEmpty()) return null;
    // Nullability is read before null is filtered out and is added back at the end.
    boolean nullable = filtered.isNullable();
    List<String> types = new ArrayList<>();
    for (String t : filtered.filterNull().getTypes()) {
      // void and callable are not allowed as property types.
      if ("\\void".equalsIgnoreCase(t) || "\\callable".equalsIgnoreCase(t)) return null;
      types.add(t);
    }
    // A type that was only null gives no declaration.
    if (types.isEmpty()) return null;
    Collection<String> hints = new PhpParameterInfo("", types, nullable).getTypeHints(project, klass);
    if (hints.isEmpty()) return null;
    // Several hints may be combined only where union types are supported.
    boolean allowMultiple = PhpLanguageFeature.UNION_TYPES.isSupported(project);
    String hint = PhpCodeUtil.getTypeHintString(project, allowMultiple, hints);
    if (hint == null) return null;
    // mixed already includes null and "?mixed" is invalid, so it stays as is. Without
    // nullable-type support, null is left out.
    if (!nullable || !PhpLanguageFeature.NULLABLES.isSupported(project) || "mixed".equalsIgnoreCase(hint)) return hint;
    // "?" cannot prefix a union: "int" gives "?int", but "int|string" gives "int|string|null".
    return hint.contains("|") ? hint + "|null" : "?" + hint;
  }

  /**
   * The parameter's declared type as written, "" when it has none.
   */
  @NotNull
  public static String getParameterTypeDeclarationString(@NotNull Parameter parameter) {
    PhpTypeDeclaration declaration = parameter.getTypeDeclaration();
    // Surrounding whitespace is trimmed, so the type can be compared and written as is.
    return declaration == null ? "" : declaration.getText().trim();
  }

  /**
   * Words a name taken from this reference should lose at its start: getter prefixes for calls.
   */
  public static String @NotNull [] getPrefixesByReference(@Nullable PhpReference reference) {
    // Only calls lose prefixes, e.g. a name taken from getUser() can drop "get". Any other
    // reference gets a new empty array.
    return reference instanceof FunctionReference ? METHOD_NAME_PREFIXES : new String[0];
  }

  /**
   * Whether the element reads a variable that exists only in the current function ($this and
   * superglobals do not count).
   */
  public static boolean containsLocalVariables(@NotNull PsiElement element) {
    // findChildrenOfType covers only descendants, so the element itself is added when it is a
    // variable.
    List<Variable> variables = new ArrayList<>(PsiTreeUtil.findChildrenOfType(element, Variable.class));
    if (element instanceof Variable) variables.add((Variable)element);
    for (Variable variable : variables) {
      String name = variable.getName();
      // The first variable that is neither $this nor a superglobal answers true.
      if (!PhpLangUtil.isThisReference(name) && !PhpLangUtil.isSuperGlobal(name)) return true;
    }
    return false;
  }

  /**
   * Declares a field for each parameter (unless the class has it) and assigns the parameter to it
   * at the end of the parameter's function.
   */
  public static void initializeFieldsByParameters(@NotNull PhpClass clazz, @NotNull List<Parameter> parameters,
                                                  @NotNull PhpModifier.Access visibility) {
    Project project = clazz.getProject();
    for (Parameter parameter : parameters) {
      String name = parameter.getName();
      // A nameless parameter gets neither a field nor an assignment.
      if (name == null || name.isEmpty()) continue;
      // A field the class already declares is reused; only the assignment is added.
      if (clazz.findOwnFieldByName(name, false) == null) {
        PhpModifier modifier = PhpModifier.instance(visibility, PhpModifier.Abstractness.IMPLEMENTED, PhpModifier.State.DYNAMIC);
        String type = getParameterTypeDeclarationString(parameter);
        // The field is typed only when the parameter declares a type. Even then the type may be
        // null when it cannot be written for a property.
        String fieldType = type.isEmpty() ? null : createFieldTypeDeclaration(project, parameter.getDeclaredType(), clazz);
        PhpCodeEditUtil.insertClassMember(clazz, PhpPsiElementFactory.createClassField(project, modifier, name, null, fieldType));
      }
      Function function = PsiTreeUtil.getParentOfType(parameter, Function.class);
      // A function without a body, such as an abstract method, gets the field but no assignment.
      GroupStatement body = function == null ? null : PsiTreeUtil.getChildOfType(function, GroupStatement.class);
      if (body == null) continue;
      Statement assignment = PhpPsiElementFactory.createStatement(project, "$this->" + name + " = $" + name + ";");
      PsiElement closingBrace = body.getLastChild();
      // The assignment is inserted before "}" so that it runs last. When no closing brace is
      // found, it is appended instead.
      if (closingBrace != null && "}".equals(closingBrace.getText())) body.addBefore(assignment, closingBrace);
      else body.add(assignment);
    }
  }
}
