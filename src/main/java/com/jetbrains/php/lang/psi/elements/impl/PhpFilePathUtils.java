/*
 * Statically evaluates the argument of a PHP include-style expression into candidate path strings
 * by walking its PSI tree. The recursive evaluate handles literals, interpolated strings,
 * concatenations, variables, constants, $_SERVER['DOCUMENT_ROOT'] and dirname/realpath/getcwd
 * calls. One evaluation shares a map from element to computed candidates, and a depth counter that
 * stops it with UnsupportedOperationException. The remaining helpers split an argument into its
 * trailing static string literal and the dynamic prefix before it, compute a path from raw
 * concatenation text, and build file references that resolve to the included PHP file.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.config.PhpRuntimeConfiguration;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpFileImpl;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpFilePathUtils {
  /**
   * Matches "$name" or "${name}" in raw string text, with group 1 holding the bare name; the two
   * braces are optional independently of each other.
   */
  private static final Pattern VAR = Pattern.compile("\\$\\{?(\\w+)\\}?");
  /**
   * Read from a system property with a default of 15; evaluate throws
   * UnsupportedOperationException once the recursion level goes above it.
   */
  private static final int MAX_DEPTH = Integer.getInteger("com.jetbrains.php.include.evaluate.depth.max", 15);
  public static final String DIRNAME = "dirname";

  private PhpFilePathUtils() {
  }

  /**
   * Returns the first candidate, or null when there is none or evaluation gave up at the depth
   * limit.
   */
  @Nullable
  public static String getFileName(final PsiElement argument) {
    List<String> fileNames = getFileNames(argument, null);
    return ContainerUtil.getFirstItem(fileNames);
  }

  /**
   * Only UnsupportedOperationException, the depth-limit signal, becomes an empty list; other
   * failures still propagate. When the override function is non-null, it is asked first for every
   * element visited.
   */
  public static @NotNull List<String> getFileNames(final PsiElement argument,
                                                   @Nullable Function<PsiElement, List<String>> overrideValueSupplier) {
    try {
      return evaluate(argument, overrideValueSupplier);
    }
    catch (UnsupportedOperationException e) {
      return Collections.emptyList();
    }
  }

  /**
   * Unlike getFileName, this lets UnsupportedOperationException reach the caller, which must
   * handle it.
   */
  @Nullable
  static String evaluate(final PsiElement element) throws UnsupportedOperationException {
    List<String> results = evaluate(element, null);
    return ContainerUtil.getFirstItem(results);
  }

  /**
   * Each top-level call starts with a fresh memo map at level 0. Cancellation and index-not-ready
   * exceptions are rethrown unchanged so the platform can react to them; any other exception is
   * wrapped with the element text and file for diagnosis.
   */
  @NotNull
  static List<String> evaluate(PsiElement element, @Nullable Function<PsiElement, List<String>> overrideValueSupplier)
    throws UnsupportedOperationException
  {
    try {
      return evaluate(element, new HashMap<>(), 0, overrideValueSupplier);
    }
    catch (ProcessCanceledException | IndexNotReadyException | UnsupportedOperationException e) {
      throw e;
    }
    catch (Exception e) {
      throw new RuntimeException("Error evaluating element '" + element.getText() + "' in " + element.getContainingFile(), e);
    }
  }

  /**
   * Used only when the PHP_STABLE_ORDER environment variable is set, so that constant definitions
   * are tried in source order rather than resolve order.
   */
  private static final OffsetComparator ourOffsetComparator = new OffsetComparator();

  private static class OffsetComparator implements Comparator<ResolveResult> {
    @Override
    public int compare(ResolveResult o1, ResolveResult o2) {
      // Subtraction cannot overflow here because text offsets are non-negative.
      return o1.getElement().getTextOffset() - o2.getElement().getTextOffset();
    }
  }

  /**
   * Tries the cases in a fixed order; a case that produces a result caches it in visited and
   * returns, while most cases fall through when they find nothing. An element enters the map only
   * after its value is computed, so a self-referencing definition is not stopped by the map but by
   * the depth limit.
   */
  @NotNull
  static List<String> evaluate(PsiElement element, final Map<PsiElement, List<String>> visited, int level,
                               @Nullable Function<PsiElement, List<String>> overrideValueSupplier) {
    if (element == null) return Collections.emptyList();
    // A cached entry may be an empty list, meaning the element was already found to be unknown.
    if (visited.containsKey(element)) return visited.get(element);

    // A non-null override, even an empty list, replaces all evaluation of this element; null means
    // evaluate normally.
    List<String> overrideValue = overrideValueSupplier != null ? overrideValueSupplier.apply(element) : null;
    if (overrideValue != null) {
      return cacheList(visited, element, overrideValue);
    }

    // The limit is checked after the memo and override lookups, so those still answer beyond the
    // maximum depth.
    if (level > MAX_DEPTH) {
      throw new UnsupportedOperationException("Expression is too complex, reached maximum allowed depth of "
                                              + MAX_DEPTH + " tree levels at " + element + " '" + element.getText() + "'");
    }

    // One layer of parentheses is unwrapped and later results are cached under the inner element;
    // empty parentheses give an empty list.
    if (PhpPsiUtil.isOfType(element, PhpElementTypes.PARENTHESIZED_EXPRESSION)) {
      PhpPsiElement child = ((PhpPsiElement)element).getFirstPsiChild();
      if (child != null) {
        element = child;
      }
      else {
        return cache(visited, element, null);
      }
    }

    // The containing PHP file is asked first for a value it records under the exact element text;
    // for a function reference that text includes the arguments.
    if (element instanceof Variable || element instanceof ConstantReference || element instanceof FunctionReference) {
      final PsiFile file = element.getContainingFile();
      if (file instanceof PhpFileImpl) {
        final String v = ((PhpFileImpl)file).findDefinedVariableValue(element.getText());
        if (v != null) {
          return cache(visited, element, v);
        }
      }
    }

    // The constant is located through the index by signature. The first Field found gives its
    // default value presentation with surrounding quotes removed, and an empty presentation yields
    // "". That text is not evaluated further.
    if (element instanceof ClassConstantReference) {
      Collection<? extends PhpNamedElement> constants = PhpIndex.getInstance(element.getProject())
        .getBySignature(((ClassConstantReference)element).getSignature());
      for (PhpNamedElement constant : constants) {
        if (constant instanceof Field) {
          return cache(visited, element, StringUtil.unquoteString(StringUtil.defaultIfEmpty(((Field)constant).getDefaultValuePresentation(), "")));
        }
      }
    }

    if (element instanceof ConstantReference) {
      String name = ((ConstantReference)element).getName();
      // __DIR__ becomes the original file's directory path with a trailing "/", or an empty list
      // when the file has no directory.
      if ("__DIR__".equals(name)) {
        PsiDirectory directory = element.getContainingFile().getOriginalFile().getContainingDirectory();
        return cache(visited, element, directory != null ? directory.getVirtualFile().getPath() + "/" : null);
      } else if ("__FILE__".equals(name)) {
        return cache(visited, element, getPathToFileContaining(element));
      } else {
        // Of the resolved definitions, only the first that is a Constant is used, and its value is
        // evaluated one level deeper; if none is a Constant, evaluation falls through.
        ResolveResult[] results = ((ConstantReference)element).multiResolve(false);
        if (EnvironmentUtil.getValue("PHP_STABLE_ORDER") != null) {
          Arrays.sort(results, ourOffsetComparator);
        }
        for (ResolveResult result : results) {
          PsiElement target = result.getElement();
          if (target instanceof Constant) {
            PsiElement value = ((Constant)target).getValue();
            return cacheList(visited, element, evaluate(value, visited, level + 1, overrideValueSupplier));
          }
        }
      }
    }

    if (element instanceof ArrayAccessExpression) {
      PhpPsiElement value = ((ArrayAccessExpression)element).getValue();
      // Only $_SERVER['DOCUMENT_ROOT'] is handled: it gives the configured document root, or the
      // project base directory path when that setting is empty.
      if (value instanceof Variable && "_SERVER".contentEquals(((Variable)value).getNameCS())) {
        PhpPsiElement index = ((ArrayAccessExpression)element).getIndex();
        if (index != null) {
          // The index is assumed to be an ArrayIndexImpl, whose inner value must be the string
          // literal.
          index = ((ArrayIndexImpl)index).getValue();
          if (index instanceof StringLiteralExpression && ((StringLiteralExpression)index).getContents().equals("DOCUMENT_ROOT")) {
            String path = PhpRuntimeConfiguration.getInstance(element.getProject()).getResolvedDocumentRootPath();
            return cache(visited, element, StringUtil.isEmpty(path) ? element.getProject().getBaseDir().getPath() : path);
          }
        }
      }
    }

    // Every resolved target that is the left side of an assignment adds its value's candidates, so
    // $p = 'a.php' in one branch and $p = 'b.php' in another give ["a.php", "b.php"].
    if (element instanceof Variable) {
      ResolveResult[] results = ((Variable)element).multiResolve(false);
      List<String> resultFromResolvedElements = new ArrayList<>();
      for (ResolveResult result : results) {
        PsiElement target = result.getElement();
        // todo: also check global variables
        if (target instanceof Variable) {
          // The identity check keeps only targets being assigned to, not uses of the variable
          // inside some assignment's right side.
          AssignmentExpression assignmentExpression = PsiTreeUtil.getParentOfType(target, AssignmentExpression.class, true);
          if (assignmentExpression != null && assignmentExpression.getVariable() == target) {
            PsiElement value = assignmentExpression.getValue();
            resultFromResolvedElements.addAll(evaluate(value, visited, level + 1, overrideValueSupplier));
          }
          // else todo:
          // check loops, check array index access
        }
      }
      // An empty result is cached as well, so a later visit of the same variable does not resolve
      // it again.
      return !resultFromResolvedElements.isEmpty()
             ? cacheList(visited, element, resultFromResolvedElements)
             // workaround to prevent second computation
             : cache(visited, element, null);
    }

    if (element instanceof FunctionReference) {
      String name = ((FunctionReference)element).getName();
      // Names are compared case-insensitively, as PHP function names are. With an argument, that
      // argument is evaluated and only dirname trims its candidates; realpath and getcwd pass them
      // through unchanged.
      if (name != null && (name.equalsIgnoreCase(DIRNAME) || name.equalsIgnoreCase("realpath") || name.equalsIgnoreCase("getcwd"))) {
        PsiElement p = ((FunctionReference)element).getParameter(0);
        if (p != null) {
          List<String> vs = evaluate(p, visited, level + 1, overrideValueSupplier);
          List<String> results = new SmartList<>();
          for (String v : vs) {
            // todo check dirname of realpath
            results.add(name.equalsIgnoreCase(DIRNAME) ? traverseDirUp((FunctionReference)element, v) : v);
          }
          return cacheList(visited, element, results);
        } else {
          // Without an argument, the original file's directory is used, with no trailing slash.
          // Any other function gives an empty list.
          PsiDirectory directory = element.getContainingFile().getOriginalFile().getContainingDirectory();
          return cache(visited, element, directory != null ? directory.getVirtualFile().getPath() : null);
        }
      }

      return cache(visited, element, null);
    }

    // A string literal is interpolated by replacing each $name with a value found for it; then the
    // first and last characters, the quotes, are dropped and a leading "./" removed. For example
    // "./$dir/a.php" with $dir found as "lib" gives "lib/a.php".
    if (PhpPsiUtil.isOfType(element, PhpElementTypes.STRING)) {
      String text = element.getText();
      Matcher matcher = VAR.matcher(text);
      int s = 0;
      // The matcher keeps scanning the original text while replacements go into the working copy
      // text; find(s) resumes after the previous match.
      while (matcher.find(s)) {
        s = matcher.end();
        String name = matcher.group(1);

        // The original file is assumed to be a PhpFileImpl; its recorded value for "$" plus the
        // name is tried first.
        String v = ((PhpFileImpl)element.getContainingFile().getOriginalFile()).findDefinedVariableValue("$" + name);
        if (v == null) {
          // As a fallback, every variable of that name in the project index is evaluated and the
          // first one giving a candidate wins.
          Collection<Variable> byName = PhpIndex.getInstance(element.getProject()).getVariablesByName(name);
          for (Variable variable : byName) {
            v = ContainerUtil.getFirstItem(evaluate(variable, visited, level + 1, overrideValueSupplier));
            if (v != null) break;
          }
        }

        if (v != null) {
          // String.replace substitutes every occurrence of the matched text, not only this match.
          text = text.replace(matcher.group(), v);
        }

        if (s <= 0 || s >= text.length()) break;
      }

      text = text.substring(1, text.length() - 1);
      text = StringUtil.trimStart(text, "./");

      return cache(visited, element, text);
    }

    // Results are the cross product of both sides in left-major order, so left ["a/", "b/"] and
    // right ["x.php"] give ["a/x.php", "b/x.php"]. If either side has no candidates, an empty list
    // is cached.
    if (element instanceof ConcatenationExpression) {
      ConcatenationExpression concatExpr = (ConcatenationExpression)element;
      PsiElement leftOperand = concatExpr.getLeftOperand();
      PsiElement rightOperand = concatExpr.getRightOperand();

      List<String> leftOperandEvalResults = evaluate(leftOperand, visited, level + 1, overrideValueSupplier);
      List<String> rightOperandEvalResults = evaluate(rightOperand, visited, level + 1, overrideValueSupplier);

      if (!leftOperandEvalResults.isEmpty() && !rightOperandEvalResults.isEmpty()) {
        List<String> results = new ArrayList<>();
        for (String leftResult : leftOperandEvalResults) {
          for (String rightResult : rightOperandEvalResults) {
            results.add(leftResult + rightResult);
          }
        }
        return cacheList(visited, element, results);
      }
    }

    return cache(visited, element, null);
  }

  /**
   * Uses the original file, so a non-physical copy of a file still yields the path of the file on
   * disk.
   */
  public static @NotNull String getPathToFileContaining(@NotNull PsiElement element) {
    return element.getContainingFile().getOriginalFile().getVirtualFile().getPath();
  }

  /**
   * Searching from length minus two ignores one trailing slash, so "/a/b/c/" becomes "/a/b". The
   * optional second argument is parsed as an integer, defaulting to 1, and each extra level moves
   * to the previous slash: "/a/b/c" with 2 gives slash 4 then 2, so "/a". With no slash, v is
   * returned unchanged.
   */
  private static String traverseDirUp(FunctionReference element, String v) {
    int slash = v.lastIndexOf('/', v.length() - 2); // dirname never has trailing '/'
    PsiElement levels = element.getParameter(1);
    if (levels != null) {
      int levelsInt = StringUtil.parseInt(levels.getText(), 1);
      for (int i = 1; i < levelsInt; i++) {
        if (slash < 0) return v;
        slash = v.lastIndexOf('/', slash - 1);
      }
    }
    return slash >= 0 ? v.substring(0, slash) : v;
  }

  /**
   * A null result is stored as an empty list so that unknown elements are memoized too.
   */
  private static @NotNull List<String> cache(@NotNull Map<PsiElement, List<String>> visited,
                                             @NotNull PsiElement element,
                                             @Nullable String result) {
    if (result == null) {
      return cacheList(visited, element, Collections.emptyList());
    }

    return cacheList(visited, element, Collections.singletonList(result));
  }

  private static @NotNull List<String> cacheList(@NotNull Map<PsiElement, List<String>> visited,
                                                 @NotNull PsiElement element,
                                                 @NotNull List<String> result) {
    visited.put(element, result);
    return result;
  }

  /**
   * The relative path is resolved from the file itself through "../", which lands in its
   * directory. If that fails, the value is tried as a virtual file URL. Only a PhpFile result is
   * returned.
   */
  @Nullable
  public static PsiFile getIncludedFile(final PsiFile containingFile, final PsiElement argument) {
    final VirtualFile virtualFile = containingFile.getOriginalFile().getVirtualFile();
    final String relPath = getFileName(argument);
    VirtualFile included = virtualFile.findFileByRelativePath("../" + relPath);
    if (included == null && relPath != null) {
      included = VirtualFileManager.getInstance().findFileByUrl(relPath);
    }
    PsiFile file = included != null ? containingFile.getManager().findFile(included) : null;
    return file instanceof PhpFile ? (PhpFile)file : null;
  }

  /**
   * Returns the static literal text without its first and last character, the quotes, and without
   * a leading "./"; it is empty when there is no static element or the literal is shorter than two
   * characters.
   */
  public static @NotNull String getStaticPath(PhpPsiElement argument) {
    PhpPsiElement child = getStaticElement(argument);
    if (child == null) return "";

    String r = child.getText();
    r = r.length() > 1 ? r.substring(1, r.length() - 1) : "";
    r = StringUtil.trimStart(r, "./");
    return r;
  }


  /**
   * Yields the argument itself when it is a string literal; for a concatenation, it yields the
   * last PHP child only if that is a string literal. So $dir . '/a.php' gives '/a.php', and 'a' .
   * $x gives null. One layer of parentheses is unwrapped first.
   */
  @Nullable
  public static PhpPsiElement getStaticElement(PhpPsiElement argument) {
    PhpPsiElement child = argument;
    if (child == null) return null;
    if (PhpPsiUtil.isOfType(child, PhpElementTypes.PARENTHESIZED_EXPRESSION)) {
      child = child.getFirstPsiChild();
    }

    if (child instanceof StringLiteralExpression) return child;

    if (child instanceof BinaryExpression && PhpPsiUtil.isOfType(child, PhpElementTypes.CONCATENATION_EXPRESSION)) {
      final PsiElement[] elements = child.getChildren();
      for (int i = elements.length - 1; i >= 0; i--) {
        final PsiElement element = elements[i];
        if (element instanceof PhpPsiElement) {
          if (element instanceof StringLiteralExpression) {
            return (StringLiteralExpression)element;
          }
          return null;
        }
      }
    }
    return null;
  }

  /**
   * @param textOffset - insert position
   * @param argument   - argument of IS call
   * @return - position inside static portion of file path string, 0 meaning no static prefix
   */
  public static int getFilePathRelativeOffset(final int textOffset, final PhpPsiElement argument) {
    final PhpPsiElement element = getStaticElement(argument);
    if (element != null) {
      // The added 1 skips the opening quote, and 3 also skips a "./" right after it; a literal at
      // offset 100 with text "'./a.php'" and textOffset 90 gives 13.
      return element.getTextOffset() - textOffset + (element.getText().startsWith("./", 1) ? 3 : 1);
    }
    return 0;
  }

  /**
   * Returns the first dynamic prefix, or null when there is none or the argument is a plain
   * literal.
   */
  @Nullable
  public static String getSingleDynamicPath(final PhpPsiElement argument) {
    List<String> paths = getDynamicPaths(argument);
    return ContainerUtil.getFirstItem(paths);
  }

  public static @NotNull List<@NotNull String> getDynamicPaths(final PhpPsiElement argument) {
    // The full candidates come from a complete evaluation, and a null result for a plain literal
    // becomes an empty list.
    return ContainerUtil.notNullize(getDynamicPaths(argument, () -> getFileNames(argument, null)));
  }

  /**
   * Returns null for a bare string literal, where nothing is dynamic. Otherwise each full
   * candidate contributes its text before the first occurrence of the static path:
   * "/srv/lib/a.php" with static "/a.php" gives "/srv/lib". Candidates without it are dropped, and
   * an empty static path yields an empty list.
   */
  public static @Nullable List<@NotNull String> getDynamicPaths(final PhpPsiElement argument,
                                                                @NotNull Supplier<? extends List<String>> fullFilePathSupplier) {
    PhpPsiElement child = argument;
    if (child instanceof ParenthesizedExpression) {
      child = ((ParenthesizedExpression)child).getArgument();
    }
    if (child instanceof StringLiteralExpression) return null;

    final List<String> fullPaths = fullFilePathSupplier.get();
    final String s = getStaticPath(argument);
    final List<String> dynamicPaths = new SmartList<>();
    for (String full : fullPaths) {
      if (full != null && s.length() > 0) {
        final int index = full.indexOf(s);
        if (index >= 0) {
          dynamicPaths.add(full.substring(0, index));
        }
      }
    }

    return dynamicPaths;
  }

  /**
   * Walks raw concatenation text, alternating between quoted segments copied verbatim and operands
   * separated by '.', which are evaluated. The starting mode depends on whether the leaf at the
   * range start lies in a STRING element. Every operand segment is evaluated through that same
   * element. For example "'inc/'.$d" copies "inc/", then appends the value found for the element.
   */
  public static @NlsSafe String computeFilePath(final String value,
                                                final TextRange rangeInParent,
                                                final ASTNode node,
                                                final String elementText) {
    final ASTNode leaf = node.findLeafElementAt(rangeInParent.getStartOffset());
    if (leaf == null) throw new RuntimeException("null leaf node @offset " + rangeInParent.getStartOffset() + "in '" + elementText + "'");
    final PsiElement element = leaf.getPsi().getParent();
    assert element != null;
    boolean isReadingString = PhpElementTypes.STRING.equals(element.getNode().getElementType());
    final StringBuilder sb = new StringBuilder();
    int offset = 0;
    while (offset < value.length()) {
      if (isReadingString) {
        // Skips an opening quote and copies up to the next double quote, else the next single
        // quote, else the end. Adding 2 steps past the closing quote and the one character after
        // it.
        if (value.charAt(offset) == '\"' || value.charAt(offset) == '\'') offset += 1;
        int quoteOffset = value.indexOf('\"', offset);
        if (quoteOffset < 0) quoteOffset = value.indexOf('\'', offset);
        if (quoteOffset < offset) quoteOffset = value.length();
        sb.append(value, offset, quoteOffset);
        offset = quoteOffset + 2;
      }
      else {
        // An operand runs to the next '.' or the end; if no value is found, nothing is appended
        // for it.
        int pointOffset = value.indexOf('.', offset);
        if (pointOffset < 0) pointOffset = value.length();
        String idValue = null;
        if (element instanceof Variable || element instanceof ConstantReference || element instanceof FunctionReference) {
          try {
            idValue = evaluate(element);
          }
          catch (UnsupportedOperationException e) {
            idValue = null;
          }
          if (idValue != null && idValue.startsWith("file://")) {
            idValue = idValue.substring(7);
          }
        }
        if (idValue != null) sb.append(idValue);
        offset = pointOffset + 1;
        while (offset < value.length() && value.charAt(offset) == ' ') ++offset;
      }
      // The next segment is read as a string only when it starts with a quote.
      if (offset < value.length() && (value.charAt(offset) == '\"' || value.charAt(offset) == '\'')) {
        isReadingString = true;
        ++offset;
      }
      else {
        isReadingString = false;
      }
    }
    return sb.toString();
  }

  /**
   * References are built only when the argument has a non-empty static path. Otherwise an empty
   * array is returned. When the reference set yields nothing, a single fallback reference is
   * returned instead.
   */
  public static PsiReference @NotNull [] getReferences(final PsiElement element, final PhpPsiElement argument) {
    if (getStaticPath(argument).length() > 0) {
      final FileReference[] fileReferences = new PhpFileReferenceSet(element, argument, null).getAllReferences();
      if (fileReferences.length > 0) {
        return fileReferences;
      }
      else {
        // Covers the element's whole first child and resolves through getIncludedFile; renaming
        // and binding are not supported and return null.
        final PsiReference psiReference = new PsiReference() {
          @Override
          public @NotNull PsiElement getElement() {
            return element.getFirstChild();
          }

          @Override
          public @NotNull TextRange getRangeInElement() {
            return new TextRange(0, element.getFirstChild().getTextLength());
          }

          @Override
          public PsiElement resolve() {
            return getIncludedFile(element.getContainingFile(), argument);
          }

          @Override
          public @NotNull String getCanonicalText() {
            return getRangeInElement().substring(getElement().getText());
          }

          @Override
          public PsiElement handleElementRename(final @NotNull String newElementName) throws IncorrectOperationException {
            return null;
          }

          @Override
          public PsiElement bindToElement(final @NotNull PsiElement element) throws IncorrectOperationException {
            return null;
          }

          @Override
          public boolean isReferenceTo(final @NotNull PsiElement element) {
            // A match needs the very PhpFile instance that resolve returns.
            return element instanceof PhpFile && (element == resolve());
          }

          @Override
          public boolean isSoft() {
            // As a soft reference, it is not reported as an error when it fails to resolve.
            return true;
          }
        };
        return new PsiReference[]{psiReference};
      }
    }
    return PsiReference.EMPTY_ARRAY;
  }
}
