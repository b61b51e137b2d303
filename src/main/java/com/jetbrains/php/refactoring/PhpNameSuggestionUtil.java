/*
 * Builds candidate names for PHP refactorings. It suggests variable names from a reference, a
 * stored value, a type or the place an element occupies. It also suggests file names from the
 * first class in a file, constant names from a string literal, and parameter names from call
 * arguments. Most paths split a source name into words with PhpNameUtil.splitName and pass the
 * parts to a PhpNameStyle, which produces the final spellings. The variable-oriented entry points
 * read VARIABLE_NAMING_STYLE from the containing file's PHP code style settings. nameByPlace
 * dispatches on the element's parent and delegates to nameByValue, nameByReference or the resolved
 * callee's parameter names.
 */
package com.jetbrains.php.refactoring;

import com.intellij.application.options.CodeStyle;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpNameSuggestionUtil {

  private PhpNameSuggestionUtil() {
  }

  /**
   * Suggest part of variable name based on the reference
   */
  public static @NotNull List<String> nameByReference(PhpReference reference, @NotNull PhpNameStyle style) {
    String name = reference.getName();
    // A reference without a name yields no suggestions rather than failing.
    if (name == null) return Collections.emptyList();
    List<String> splitName = PhpNameUtil.splitName(name);

    // Prefix stripping only happens when the reference has prefixes. For example, if the parts are
    // get, User, Name and the prefixes include get, only User and Name reach the style.
    final String[] prefixes = PhpRefactoringUtil.getPrefixesByReference(reference);
    if (prefixes.length > 0) {
      // Leading parts that do not start with a letter are dropped before the prefix comparison, so
      // the prefix is matched against the first letter-led part.
      splitName = StreamEx.of(splitName).dropWhile(namePart -> !Character.isLetter(namePart.charAt(0))).toList();
      if (!splitName.isEmpty()) {
        String firstNamePart = splitName.get(0);
        if (Arrays.stream(prefixes).anyMatch(firstNamePart::equalsIgnoreCase)) {
          // Drops only the single matched prefix part and keeps the rest in order.
          splitName = ContainerUtil.subList(splitName, 1);
        }
      }
    }
    return style.generateNames(splitName);
  }

  /**
   * Generates a list of variable names based on the global type of typedElement.
   * Plural primitive types and {@code $this} are skipped; other primitive types are only used
   * when allowPrimitiveTypes is set. Plural types like {@code PhpClass[]} give pluralized names.
   */
  public static @NotNull List<String> variableNameByType(@NotNull PhpTypedElement typedElement, @NotNull Project project, boolean allowPrimitiveTypes) {
    // Null is filtered out first, so a nullable type such as a class or null still counts as one
    // type. Any remaining ambiguity gives an empty result.
    final PhpType type = typedElement.getGlobalType().filterNull();
    if (type.isAmbiguous()) return Collections.emptyList();

    // Settings are read once per call and applied to every type below.
    final PhpCodeStyleSettings phpSettings = CodeStyle.getCustomSettings(typedElement.getContainingFile(), PhpCodeStyleSettings.class);
    Set<String> expressionTypes = type.getTypes();

    final List<String> suggestions = new ArrayList<>();
    // Each type of a union contributes its own names, so one element can yield suggestions from
    // several types.
    for (String typeStr : expressionTypes) {
      // Primitive types are checked before plural types, so a plural primitive such as an array of
      // ints is never pluralized. It is skipped at the plural-primitive check below.
      if (PhpType.isPrimitiveType(typeStr)) {
        if (!allowPrimitiveTypes) {
          continue;
        }
        if (PhpType.isArray(typeStr)) {
          suggestions.add("arr");
        }
        else if (PhpType.isString(typeStr)) {
          suggestions.add("str");
        }
        else if (PhpType.isObject(typeStr)) {
          suggestions.add("obj");
        }
        else {
          // Any other primitive contributes a one-letter name: the first character of its
          // presentable name.
          suggestions.add(Character.toString(PhpLangUtil.toPresentableFQN(typeStr).charAt(0)));
        }
        continue;
      }
      if (PhpType.isPluralPrimitiveType(typeStr)) {
        continue;
      }
      if (PhpType.isPluralType(typeStr)) {
        // Cuts the trailing two characters of the plural marker, so a type like \App\User[] is
        // named from \App\User with pluralization applied.
        final String singularType = typeStr.substring(0, typeStr.length() - 2);
        PhpNameStyle style = PhpNameStyle.DECAPITALIZE.withPluralization(PhpNameStyle.Pluralization.PLURALIZE).withStyle(phpSettings.VARIABLE_NAMING_STYLE);
        suggestions.addAll(style.generateNames(PhpNameUtil.splitName(singularType)));
        continue;
      }
      // The $this pseudo-type gives no name.
      if ("$this".equals(typeStr)) continue;

      // A trailing Interface suffix is removed, so \App\LoggerInterface is named from \App\Logger.
      typeStr = StringUtil.trimEnd(typeStr, "Interface");
      PhpNameStyle style = PhpNameStyle.DECAPITALIZE.withStyle(phpSettings.VARIABLE_NAMING_STYLE);
      suggestions.addAll(style.generateNames(PhpNameUtil.splitName(typeStr)));
    }
    // All collected names, primitive ones included, pass through PhpNameUtil.filterIdentifiers
    // before being returned.
    return PhpNameUtil.filterIdentifiers(suggestions);
  }

  /**
   * Suggest possible variable names based on the value that is stored into that variable
   * @return list of possible names in the given style.
   */
  public static @NotNull List<String> nameByValue(@NotNull PsiElement rawValue, @NotNull PhpNameStyle style) {
    List<String> names = new ArrayList<>();
    // Parentheses and unary operators are peeled off first, so a value like (-$count) is named as
    // $count.
    PsiElement value = extractValue(rawValue);
    if (value instanceof PhpReference) {
      names.addAll(nameByReference((PhpReference)value, style));
    }
    else if (value instanceof ArrayAccessExpression) {
      // For array access the index supplies the name, e.g. $row['user_id'] is named from the index
      // text. The base array is not used here.
      ArrayIndex arrayIndex = ((ArrayAccessExpression)value).getIndex();
      if (arrayIndex != null) {
        PhpPsiElement index = arrayIndex.getFirstPsiChild();
        if (index != null) {
          String indexText = PhpCodeInsightUtil.toString(index, false);
          if (indexText != null) {
            // Index parts are filtered to identifiers before styling, so punctuation inside a
            // string key does not reach the style.
            names.addAll(style.generateNames(PhpNameUtil.filterIdentifiers(PhpNameUtil.splitName(indexText))));
          }
        }
      }
    }
    // Values that are neither references nor array accesses, such as literals or calls through
    // other nodes, give an empty list.
    return names;
  }

  /**
   * Suggest possible variable names based on the value that is stored into that variable
   * @return list of possible names with first lowercase letter, following the configured variable naming style.
   */
  public static @NotNull List<String> variableNameByValue(@NotNull PsiElement value) {
    final PhpCodeStyleSettings phpSettings = CodeStyle.getCustomSettings(value.getContainingFile(), PhpCodeStyleSettings.class);
    return nameByValue(value, PhpNameStyle.DECAPITALIZE.withStyle(phpSettings.VARIABLE_NAMING_STYLE));
  }

  /**
   * Unwraps parentheses and unary operators recursively until another kind of element remains.
   * Returns null when a parenthesized expression is empty or a unary expression has no operand.
   */
  public static @Nullable PsiElement extractValue(@NotNull PsiElement value) {
    if (value instanceof ParenthesizedExpression) {
      final PhpPsiElement extractedValue = ((ParenthesizedExpression)value).extract();
      return extractedValue != null ? extractValue(extractedValue) : null;
    }

    if (value instanceof UnaryExpression) {
      PsiElement curValue = value;
      // The loop handles directly nested unary expressions. The recursive call on the result then
      // handles a parenthesized operand such as !(...).
      while (curValue instanceof UnaryExpression) {
        curValue = ((UnaryExpression)curValue).getValue();
      }
      return curValue == null ? null : extractValue(curValue);
    }

    return value;
  }

  /**
   * Calls {@link #nameByPlace(PsiElement, PhpNameStyle)} with style {@link PhpNameStyle#DECAPITALIZE}
   * adapted to the variable naming style of the PHP code style settings.
   * <br/><br/>Example:
   * <pre>
   * {@code
   * $myVariable = $_GLOBALS["valueName"];
   * // name options for $myVariable: $valueName; $value_name;
   * }
   * </pre>
   */
  public static @NotNull List<String> variableNameByPlace(@NotNull PsiElement element) {
    final PhpCodeStyleSettings phpSettings = CodeStyle.getCustomSettings(element.getContainingFile(), PhpCodeStyleSettings.class);
    return nameByPlace(element, PhpNameStyle.DECAPITALIZE.withStyle(phpSettings.VARIABLE_NAMING_STYLE));
  }

  /**
   * Suggest possible names based on PSI element location: assigned value, function or constructor call
   * parameter, foreach value or key.
   * @return list of possible names in the given style.
   */
  public static @NotNull List<String> nameByPlace(@NotNull PsiElement element, @NotNull PhpNameStyle style) {
    final PsiElement parent = element.getParent();
    // When the element is a call argument, names come from the parameter at the same position in
    // each resolved callee.
    if (parent instanceof ParameterList) {
      List<String> names = new ArrayList<>();
      for (String name : getParameterNames((ParameterList)parent, element)) {
        names.addAll(style.generateNames(PhpNameUtil.splitName(name)));
      }
      return names;
    }

    if (parent instanceof AssignmentExpression) {
      final PsiElement value = ((AssignmentExpression)parent).getValue();
      // The value != element check ensures the element is the assignment target. An element that
      // is itself the assigned value gets no suggestion from this branch and ends with an empty
      // list.
      if (value != null && value != element) {
        return nameByValue(value, style);
      }
    }
    else if (parent instanceof ForeachStatement) {
      // For the foreach value variable the iterated expression is named with unpluralization, so
      // iterating $users can suggest a singular name. When nothing is found, the generic names
      // item and value are used.
      if (element == ((ForeachStatement)parent).getValue()) {
        PsiElement phpElement = ((ForeachStatement)parent).getArray();
        List<String> suggestions = new ArrayList<>();
        nameForElement(suggestions, phpElement, style.withPluralization(PhpNameStyle.Pluralization.UNPLURALIZE));
        List<String> result = suggestions.isEmpty() ? Arrays.asList("item", "value") : suggestions;
        return result;
      }
      else if (element == ((ForeachStatement)parent).getKey()) {
        // The foreach key variable always gets the fixed pair index and key, independent of the
        // style.
        return Arrays.asList("index", "key");
      }
    }

    return Collections.emptyList();
  }

  private static void nameForElement(@NotNull List<String> suggestions, @Nullable PsiElement phpElement, @NotNull PhpNameStyle style) {
    // A cast is looked through to its operand.
    if (PhpPsiUtil.isOfType(phpElement, PhpElementTypes.CAST_EXPRESSION)) {
      nameForElement(suggestions, ((UnaryExpression)phpElement).getValue(), style);
    }
    // Array access adds names from its index first, then recurses into the base. $data['items']
    // therefore yields names from items followed by names from $data.
    if (phpElement instanceof ArrayAccessExpression) {
      suggestions.addAll(nameByValue(phpElement, style));
      nameForElement(suggestions, ((ArrayAccessExpression)phpElement).getValue(), style);
    }
    if (phpElement instanceof PhpReference) {
      suggestions.addAll(nameByReference((PhpReference)phpElement, style));
    }
  }

  /**
   * Suggests possible file names by the first class found in the file, with the file's extension appended.
   * If there is no class in the file or the file has no virtual file, returns an empty list.
   */
  public static @NotNull List<String> fileNameByContent(@NotNull PhpFile phpFile) {
    // With strict set to false the search may also match the file element itself; otherwise it
    // returns the first class found in the tree walk.
    PhpClass phpClass = PsiTreeUtil.findChildOfAnyType(phpFile, false, PhpClass.class);
    if (phpClass != null) {
      VirtualFile vFile = phpFile.getVirtualFile();
      if (vFile != null) {
        String ext = StringUtil.notNullize(vFile.getExtension());
        // Only parts of the class FQN that pass PhpNameUtil.isValidFileName are capitalized. The
        // file's extension is appended to each result unless the extension is empty.
        return PhpNameStyle.CAPITALIZE.generateNames(ContainerUtil.filter(PhpNameUtil.splitName(phpClass.getFQN()),
                                                                          PhpNameUtil::isValidFileName))
          .stream().map(name -> StringUtil.isEmpty(ext) ? name : name + "." + ext).collect(Collectors.toList());
      }
    }

    return Collections.emptyList();
  }

  public static @NotNull List<String> constantNameByString(StringLiteralExpression initializer) {
    // Only a plain STRING node with no PSI children qualifies, so strings with embedded
    // expressions give no suggestion.
    if (PhpElementTypes.STRING.equals(initializer.getNode().getElementType()) && initializer.getChildren().length == 0) {
      String value = StringUtil.unquoteString(initializer.getText());
      List<String> words = PhpNameUtil.splitName(value);
      // Text containing a newline, carriage return or tab produces no constant name.
      if (!StringUtil.containsAnyChar(value, "\n\r\t")) {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (String word : words) {
          // Parts that do not start with a letter or digit are skipped, and the others are joined
          // with underscores. If the parts were max, a space and size, the space would be skipped
          // and the result would become MAX_SIZE.
          char firstLetter = word.charAt(0);
          if (Character.isLetterOrDigit(firstLetter)) {
            if (first) {
              first = false;
            }
            else {
              result.append("_");
            }
            result.append(word);
          }
        }
        String res = result.toString();
        // The joined text must be a valid PHP identifier before it is upper-cased; otherwise the
        // result is empty.
        if (PhpLangUtil.isPhpIdentifier(res)) {
          return Collections.singletonList(StringUtil.toUpperCase(res));
        }
      }
    }

    return Collections.emptyList();
  }

  private static @NotNull List<String> getParameterNames(@NotNull ParameterList parameterList, @NotNull PsiElement element) {
    List<String> parameterNames = new ArrayList<>();
    if (element.getParent() instanceof ParameterList) {
      // Finds the argument's position. If the element is not among the arguments, i ends equal to
      // the argument count and the length check below excludes every callee.
      int i = 0;
      PsiElement[] parameters = parameterList.getParameters();
      for (PsiElement parameter : parameters) {
        if (parameter == element) break;
        i += 1;
      }
      ResolveResult[] multiResolve;
      PsiElement reference = parameterList.getParent();
      if (reference instanceof FunctionReference) {
        multiResolve = ((FunctionReference)reference).multiResolve(true);
      }
      else if (reference instanceof NewExpression) {
        ClassReference classReference = ((NewExpression)reference).getClassReference();
        // A new expression without a class reference resolves to nothing.
        multiResolve = classReference != null ? classReference.multiResolve(true) : ResolveResult.EMPTY_ARRAY;
      }
      else {
        multiResolve = ResolveResult.EMPTY_ARRAY;
      }
      // Every resolved callee may add a name, so several candidates can contribute different or
      // repeated names.
      for (ResolveResult resolveResult : multiResolve) {
        PsiElement resolve = resolveResult.getElement();
        if (resolve instanceof Function) {
          Parameter[] originalParameters = ((Function)resolve).getParameters();
          // Only callees whose declared parameter count equals the argument count contribute. A
          // call that omits defaulted parameters or passes extra arguments gets no name from that
          // callee.
          if (originalParameters.length == parameters.length && originalParameters.length > i) {
            parameterNames.add(originalParameters[i].getName());
          }
        }
      }
    }
    return parameterNames;
  }

  public static String parameterNameByElement(@Nullable PsiElement element) {
    if (element instanceof PhpReference) {
      String refName = ((PhpReference)element).getName();
      // A reference name is used directly when it is a valid parameter name; otherwise the
      // type-based fallback applies.
      if (refName != null && PhpNameUtil.isValidParameterName(refName)) {
        return refName;
      }
    }
    else if (element instanceof ArrayAccessExpression) {
      ArrayIndex index = ((ArrayAccessExpression)element).getIndex();

      PsiElement indexElement = index == null ? null : index.getValue();
      if (indexElement != null) {
        // A string key is used when it is a valid parameter name. Otherwise the base array is
        // named instead, so $config['my-key'] falls back to naming $config.
        if (indexElement instanceof StringLiteralExpression) {
          String indexValue = PhpCodeInsightUtil.toString(indexElement);
          if (indexValue != null && PhpNameUtil.isValidParameterName(indexValue)) {
            return indexValue;
          }
          else {
            return parameterNameByElement(((ArrayAccessExpression)element).getValue());
          }
        }
        // A non-string index is named on its own, so $items[$id] yields the name of $id.
        return parameterNameByElement(indexElement);
      }
    }

    // Elements matched by neither branch, including null, are named by their syntax type.
    return parameterNameByType(element);
  }

  public static String parameterNameByType(@Nullable PsiElement element) {
    ASTNode node = element == null ? null : element.getNode();
    // A null element or one without an AST node gets the generic name param.
    if (node == null) return "param";

    IElementType elType = node.getElementType();
    // An integer literal gives int. Other numbers fall through every later branch and end as
    // param, unless the number node has no child, which gives number.
    if (elType == PhpElementTypes.NUMBER) {
      ASTNode childNode = node.getFirstChildNode();
      if (childNode == null) return "number";

      IElementType childType = childNode.getElementType();
      if (PhpTokenTypes.tsINTEGERS.contains(childType)) return "int";
    }

    if (elType == PhpElementTypes.CONSTANT_REF) {
      return constRefToParamName((ConstantReference)element);
    }
    else if (PhpElementTypes.tsARRAY_EXPRESSIONS.contains(elType)) {
      return "array";
    }
    else if (elType == PhpElementTypes.STRING || elType == PhpElementTypes.CONCATENATION_EXPRESSION) {
      return "string";
    }
    else {
      return "param";
    }
  }

  private static String constRefToParamName(ConstantReference constRef) {
    String globalType = constRef.getGlobalType().toStringResolved();
    // When the resolved type text consists only of word characters it is returned unchanged as the
    // name.
    if (globalType.matches("[_\\w]*")) { // checking if globalType is like simple const name
      return globalType;
    }
    else {
      String text = constRef.getName();
      if (text == null) {
        return "param";
      }
      else {
        // Otherwise the constant's own name is used with leading and trailing underscores removed
        // and lowercased, so __DIR__ becomes dir.
        return StringUtil.toLowerCase(text.replaceAll("^_*", "").replaceAll("_*$", ""));
      }
    }
  }
}
