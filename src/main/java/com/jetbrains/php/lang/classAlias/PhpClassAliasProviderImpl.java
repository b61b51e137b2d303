package com.jetbrains.php.lang.classAlias;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.parsing.expressions.StaticScalar;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.impl.PhpDefineImpl;
import com.jetbrains.php.util.PhpStringUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The language's own alias declaration: {@code class_alias('Original', 'Alias'[, autoload])}. Names may be literals or
 * concatenations of literals, __NAMESPACE__ and numbers.
 */
public class PhpClassAliasProviderImpl implements PhpClassAliasProvider {
  private static final String CLASS_ALIAS = "class_alias";

  @Override
  public @NotNull CharSequence getSearchString() {
    return CLASS_ALIAS;
  }

  @Override
  public boolean isClassAliasDeclaration(@NotNull FunctionReference reference) {
    // A method named class_alias, as in $x->class_alias(...), is not the language's function.
    if (reference instanceof MethodReference) return false;
    int count = reference.getParameters().length;
    // Only two or three arguments count. Function names are case-insensitive in PHP, so
    // CLASS_ALIAS matches too.
    return (count == 2 || count == 3) && CLASS_ALIAS.equalsIgnoreCase(reference.getName());
  }

  @Override
  public @Nullable String getAliasFqn(@NotNull FunctionReference reference) {
    // Argument 1 is the alias; argument 0, read by getOriginalFqn, is the original.
    PsiElement parameter = reference.getParameter(1);
    return parameter == null ? null : extractFqn(parameter);
  }

  @Override
  public @Nullable String getOriginalFqn(@NotNull FunctionReference reference) {
    PsiElement parameter = reference.getParameter(0);
    return parameter == null ? null : extractFqn(parameter);
  }

  @Override
  public @Nullable ASTNode getNameNode(@NotNull FunctionReference reference) {
    PsiElement parameter = reference.getParameter(1);
    if (parameter == null) return null;
    // Only the last operand is renamed, so in __NAMESPACE__ . '\Alias' the literal holds the name.
    // When the last operand is not a string literal, no STRING_BODY child is found and the result
    // is null.
    PsiElement lastOperand = ContainerUtil.getLastItem(PhpDefineImpl.collectOperands(parameter));
    return lastOperand == null ? null : lastOperand.getNode().findChildByType(StaticScalar.STRING_BODY);
  }

  @Override
  public void setName(@NotNull ASTNode nameNode, @NotNull String newName, @NotNull Project project) {
    // A single-quoted literal stays single-quoted; every other literal is rewritten with double
    // quotes.
    char quote = PhpPsiUtil.isOfType(nameNode, PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE) ? '\'' : '"';
    PsiElement newPsiElement = PhpPsiElementFactory.createFromText(project, nameNode.getElementType(), quote + newName + quote);
    nameNode.getTreeParent().replaceChild(nameNode, newPsiElement.getNode());
  }

  @Override
  public int getVersion() {
    return 0;
  }

  /**
   * The fully qualified class name a name argument spells (leading backslash added), or null when it holds anything but literals,
   * __NAMESPACE__ and numbers, or nothing at all.
   */
  public static @Nullable String extractFqn(@NotNull PsiElement element) {
    List<PsiElement> operands = PhpDefineImpl.collectOperands(element);
    // An argument with no operands names no class.
    if (operands.isEmpty()) return null;
    StringBuilder name = new StringBuilder();
    for (PsiElement operand : operands) {
      if (operand instanceof StringLiteralExpression) {
        StringLiteralExpression string = (StringLiteralExpression)operand;
        // Escapes are undone by the literal's own quote rules, so 'A\\B' gives A\B.
        name.append(PhpStringUtil.unescapeText(string.getContents(), string.isSingleQuote()));
      }
      else if (PhpDefineImpl.isNamespaceConstant(operand)) {
        PhpNamespace namespace = PsiTreeUtil.getParentOfType(operand, PhpNamespace.class);
        // Outside any namespace block the constant adds nothing.
        if (namespace != null) name.append(PhpLangUtil.toName(namespace.getFQN()));
      }
      else if (PhpPsiUtil.isOfType(operand, PhpElementTypes.NUMBER)) {
        // Numbers are taken as their source text.
        name.append(operand.getText());
      }
    }
    // Operands of other kinds are skipped; null only when none of them gave text.
    if (name.length() == 0) return null;
    return PhpLangUtil.toFQN(name.toString());
  }
}
