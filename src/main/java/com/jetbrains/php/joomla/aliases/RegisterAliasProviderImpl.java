/*
 * Makes PHP class-alias resolution understand Joomla's JLoader::registerAlias calls. Calls found
 * by the search string are filtered by isClassAliasDeclaration, which requires a method call on
 * JLoader named registerAlias with two or three arguments. The alias FQN is read from the first
 * argument and the original class from the second. getNameNode finds the string body that holds
 * the alias name, and setName replaces that node with a newly quoted literal, so the alias text in
 * the call can be rewritten.
 */
package com.jetbrains.php.joomla.aliases;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.classAlias.PhpClassAliasProvider;
import com.jetbrains.php.lang.classAlias.PhpClassAliasProviderImpl;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.parsing.expressions.StaticScalar;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.impl.PhpDefineImpl;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RegisterAliasProviderImpl implements PhpClassAliasProvider {
  @Override
  public CharSequence getSearchString() {
    // Plain text used to find candidate calls; the exact matching happens in
    // isClassAliasDeclaration.
    return "JLoader::registerAlias";
  }

  @Override
  public boolean isClassAliasDeclaration(@NotNull FunctionReference methodReference) {
    // Plain function calls are rejected; class and method names are compared case-insensitively
    // below, as PHP treats them.
    if (!(methodReference instanceof MethodReference)) {
      return false;
    }
    // Accepts, e.g., registerAlias('JFoo', 'Foo') with two arguments or the same call with a
    // third; any other count is rejected.
    final int count = methodReference.getParameters().length;
    if (count != 2 && count != 3) {
      return false;
    }
    final PhpExpression classReference = ((MethodReference)methodReference).getClassReference();
    if (classReference != null) {
      final String classReferenceName = classReference.getName();
      final String methodReferenceName = methodReference.getName();
      return classReferenceName != null &&
             classReferenceName.equalsIgnoreCase("JLoader") &&
             methodReferenceName != null &&
             methodReferenceName.equalsIgnoreCase("registerAlias");
    }
    return false;
  }

  @Nullable
  @Override
  public String getAliasFqn(@NotNull FunctionReference reference) {
    // The assertion relies on the call having passed isClassAliasDeclaration, which required at
    // least two arguments.
    final PsiElement parameter = reference.getParameter(0);
    assert parameter != null;
    return PhpClassAliasProviderImpl.extractFqn(parameter);
  }

  @Nullable
  @Override
  public String getOriginalFqn(@NotNull FunctionReference reference) {
    // The second argument names the class the alias points to.
    final PsiElement parameter = reference.getParameter(1);
    assert parameter != null;
    return PhpClassAliasProviderImpl.extractFqn(parameter);
  }

  @Nullable
  @Override
  public ASTNode getNameNode(@NotNull FunctionReference reference) {
    PsiElement nameReference = reference.getParameter(0);
    if (nameReference != null) {
      // Takes the last operand collected from the first argument and returns its string body node,
      // or null when the argument or that body is missing.
      final List<PsiElement> operands = PhpDefineImpl.collectOperands(nameReference);
      PsiElement lastOperand = ContainerUtil.getLastItem(operands);
      if (lastOperand != null) {
        return lastOperand.getNode().findChildByType(StaticScalar.STRING_BODY);
      }
    }
    return null;
  }

  @Override
  public void setName(@NotNull ASTNode nameNode, @NotNull String newName, @NotNull Project project) {
    // Keeps the original quoting: a single-quoted literal stays single-quoted and anything else is
    // written with double quotes; a fresh node of the same element type then replaces the old one
    // in its parent.
    final char quote = PhpPsiUtil.isOfType(nameNode, PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE) ? '\'' : '"';
    PsiElement newPsiElement = PhpPsiElementFactory.createFromText(project, nameNode.getElementType(), quote + newName + quote);
    nameNode.getTreeParent().replaceChild(nameNode, newPsiElement.getNode());
  }

  public int getVersion() {
    return 0;
  }
}
