/*
 * Offers a quick fix that puts a PHP attribute, built from the text given to the constructor,
 * before the first child of the function enclosing the problem. applyFix finds that function,
 * creates an attribute list from the stored text, inserts it, and then passes the inserted list to
 * importClassReference. That step imports the attribute's class and swaps the written reference
 * for the name the import returns.
 */
package com.jetbrains.php.lang.inspections.attributes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.refactoring.move.member.PhpMoveMemberProcessor;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class PhpAddAttributeQuickFixBase implements LocalQuickFix {
  /**
   * Attribute source text; it is used both to build the attribute list and, shortened to its short
   * name, for the family name.
   */
  private final String myAttributeText;

  public PhpAddAttributeQuickFixBase(String attributeText) {
    myAttributeText = attributeText;
  }

  @Override
  public @NotNull @IntentionFamilyName String getFamilyName() {
    return PhpBundle.message("intention.family.name.add.attribute", PhpLangUtil.toShortName(myAttributeText));
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // Passing false lets the start element itself count as the function; if no enclosing Function
    // is found, the fix leaves the file unchanged.
    PsiElement function = PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), false, Function.INSTANCEOF);
    if (function == null) {
      return;
    }

    PhpAttributesList attributesList = PhpPsiElementFactory.createAttributesList(project, myAttributeText);
    // The return value of addBefore is the list as placed in the file, so the import below edits
    // that list and not the factory-built template.
    PhpAttributesList addedAttribute = (PhpAttributesList)function.addBefore(attributesList, function.getFirstChild());
    importClassReference(project, addedAttribute);
  }

  private static void importClassReference(@NotNull Project project, PhpAttributesList attribute) {
    // This relies on the created list holding at least one attribute with a class reference; only
    // the first attribute is imported.
    ClassReference attributeReference = ContainerUtil.getFirstItem(attribute.getAttributes()).getClassReference();
    assert attributeReference != null;
    // Imports the class with no names excluded and returns the name to write in place of the
    // reference's current text.
    String qualifiedName = PhpMoveMemberProcessor.importClassAndGetName(attributeReference, Collections.emptyList(), attributeReference.getText());
    attributeReference.replace(PhpPsiElementFactory.createClassReference(project, qualifiedName));
  }
}
