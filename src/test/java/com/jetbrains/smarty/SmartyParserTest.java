package com.jetbrains.smarty;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.TokenType;
import com.jetbrains.smarty.lang.SmartyElementTypes;
import com.jetbrains.smarty.lang.parser.SmartyParser;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SmartyParserTest {
  /** The composite nodes of the tree as nested "TYPE(children)", with error messages; tokens left out. */
  private static String tree(String text) {
    SmartyParserDefinition definition = new SmartyParserDefinition();
    ASTNode root = new SmartyParser().parse(SmartyElementTypes.SMARTY_FILE,
                                            PsiBuilderFactory.getInstance().createBuilder(definition, definition.createLexer(null), text));
    StringBuilder out = new StringBuilder();
    for (ASTNode child = root.getFirstChildNode(); child != null; child = child.getTreeNext()) dump(child, out);
    return out.toString();
  }

  private static void dump(ASTNode node, StringBuilder out) {
    boolean error = node.getElementType() == TokenType.ERROR_ELEMENT;
    if (node.getFirstChildNode() == null && !error) return;
    if (!out.isEmpty() && out.charAt(out.length() - 1) != '(') out.append(' ');
    out.append(node.getElementType());
    if (error) out.append('[').append(((PsiErrorElement)node.getPsi()).getErrorDescription()).append(']');
    StringBuilder inner = new StringBuilder();
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) dump(child, inner);
    if (!inner.isEmpty()) out.append('(').append(inner).append(')');
  }

  @Test
  void blockTagSpansContentAndClosingTag() {
    assertEquals("TAG(REFERENCE TAG CLOSE_TAG)", tree("{if $a}x{else}y{/if}"));
    assertEquals("TAG(REFERENCE DEFINITION TAG(REFERENCE(REFERENCE)) CLOSE_TAG)", tree("{foreach $items as $i}{$i.name}{/foreach}"));
  }

  @Test
  void attributesModifiersAndCalls() {
    assertEquals("INCLUDE_TAG(ATTRIBUTE(ATTRIBUTE_VALUE) ATTRIBUTE(ATTRIBUTE_VALUE(REFERENCE)))", tree("{include file='a.tpl' x=$y}"));
    assertEquals("TAG(REFERENCE MODIFIER MODIFIER(REFERENCE))", tree("{$a|upper|default:$b}"));
    assertEquals("TAG(FUNCTION_CALL(ARGUMENT_LIST(REFERENCE)) CONFIG_VARIABLE_REFERENCE CLOSE_TAG)", tree("{if count($x) > #max#}{/if}"));
    assertEquals("INCLUDE_TAG(ATTRIBUTE)", tree("{include 'a.tpl'}"));
  }

  @Test
  void customBlockTagIsClosedByItsClosingTag() {
    assertEquals("TAG(TAG CLOSE_TAG)", tree("{mytag}{x}{/mytag}"));
    assertEquals("TAG", tree("{mytag}"));
  }

  @Test
  void errorsForUnclosedAndStrayTagsAndBadModifiers() {
    assertEquals("TAG(REFERENCE ERROR_ELEMENT[Closing tag {/if} expected])", tree("{if $a}x"));
    assertEquals("ERROR_ELEMENT[Unexpected closing tag {/foreach}]", tree("{/foreach}"));
    assertEquals("TAG(REFERENCE MODIFIER ERROR_ELEMENT[Modifier name expected])", tree("{$x|}"));
    assertEquals("TAG(REFERENCE ERROR_ELEMENT[} expected]) TAG(REFERENCE)", tree("{$a {$b}"));
    assertEquals("TAG(TAG(REFERENCE DEFINITION) ERROR_ELEMENT[Closing tag {/foreach} expected] CLOSE_TAG)", tree("{if 1}{foreach $a as $b}{/if}"));
  }
}
