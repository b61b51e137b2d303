package com.jetbrains.twig;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.psi.TokenType;
import com.jetbrains.twig.elements.TwigElementTypes;
import com.jetbrains.twig.parser.TwigParser;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TwigParserTest {
  /** The composite nodes of the tree as nested "TYPE(children)", with error messages; tokens left out. */
  private static String tree(String text) {
    TwigParserDefinition definition = new TwigParserDefinition();
    ASTNode root = new TwigParser().parse(TwigElementTypes.TWIG_FILE,
                                          PsiBuilderFactory.getInstance().createBuilder(definition, definition.createLexer(null), text));
    StringBuilder out = new StringBuilder();
    for (ASTNode child = root.getFirstChildNode(); child != null; child = child.getTreeNext()) dump(child, out);
    return out.toString();
  }

  private static void dump(ASTNode node, StringBuilder out) {
    if (node.getFirstChildNode() == null && node.getElementType() != TokenType.ERROR_ELEMENT) return;
    if (!out.isEmpty() && out.charAt(out.length() - 1) != '(') out.append(' ');
    out.append(node.getElementType());
    if (node.getElementType() == TokenType.ERROR_ELEMENT) out.append('[').append(((com.intellij.psi.PsiErrorElement)node.getPsi()).getErrorDescription()).append(']');
    StringBuilder inner = new StringBuilder();
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) dump(child, inner);
    if (!inner.isEmpty()) out.append('(').append(inner).append(')');
  }

  @Test
  void ifElseifElseNestInsideTheIfStatement() {
    assertEquals("IF_STATEMENT(IF_TAG(VARIABLE_REFERENCE) ELSEIF_STATEMENT(ELSEIF_TAG(VARIABLE_REFERENCE) " +
                 "ELSE_STATEMENT(ELSE_TAG PRINT_BLOCK(VARIABLE_REFERENCE))) ENDIF_TAG)",
                 tree("{% if a %}x{% elseif b %}y{% else %}{{ c }}{% endif %}"));
  }

  @Test
  void forWithFieldsFiltersAndCalls() {
    assertEquals("FOR_STATEMENT(FOR_TAG(VARIABLE_REFERENCE VARIABLE_REFERENCE) " +
                 "PRINT_BLOCK(FIELD_REFERENCE(VARIABLE_REFERENCE) FUNCTION_CALL) ENDFOR_TAG)",
                 tree("{% for u in users %}{{ u.name|upper|lower() }}{% endfor %}"));
  }

  @Test
  void customTagClosedByItsEndTagAndSetStandsAlone() {
    assertEquals("SET_STATEMENT(SET_TAG(VARIABLE_REFERENCE LITERAL)) TWIG_STATEMENT(TAG TAG)",
                 tree("{% set x = {a: 1} %}{% trans %}hi{% endtrans %}"));
  }

  @Test
  void errorsForMissingTagNameUnclosedCallAndBadFilter() {
    assertEquals("ERROR_ELEMENT[Block must start with a tag name]", tree("{% %}"));
    assertEquals("PRINT_BLOCK(ERROR_ELEMENT[Unclosed function call])", tree("{{ f(1 }}"));
    assertEquals("PRINT_BLOCK(VARIABLE_REFERENCE ERROR_ELEMENT[Filter name expected])", tree("{{ a|+ }}"));
  }
}
