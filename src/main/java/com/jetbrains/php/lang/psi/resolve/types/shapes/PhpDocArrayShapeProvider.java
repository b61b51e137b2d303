/*
 * Reads array shapes from PHPDoc types and turns each key into a PhpArrayShapeEntry that carries
 * its union type and any nested shape. The parameter, return-value and field hooks each pick the
 * element's main doc tag together with its custom tags. They then pass the tags to
 * getArrayShapesFromTagsWithCustom, which parses the attribute list of each tag's PhpDocType.
 * Assigned values use the variable's var tag first and fall back to the superclass. Accessed
 * variables do the reverse: doc tags are used only when the assignments give nothing.
 */
package com.jetbrains.php.lang.psi.resolve.types.shapes;

import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.util.ArrayUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.completion.PhpAnyExpressionArgument;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.FieldImpl;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpArrayShapeEntriesIndex.PhpArrayShapeEntry;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionScalarArgument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpDocArrayShapeProvider extends PhpArrayShapesProvider {

  @Override
  protected Collection<PhpArrayShapeEntry> collectValuesFromAssignments(Variable variable,
                                                                        PhpAccessVariableInstruction accessInstruction,
                                                                        Ref<Boolean> isAmbiguous) {
    Collection<PhpArrayShapeEntry> shapesFromAssignments = super.collectValuesFromAssignments(variable, accessInstruction, isAmbiguous);
    // Doc shapes are consulted only when assignments yield nothing. Resolved targets that are
    // PhpDocVariable elements lead to their enclosing PhpDocTag, which is parsed with no custom
    // tags.
    if (shapesFromAssignments.isEmpty()) {
      shapesFromAssignments = StreamEx
        .of(((VariableImpl)variable).resolveVariables(false))
        .select(PhpDocVariable.class)
        .map(PsiElement::getParent)
        .select(PhpDocTag.class)
        .flatMap(tag -> getArrayShapesFromTagsWithCustom(tag, Stream.empty()).stream())
        .collect(Collectors.toList());
    }
    return shapesFromAssignments;
  }

  @Override
  protected @NotNull List<PhpArrayShapeEntry> getValuesFromAssignedValue(@Nullable Variable variable, PsiElement value) {
    // A null variable skips the doc lookup and goes straight to the superclass.
    if (variable != null) {
      PhpDocComment comment = variable.getDocComment();

      // Shapes from the current var tag and the variable's custom tags win over the assigned
      // value. Only an empty result falls through to the superclass.
      List<PhpArrayShapeEntry> shapes = comment != null
                                        ? getArrayShapesFromTagsWithCustom(((VariableImpl)variable).getCurrentVarTag(comment),
                                                                           ((VariableImpl)variable).customTagsForVariable(comment)
      )
                                        : Collections.emptyList();
      if (!shapes.isEmpty()) {
        return shapes;
      }
    }
    return super.getValuesFromAssignedValue(variable, value);
  }

  @Override
  protected @NotNull List<PhpArrayShapeEntry> getParameterValuesInner(@NotNull Function function, int index) {
    Parameter parameter = function.getParameter(index);

    // An index beyond the declared parameters returns an empty list instead of failing.
    if (parameter == null) {
      return Collections.emptyList();
    }

    return getArrayShapesFromTagsWithCustom(parameter.getDocTag(), ParameterImpl.customTags(parameter));
  }

  @Override
  protected @NotNull List<PhpArrayShapeEntry> getValuesInner(Function function) {
    PhpDocComment docComment = function.getDocComment();
    if (docComment == null) {
      return Collections.emptyList();
    }

    // Only the return tag and the comment's custom tags are parsed; a function without a doc
    // comment gives an empty list.
    return getArrayShapesFromTagsWithCustom(docComment.getReturnTag(), FunctionImpl.getCustomTags(docComment).stream());
  }

  @Override
  public @NotNull List<PhpArrayShapeEntry> getValues(Field field) {
    PhpDocComment docComment = field.getDocComment();

    if (docComment == null) {
      return Collections.emptyList();
    }

    return getArrayShapesFromTagsWithCustom(docComment.getVarTag(), FieldImpl.getCustomTags(docComment).stream());
  }


  /**
   * Custom tags come first and the main tag is appended last, so its entries follow theirs in the
   * result. A null main tag leaves only the custom stream, which is consumed here.
   */
  private static <T extends PhpNamedElement> List<PhpArrayShapeEntry> getArrayShapesFromTagsWithCustom(@Nullable PhpDocTag tag,
                                                                                                      Stream<PhpDocTag> customStream) {
    Stream<PhpDocTag> tagsStream = tag != null ? StreamEx.of(customStream).append(tag) : customStream;
    return tagsStream.flatMap(docTag -> getArrayShapesFromDoc(docTag).stream()).collect(Collectors.toList());
  }

  public static List<PhpArrayShapeEntry> getArrayShapesFromDoc(PhpDocTag tag) {
    // Only the first PhpDocType child of the tag is examined. A tag with none still yields an
    // empty list, because the next call accepts null.
    PsiElement tagType = PhpPsiUtil.getChildByCondition(tag, i -> i instanceof PhpDocType);
    return collectArrayShapesFromAttributeList(tagType);
  }

  private static @NotNull List<PhpArrayShapeEntry> collectArrayShapesFromAttributeList(PsiElement tagType) {
    PsiElement attrList = tagType != null ? PhpPsiUtil.getChildOfType(tagType, PhpDocElementTypes.phpDocAttributeList) : null;
    if (attrList == null) return Collections.emptyList();
    List<PhpArrayShapeEntry> result = new ArrayList<>();

    PsiElement firstChild = attrList.getFirstChild();
    // A list that does not open with a brace wraps a further type rather than listing keys, so
    // parsing descends through the nested lists instead.
    if (!PhpPsiUtil.isOfType(firstChild, PhpDocTokenTypes.DOC_LBRACE)) {
      return collectArrayShapesFromNestedList(attrList);
    }

    PsiElement attrValueOrKey = getNextElementInMultilineDocType(firstChild);
    int naturalOrder = 0;
    while (attrValueOrKey != null) {
      String key = attrValueOrKey.getText();
      // A separate quote or optional-marker token in front of a key is skipped, and the token
      // after it supplies the key text.
      if ("'".equals(key) || "':".equals(key) || "?'".equals(key) || "?".equals(key)) {
        attrValueOrKey = getNextElementInMultilineDocType(attrValueOrKey);
        if (attrValueOrKey == null) break;
        key = attrValueOrKey.getText();
      }
      // An element that is already a type has no key, so it takes the next positional index; two
      // bare types are keyed 0 and 1.
      if (attrValueOrKey instanceof PhpDocType) {
        key = String.valueOf(naturalOrder++);
      }
      else if (StringUtil.isNotNegativeNumber(trimNumberSuffix(key))) {
        // Numeric keys lose a trailing colon and then a question mark: "3?:" becomes "3?" and then
        // "3".
        key = trimNumberSuffix(key);
      }
      else if (StringUtil.isQuotedString(key)) {
        //nop
      }
      else {
        // Bare names are wrapped in double quotes, while already-quoted keys are kept as written.
        key = StringUtil.wrapWithDoubleQuote(key);
      }
      PhpType phpType = new PhpType();

      // The value's pipe-separated types are merged into phpType. The returned element, normally
      // the last type of the union, is then searched for a nested attribute list that supplies
      // child entries.
      attrValueOrKey = collectDocTypes(attrValueOrKey, phpType);
      result.add(new PhpArrayShapeEntry(new PhpExpectedFunctionScalarArgument(key, 0, 0, null, false, "", false),
                                        phpType,
                                        collectArrayShapesFromAttributeList(attrValueOrKey)));

      // A null element means no value type was found, so parsing stops. Otherwise the walk jumps
      // past the next comma, and a missing comma ends the loop.
      if (attrValueOrKey != null) {
        attrValueOrKey = getNextEntry(attrValueOrKey);
      }
      else {
        break;
      }

      if (attrValueOrKey == null) break;
    }
    return result;
  }

  private static List<PhpArrayShapeEntry> collectArrayShapesFromNestedList(PsiElement attrList) {
    // depth counts how many lists are passed before reaching one that opens with a brace. Each
    // step follows the last child's attribute list, and a dead end gives an empty result.
    int depth = 0;
    while (true) {
      PsiElement child = attrList.getFirstChild();
      if (PhpPsiUtil.isOfType(child, PhpDocTokenTypes.DOC_LBRACE)) {
        break;
      }
      PsiElement type = ArrayUtil.getLastElement(attrList.getChildren());
      attrList = PhpPsiUtil.getChildOfType(type, PhpDocElementTypes.phpDocAttributeList);
      if (attrList == null) return Collections.emptyList();
      depth++;
    }
    // The parent type is passed because collectArrayShapesFromAttributeList looks up the attribute
    // list inside a type element.
    final List<PhpArrayShapeEntry> shapeEntries = collectArrayShapesFromAttributeList(attrList.getParent());
    if (shapeEntries.isEmpty()) return Collections.emptyList();

    return Collections.singletonList(createNestedShapeWithDepth(depth, shapeEntries));
  }

  private static @NotNull PhpArrayShapeEntry createNestedShapeWithDepth(int depth, List<PhpArrayShapeEntry> shapeEntries) {
    // The innermost wrapper holds the parsed entries, and each further level wraps the previous
    // one. Depth 1 gives one wrapper and depth 2 gives two.
    PhpArrayShapeEntry result = new PhpArrayShapeEntry(PhpAnyExpressionArgument.INSTANCE, PhpType.ARRAY, shapeEntries);
    for (int i = 1; i < depth; i++) {
      result = new PhpArrayShapeEntry(PhpAnyExpressionArgument.INSTANCE, PhpType.ARRAY, Collections.singletonList(result));
    }
    return result;
  }

  private static @Nullable PsiElement getNextElementInMultilineDocType(PsiElement el) {
    return el != null ? PhpPsiUtil.getNextSibling(el, PhpDocArrayShapeProvider::isIgnoredElementInMultilineDocType) : null;
  }

  @Contract("null->false")
  public static boolean isIgnoredElementInMultilineDocType(@Nullable PsiElement element) {
    // Whitespace and leading doc asterisks are skipped, so a shape spread over several comment
    // lines parses like a single-line one.
    return element instanceof PsiWhiteSpace || PhpPsiUtil.isOfType(element, PhpDocTokenTypes.DOC_LEADING_ASTERISK);
  }

  @Nullable
  private static PsiElement getNextEntry(PsiElement child) {
    // Everything up to the next comma is skipped; null comes back when no comma remains.
    PsiElement docComma = PhpPsiUtil.getNextSiblingByCondition(child, el -> PhpPsiUtil.isOfType(el, PhpDocTokenTypes.DOC_COMMA));
    return getNextElementInMultilineDocType(docComma);
  }

  private static @NotNull String trimNumberSuffix(String key) {
    return StringUtil.trimEnd(StringUtil.trimEnd(key, ":"), "?");
  }

  private static @Nullable PsiElement collectDocTypes(PsiElement el, PhpType type) {
    // After a key, the first following PhpDocType is its value; a type element serves as its own
    // value.
    PsiElement docElement = el instanceof PhpDocType
                            ? el
                            : PhpPsiUtil.getNextSiblingByCondition(el, PhpDocType.INSTANCEOF);
    while (docElement instanceof PhpDocType) {
      type.add(docElement);
      PsiElement next = PhpPsiUtil.getNextSiblingIgnoreWhitespace(docElement, true);
      // Only a pipe continues the union, so for int|string both types are added and any other
      // sibling ends the loop.
      if (!PhpPsiUtil.isOfType(next, PhpDocTokenTypes.DOC_PIPE)) {
        break;
      }
      docElement = PhpPsiUtil.getNextSiblingIgnoreWhitespace(next, true);
    }
    return docElement;
  }
}
