/*
 * Builds the list of smart-step-into targets for a PHP debugger position and starts stepping into
 * the one picked. computeSmartStepVariants resolves the file's PSI and widens the current line to
 * its whole statement. It then walks the leaf elements of that range, and processElement climbs
 * from each leaf to the enclosing `new`, call and field-access expressions and turns each into a
 * function or method variant. A visited set shared by one computation gives every expression at
 * most one variant, although many leaves sit inside it, and drops expressions that begin before
 * the range. Callbacks passed to call_user_func-like built-ins are reported by the callback's name
 * instead of the wrapper's.
 */
package com.jetbrains.php.debug.common.smartStepInto;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.stepping.XSmartStepIntoHandler;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.debug.common.PhpDebugProcess;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSmartStepIntoHandler extends XSmartStepIntoHandler<PhpSmartStepIntoVariant> {
  /**
   * Built-ins whose first argument is the callback; a call to one of them yields a variant for
   * that callback, not for the built-in.
   */
  private static final Set<String> CALL_USER_FUNCTION = ContainerUtil.newHashSet(
    "call_user_func",
    "call_user_func_array",
    "forward_static_call",
    "forward_static_call_array"
  );
  /**
   * Unlike the set above, these take the method name first and the object second, which is why
   * parameters 0 and 1 are read in that order below.
   */
  private static final Set<String> CALL_USER_METHOD = ContainerUtil.newHashSet("call_user_method", "call_user_method_array");

  /**
   * Supplies the project for PSI lookup; the process is kept to build the caller that performs the
   * step.
   */
  private final XDebugSession mySession;
  private final PhpDebugProcess myProcess;

  public PhpSmartStepIntoHandler(PhpDebugProcess process) {
    mySession = process.getSession();
    myProcess = process;
  }

  @Override
  @NotNull
  public List<PhpSmartStepIntoVariant> computeSmartStepVariants(@NotNull XSourcePosition position) {
    final Document document = FileDocumentManager.getInstance().getDocument(position.getFile());
    final List<PhpSmartStepIntoVariant> variants = new ArrayList<PhpSmartStepIntoVariant>();

    final Set<PhpExpression> visited = new HashSet<PhpExpression>();
    assert document != null;
    final int line = position.getLine();
    // Stays equal to line unless the statement under the position continues onto later lines.
    int lineEnd = line;
    final PsiFile file = PsiDocumentManager.getInstance(mySession.getProject()).getPsiFile(document);
    if (file != null) {
      int newEndOffset = iterateInLine(file, document, line, variants, visited);
      // -1 means the line could not be mapped to a range, so no widening is applied.
      if (newEndOffset != -1) {
        lineEnd = document.getLineNumber(newEndOffset);
      }
    }
    if (lineEnd != line) {
      for (PhpSmartStepIntoVariant variant : variants) {
        variant.setLineEnd(lineEnd);
      }
    }
    return variants;
  }

  /**
   * Scans the statement range of the line leaf by leaf and returns the range's end offset, or -1
   * when the line lies outside the document. Jumping to each leaf's end visits every leaf once,
   * and off++ keeps the loop moving over offsets with no leaf. The range start is passed as the
   * lower bound, so expressions that begin on an earlier line are ignored.
   */
  public int iterateInLine(@NotNull final PsiFile file,
                           @NotNull final Document document,
                           final int line,
                           @NotNull final List<PhpSmartStepIntoVariant> variants,
                           @NotNull final Set<PhpExpression> visited) {
    final TextRange textRange;
    try {
      textRange = getRangeOfStatement(file, document, line);
    }
    catch (IndexOutOfBoundsException e) {
      return -1;
    }
    int off = textRange.getStartOffset();
    while (off < textRange.getEndOffset()) {
      final PsiElement element = file.findElementAt(off);
      if (element != null) {
        processElement(element, variants, visited, textRange.getStartOffset(), line);
        off = element.getTextRange().getEndOffset();
      }
      else {
        off++;
      }
    }
    return textRange.getEndOffset();
  }

  /**
   * Performs the same leaf walk as iterateInLine but only collects the leaves.
   */
  public static List<PsiElement> getElements(final TextRange textRange, final PsiFile file) {
    final List<PsiElement> elements = new ArrayList<PsiElement>();
    int off = textRange.getStartOffset();
    while (off < textRange.getEndOffset()) {
      final PsiElement element = file.findElementAt(off);
      if (element != null) {
        elements.add(element);
        off = element.getTextRange().getEndOffset();
      }
      else {
        off++;
      }
    }
    return elements;
  }

  /**
   * Starts with the line's own bounds. When the first non-whitespace element at the line start
   * lies in a statement other than a control or group statement, the end is extended to that
   * statement's end, never shrunk. Example: a line spanning 100..130 inside a statement ending at
   * 180 gives 100..180. A loop header or block line keeps its own bounds instead of taking in the
   * whole body.
   */
  public static TextRange getRangeOfStatement(final PsiFile file, final Document document, final int line) {
    TextRange textRange = new TextRange(document.getLineStartOffset(line), document.getLineEndOffset(line));
    final int startOffset = document.getLineStartOffset(line);
    final int endOffset = document.getLineEndOffset(line);
    PsiElement element = file.findElementAt(startOffset);
    if (element != null) {
      // The leaf at the line start is usually indentation, so the next non-whitespace sibling is
      // the element whose statement is wanted.
      element = PhpPsiUtil.getNextSiblingIgnoreWhitespace(element, false);
      PsiElement statement = element == null ? null : PhpPsiUtil.getParentByCondition(element, false, Statement.INSTANCEOF);
      if (statement != null) {
        if (!(statement instanceof ControlStatement) && !(statement instanceof GroupStatement)) {
          final int statementEnd = statement.getTextRange().getEndOffset();
          final int newEndOffset = Math.max(statementEnd, endOffset);
          textRange = new TextRange(startOffset, newEndOffset);
        }
      }
    }
    return textRange;
  }

  /**
   * Handles up to three enclosing expressions for one leaf: a `new`, a function or method call,
   * and a field access. After a `new` or a non-callback call is recorded, the method recurses on
   * its parent, so `foo(new A())` yields the constructor first and then foo. Each expression is
   * recorded once, because shouldProcess rejects expressions already visited.
   */
  private static void processElement(@NotNull final PsiElement element,
                                     @NotNull final List<PhpSmartStepIntoVariant> variants,
                                     @NotNull final Set<PhpExpression> visited,
                                     int lineOffset,
                                     int line) {
    final NewExpression newExpression = (NewExpression)PhpPsiUtil.getParentByCondition(element, NewExpression.INSTANCEOF);
    if (shouldProcess(visited, lineOffset, newExpression)) {
      final ClassReference reference = newExpression.getClassReference();
      if (reference != null) {
        // A constructor variant names __construct, with the class reference text as its class.
        variants.add(new PhpSmartStepIntoVariant.PhpMethodSmartStepIntoVariant(line, "__construct", newExpression.getText(), reference.getText(), null));
      }
      processElement(newExpression.getParent(), variants, visited, lineOffset, line);
    }
    final FunctionReference function = (FunctionReference)PhpPsiUtil.getParentByCondition(element, false, FunctionReference.INSTANCEOF);
    if (shouldProcess(visited, lineOffset, function)) {
      // When the call is a recognised callback wrapper, only the callback variant is added and no
      // recursion into the parent happens.
      if (!tryToProcessAsCallback(function, variants, line)) {
        if (function instanceof MethodReference) {
          processMemberReference(variants, (MethodReference)function, line);
        }
        else {
          // For a plain call, use the name taken from its FQN. When that is empty, as for `$f()`,
          // fall back to the text of the variable being called.
          final String functionName = getFunctionName(function);
          if (!StringUtil.isEmpty(functionName)) {
            variants.add(new PhpSmartStepIntoVariant.PhpFunctionSmartStepIntoVariant(line, functionName, function.getText()));
          }
          else {
            final PsiElement variable = getVariable(function);
            if (variable != null) {
              variants.add(new PhpSmartStepIntoVariant.PhpFunctionSmartStepIntoVariant(line, variable.getText(), function.getText()));
            }
          }
        }
        processElement(function.getParent(), variants, visited, lineOffset, line);
      }
    }

    // Field accesses give a __get variant and are not followed upward.
    final FieldReference field = (FieldReference)PhpPsiUtil.getParentByCondition(element, false, FieldReference.INSTANCEOF);
    if (shouldProcess(visited, lineOffset, field)) {
      processMemberReference(variants, field, line);
    }
  }

  /**
   * A one-element callback becomes a function variant, and a two-element one a method variant with
   * element 0 as the class. Any non-null result returns true, even when its size matches neither
   * case and nothing is added.
   */
  private static boolean tryToProcessAsCallback(@NotNull final FunctionReference function,
                                                @NotNull final List<PhpSmartStepIntoVariant> variants,
                                                int line) {
    final List<String> callbackFunction = getCallbackFunctionName(function);
    if (callbackFunction != null) {
      if (callbackFunction.size() == 1) {
        variants.add(new PhpSmartStepIntoVariant.PhpFunctionSmartStepIntoVariant(line, callbackFunction.get(0), function.getText()));
      }
      else if (callbackFunction.size() == 2) {
        variants.add(new PhpSmartStepIntoVariant.PhpMethodSmartStepIntoVariant(line, callbackFunction.get(1), function.getText(),
                                                                               callbackFunction.get(0), null));
      }
      return true;
    }
    return false;
  }

  /**
   * Returns the callback passed to a call_user_func-like or call_user_method-like call,
   * either as [function] or as [class, method].
   */
  @Nullable
  private static List<String> getCallbackFunctionName(@NotNull final FunctionReference reference) {
    // A string callback is split on "::" first. "A::b" gives [A, b]. Otherwise it is split on
    // "->", so "foo" gives [foo].
    final String functionName = reference.getName();
    if (CALL_USER_FUNCTION.contains(functionName)) {
      final PsiElement function = reference.getParameter(0);
      if (function != null) {
        if (function instanceof StringLiteralExpression) {
          final String name = PhpCodeInsightUtil.toString(function);
          final List<String> split = name == null ? null : StringUtil.split(name, "::");
          return split != null && split.size() > 1 ? split : (name == null ? null : StringUtil.split(name, "->"));
        }
        else if (function instanceof Variable) {
          return ContainerUtil.newArrayList(function.getText());
        }
        else if (function instanceof ArrayCreationExpression) {
          // For an array callback such as `[$obj, 'm']`, the first ARRAY_VALUE is the class and
          // the following one is the method. The first child of each holds the value itself.
          PsiElement clazz = PhpPsiUtil.getChildOfType(function, PhpElementTypes.ARRAY_VALUE);
          final PsiElement method = clazz == null ? null : PhpPsiUtil.getChildOfType(function, PhpElementTypes.ARRAY_VALUE, clazz);
          return extractMethodReferenceByElements(method == null ? null : method.getFirstChild(), clazz == null ? null : clazz.getFirstChild());
        }
      }
    }
    else if (CALL_USER_METHOD.contains(functionName)) {
      // `call_user_method('m', $obj)`: parameter 0 is the method and parameter 1 is the object, so
      // both are needed.
      final PsiElement[] parameters = reference.getParameters();
      if (parameters.length > 1) {
        final PsiElement methodReferenceElement = parameters[0];
        final PsiElement classReferenceElement = parameters[1];
        return extractMethodReferenceByElements(methodReferenceElement, classReferenceElement);
      }
    }
    return null;
  }

  @Nullable
  private static List<String> extractMethodReferenceByElements(@Nullable PsiElement method, @Nullable PsiElement clazz) {
    // Returns [class, method], the reverse of the argument order, or null when either side cannot
    // be turned into text.
    if (clazz != null && method != null) {
      String classReference = getValue(clazz);
      final String methodReference = getValue(method);
      if (classReference != null && methodReference != null) {
        return ContainerUtil.newArrayList(classReference, methodReference);
      }
    }
    return null;
  }

  @Nullable
  private static String getValue(@NotNull PsiElement element) {
    if (element instanceof StringLiteralExpression) {
      return PhpCodeInsightUtil.toString(element);
    }
    else if (element instanceof Variable) {
      return element.getText();
    }
    else if (element instanceof NewExpression) {
      final ClassReference reference = ((NewExpression)element).getClassReference();
      return reference == null ? null : reference.getText();
    }
    return null;
  }

  /**
   * The range check runs before visited.add, so only expressions inside the range are marked. add
   * returns false for an expression already seen, which prevents duplicate variants.
   */
  private static boolean shouldProcess(@NotNull Set<PhpExpression> visited, int lineOffset, @Nullable PhpExpression expression) {
    return expression != null && expression.getTextRange().getStartOffset() >= lineOffset && visited.add(expression);
  }

  /**
   * The receiver decides the class text. A variable, class reference or field access is used as
   * written, and `new A` uses A. For any other receiver, such as a call chain, the visitor
   * collects the chain's call names in order together with the innermost receiver. Example: for
   * `$a->b()->c()`, member c gets class "$a" and references [b].
   */
  private static void processMemberReference(@NotNull final List<PhpSmartStepIntoVariant> variants,
                                             @NotNull final MemberReference member,
                                             int line) {
    final PsiElement expression = getClassReference(member);
    if (expression == null) {
      return;
    }
    if (expression instanceof Variable || expression instanceof ClassReference || expression instanceof FieldReference) {
      addMemberVariant(variants, member, null, expression.getText(), line);
    }
    else if (expression instanceof NewExpression) {
      final ClassReference classRef = ((NewExpression)expression).getClassReference();
      if (classRef != null) {
        addMemberVariant(variants, member, null, classRef.getText(), line);
      }
    }
    else {
      final List<String> references = new ArrayList<String>();
      final Ref<String> classReference = new Ref<String>();
      expression.accept(new PhpElementVisitor() {
        @Override
        public void visitPhpFunctionCall(FunctionReference reference) {
          final String functionName = getFunctionName(reference);
          if (StringUtil.isNotEmpty(functionName)) {
            references.add(functionName);
          }
        }

        @Override
        public void visitPhpMethodReference(MethodReference reference) {
          // Children are visited first, so inner calls are added before outer ones and the list
          // follows evaluation order.
          reference.acceptChildren(this);
          final PsiElement expression = getClassReference(reference);
          // Only the innermost method call sets the class, because once a name has been collected
          // or a class set, this branch is skipped.
          if (references.isEmpty() && classReference.isNull()) {
            if (expression instanceof Variable) {
              classReference.set(expression.getText());
            }
            else if (expression instanceof NewExpression) {
              final ClassReference classRef = ((NewExpression)expression).getClassReference();
              if (classRef != null) {
                classReference.set(classRef.getText());
              }
            }
          }
          final String functionName = getMethodName(reference);
          if (StringUtil.isNotEmpty(functionName)) {
            references.add(functionName);
          }
        }
      });
      addMemberVariant(variants, member, references, classReference.get(), line);
    }
  }

  @Nullable
  private static PsiElement getClassReference(@NotNull final MemberReference member) {
    // Unwraps receivers like `(new A())` so the instanceof checks see the expression inside the
    // parentheses.
    PsiElement expression = member.getClassReference();
    if (expression instanceof ParenthesizedExpression) {
      expression = ((ParenthesizedExpression)expression).unparenthesize();
    }
    return expression;
  }

  private static void addMemberVariant(@NotNull final List<PhpSmartStepIntoVariant> variants,
                                       @NotNull final MemberReference member,
                                       @Nullable List<String> references,
                                       @Nullable String classReference,
                                       int line) {
    // A field access is treated as a call to the __get magic method. An empty method name produces
    // no variant.
    final String functionName = member instanceof MethodReference ? getMethodName((MethodReference)member) : "__get";
    if (StringUtil.isNotEmpty(functionName)) {
      variants.add(new PhpSmartStepIntoVariant.PhpMethodSmartStepIntoVariant(line, functionName, member.getText(), classReference,
                                                                             references));
    }
  }

  @Nullable
  private static String getFunctionName(@NotNull final FunctionReference functionReference) {
    final String fqn = functionReference.getFQN();
    // A null FQN gives null, which callers treat like an empty name.
    return fqn != null ? PhpLangUtil.toName(fqn) : null;
  }

  @Nullable
  private static String getMethodName(@NotNull final MethodReference methodReference) {
    final String functionName = methodReference.getName();
    if (StringUtil.isNotEmpty(functionName)) {
      return functionName;
    }
    // Line: $function = createClosure(); $function();
    final PhpPsiElement parameters = (PhpPsiElement)PhpPsiUtil.getChildByCondition(methodReference, ParameterList.INSTANCEOF);
    final PhpPsiElement functionElement = parameters == null ? null : parameters.getPrevPsiSibling();
    if (functionElement instanceof Variable) {
      final String variableName = functionElement.getName();
      return StringUtil.isEmpty(variableName) ? null : "$" + variableName;
    }
    return null;
  }

  @Nullable
  private static PsiElement getVariable(@NotNull final FunctionReference function) {
    // Finds a variable that precedes the argument list, as in `$f(1)`, and returns null for any
    // other callee.
    final ParameterList parameterList = (ParameterList)PhpPsiUtil.getChildByCondition(function, ParameterList.INSTANCEOF);
    final PsiElement variable = parameterList == null ? null : PhpPsiUtil
      .findPrevSiblingOfAnyType(parameterList, PhpStubElementTypes.VARIABLE);
    return variable instanceof Variable ? variable : null;
  }

  @Override
  public void startStepInto(@NotNull PhpSmartStepIntoVariant variant) {
    // A new caller is made for each step, bound to the chosen variant.
    new PhpSmartStepIntoCaller(myProcess, mySession.getProject()).startStepInto(variant);
  }

  @Override
  public String getPopupTitle(@NotNull XSourcePosition position) {
    return PhpBundle.message("debug.process.smart.step.into.popup");
  }

}
