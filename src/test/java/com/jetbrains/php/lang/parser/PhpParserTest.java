package com.jetbrains.php.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.TokenType;
import com.jetbrains.php.lang.PhpFileViewProviderFactory;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import host.HostExample;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The PHP parser as the IDE runs it: a file opened through the registered file type is parsed by
 * the registered parser definition into PSI; brace blocks are parsed when first looked into.
 */
class PhpParserTest {
  @TempDir static Path ourDir;
  private static Project ourProject;
  private static int ourCount;

  @BeforeAll
  static void start() {
    ApplicationImpl.getOrCreate(false);
    ourProject = ProjectManager.getInstance().loadAndOpenProject(ourDir);
  }

  private static PsiFile parse(String text) throws IOException {
    Path path = ourDir.resolve("t" + ourCount++ + ".php");
    Files.writeString(path, text);
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path.toString());
    return PsiManager.getInstance(ourProject).findFile(file);
  }

  /** The inner nodes as "Type(children...)"; leaves, and inner nodes without any children, are left out. */
  private static String tree(ASTNode node) {
    List<String> children = new ArrayList<>();
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getFirstChildNode() != null || child.getElementType() == TokenType.ERROR_ELEMENT) children.add(tree(child));
    }
    String name = node.getElementType() == TokenType.ERROR_ELEMENT ? "ERROR" : node.getElementType().toString();
    return children.isEmpty() ? name : name + "(" + String.join(" ", children) + ")";
  }

  private static String body(String code) throws IOException {
    PsiFile file = parse("<?php\n" + code);
    ASTNode group = file.getNode().getFirstChildNode();
    List<String> statements = new ArrayList<>();
    for (ASTNode child = group.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getFirstChildNode() != null || child.getElementType() == TokenType.ERROR_ELEMENT) statements.add(tree(child));
    }
    return String.join("\n", statements);
  }

  private static List<String> errors(PsiFile file) {
    List<String> result = new ArrayList<>();
    collectErrors(file.getNode(), result);
    return result;
  }

  private static void collectErrors(ASTNode node, List<String> result) {
    if (node.getPsi() instanceof PsiErrorElement error) result.add(node.getStartOffset() + ": " + error.getErrorDescription());
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) collectErrors(child, result);
  }

  @Test
  void highlightReportsTokensAndTheSyntaxError() throws IOException {
    Path file = ourDir.resolve("broken.php");
    Files.writeString(file, "<p>\n<?php\n/** Doc */\necho 1\n");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(new String[]{"--project", ourDir.toString(), "highlight", file.toString()},
                               new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(0, code, output);
    assertTrue(output.contains("21-25 echo"), output);
    assertTrue(output.contains("error at 4:7: "), output);
    // the HTML around the code and the text of the doc comment
    assertTrue(output.contains("1-2 XML_TAG_NAME [HTML_TAG, HTML_TAG_NAME]"), output);
    assertTrue(output.contains("14-17 XML_DATA_CHARACTERS [PHP_SCRIPTING, PHP_DOC_COMMENT]"), output);
  }

  @Test
  void fileIsPhpFileWithTopLevelGroup() throws IOException {
    PsiFile file = parse("<p><?php echo 1; ?></p>");
    assertInstanceOf(PhpFile.class, file);
    assertEquals("Group statement(HTML Echo(Number) HTML)", tree(file.getNode().getFirstChildNode()));
  }

  @Test
  void classWithMembers() throws IOException {
    assertEquals("Class(Extends list(Class reference) Implements list(Class reference(Namespace reference) Class reference) " +
                 "Class constants(Class const(Number)) " +
                 "Class fields(Modifier list Field type(Class reference) Class field(Constant reference)) " +
                 "Class method(Modifier list Parameter list(Promoted field Parameter(Parameter type(Class reference))) Group statement))",
                 body("final class A extends B implements \\C, D { const X = 1; private ?int $p = null; " +
                      "public function __construct(private int $id) {} }"));
  }

  @Test
  void enumWithBackingTypeAndCases() throws IOException {
    assertEquals("Class(Backed enum type(Class reference) Enum case(String) Enum case(String))",
                 body("enum Suit: string { case H = 'h'; case S = 's'; }"));
  }

  @Test
  void matchExpression() throws IOException {
    assertEquals("Statement(Assignment expression(Variable Match expression(Variable Match arm(Number Number String) " +
                 "Default match arm(String))))",
                 body("$r = match ($v) { 1, 2 => 'low', default => 'high' };"));
  }

  @Test
  void closuresAndArrowFunctions() throws IOException {
    assertEquals("Statement(Assignment expression(Variable Closure(Function(Parameter list(Parameter) Use list(Variable) " +
                 "Group statement(Return(Variable))))))\n" +
                 "Statement(Assignment expression(Variable Closure(Function(Parameter list(Parameter) Additive expression(Variable Number)))))",
                 body("$f = function ($x) use (&$y) { return $x; };\n$g = fn($x) => $x + 1;"));
  }

  @Test
  void attributesOnClassAndParameter() throws IOException {
    assertEquals("Class(Attributes list(Attribute(Class reference Parameter list(Number))) " +
                 "Class method(Parameter list(Parameter(Attributes list(Attribute(Class reference)) Parameter type(Class reference))) " +
                 "Group statement))",
                 body("#[Attr(1)] class A { function f(#[Sensitive] string $s) {} }"));
  }

  @Test
  void heredocWithInterpolation() throws IOException {
    assertEquals("Statement(Assignment expression(Variable Heredoc(Variable Variable(Field reference(Variable)))))",
                 body("$h = <<<EOT\n  Hi $name {$o->p}\n  EOT;\n"));
  }

  @Test
  void operatorPrecedence() throws IOException {
    assertEquals("Statement(Assignment expression(Variable Equality expression(Concatenation expression(Cast expression(Variable) String) " +
                 "Unary expression(Variable))))",
                 body("$z = (int) $s . 'x' <=> -$t;"));
  }

  @Test
  void missingSemicolonIsReportedAfterTheStatement() throws IOException {
    PsiFile file = parse("<?php\necho 1\n");
    assertEquals(List.of("12: ; expected"), errors(file));
  }

  @Test
  void errorsInsideABlockAreFoundWhenTheBlockIsParsed() throws IOException {
    PsiFile file = parse("<?php\nfunction f() {\n  $x = ;\n}\n");
    assertEquals(List.of("27: Expected expression"), errors(file));
  }

  @Test
  void tokenAfterTheExpressionOfAFragmentIsReported() {
    PsiFile fragment = PhpPsiElementFactory.createExpressionCodeFragment(ourProject, "$a $b", null, false);
    assertEquals(List.of("2: Expected expression"), errors(fragment));
  }

  @Test
  void unclosedParameterListKeepsTheFunction() throws IOException {
    assertEquals("Function(Parameter list(Parameter) ERROR Group statement)", body("function f($a { }"));
  }

  @Test
  void aViewProviderAskedForWithoutEventsIsNotPhysical() throws IOException {
    PsiFile file = parse("<?php echo 1;\n");
    assertFalse(new PhpFileViewProviderFactory().createFileViewProvider(file.getVirtualFile(), PhpLanguage.INSTANCE, file.getManager(), false).isPhysical());
  }
}
