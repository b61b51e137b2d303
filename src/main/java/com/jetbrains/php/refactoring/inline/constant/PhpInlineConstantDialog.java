/*
 * Options dialog for inlining a PHP constant, either a file-level Constant or a class constant. It
 * works out whether the declaration is in project content and writable, and that flag changes the
 * option texts and whether the declaration may be deleted. On OK it builds the matching processor
 * from the chosen options and runs it. When opened on the declaration itself, it warns if the
 * constant's first usage resolves to several declarations.
 */
package com.jetbrains.php.refactoring.inline.constant;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.inline.InlineOptionsDialog;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.JBUI;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.impl.ClassConstImpl;
import com.jetbrains.php.refactoring.PhpRefactoringSettings;
import com.jetbrains.php.refactoring.inline.constant.classScope.PhpInlineClassConstantProcessor;
import com.jetbrains.php.refactoring.inline.constant.fileScope.PhpInlineFileConstantProcessor;

import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpInlineConstantDialog extends InlineOptionsDialog {
  /**
   * True only when the element is in project content and writable. It decides the wording of the
   * options, whether the declaration is deleted, and is passed on to the processor.
   */
  protected final boolean myIsWritable;
  protected final @Nullable PhpReference myReference;
  private final String myConstantName;

  public PhpInlineConstantDialog(Project project, @NotNull PhpNamedElement element, @Nullable PhpReference reference) {
    super(project, true, element);
    setTitle(PhpInlineConstantHandler.getRefactoringName());
    myConstantName = element.getName();
    myIsWritable = isInProject(project, element) && element.isWritable();
    myReference = reference;
    // With no reference, the dialog was opened on the declaration, so "this reference only" does
    // not apply.
    myInvokedOnReference = reference != null;

    // Called after the fields are set because building the UI reads them through the overridden
    // getters.
    init();
  }

  @Override
  protected String getNameLabelText() {
    return PhpBundle.message("constant.0", myConstantName);
  }

  @Override
  protected String getBorderTitle() {
    return RefactoringBundle.message("inline.field.border.title");
  }

  @Override
  protected String getInlineThisText() {
    return PhpBundle.message("refactoring.inline.constant.this.reference.only");
  }

  @Override
  protected String getInlineAllText() {
    // An unwritable constant cannot lose its declaration, so the text offers inlining all
    // invocations in the project instead.
    if (myIsWritable) {
      return PhpBundle.message("refactoring.inline.constant.all.references.and.remove");
    }
    else {
      return RefactoringBundle.message("all.invocations.in.project");
    }
  }

  @Override
  protected String getKeepTheDeclarationText() {
    if (myIsWritable) {
      return PhpBundle.message("refactoring.inline.constant.all.references.and.keep");
    }
    return super.getKeepTheDeclarationText();
  }

  @Override
  protected boolean isInlineThis() {
    // Reads the same INLINE_LOCAL_THIS default that the variable dialog stores.
    return PhpRefactoringSettings.getInstance().INLINE_LOCAL_THIS;
  }

  @Override
  protected void doAction() {
    final PhpInlineConstantProcessor processor = createProcessor();
    if (processor != null) {
      invokeRefactoring(processor);
    }
  }

  /**
   * Chooses the processor from the element's type, checking ClassConstImpl first. Any other
   * PhpNamedElement yields null, and doAction then does nothing.
   */
  private @Nullable PhpInlineConstantProcessor createProcessor() {
    final boolean isInlineThisOnly = isInlineThisOnly();
    final boolean needDeleteDeclaration = needDeleteDeclaration();
    if (myElement instanceof ClassConstImpl) {
      return new PhpInlineClassConstantProcessor(myProject, (ClassConstImpl)myElement, myReference, isInlineThisOnly, needDeleteDeclaration,
                                                 myIsWritable);
    }
    else if (myElement instanceof Constant) {
      return new PhpInlineFileConstantProcessor(myProject, (Constant)myElement, myReference, isInlineThisOnly, needDeleteDeclaration,
                                                myIsWritable);
    }
    return null;
  }

  @Override
  protected boolean allowInlineAll() {
    return true;
  }

  @Override
  protected boolean needDeleteDeclaration() {
    // The declaration is deleted only if it is writable and "inline all" is selected. For a
    // constant outside project content, selecting "inline all" still gives false.
    return myIsWritable && myRbInlineAll.isSelected();
  }

  @Override
  protected @Nullable JPanel createSouthAdditionalPanel() {
    // Runs only when the dialog was opened on the declaration. It takes the first project usage,
    // and if that usage resolves to more than one declaration, it returns a warning panel.
    // Otherwise it returns no panel.
    if (myReference == null) {
      PsiReference firstUsage = ReferencesSearch.search(myElement, ProjectScope.getProjectScope(myProject), false).findFirst();
      if (firstUsage instanceof PhpReference) {
        Collection<? extends PhpNamedElement> declarations = ((PhpReference)firstUsage).resolveGlobal(false);
        if (declarations.size() > 1) {
          String message = PhpBundle.message("refactoring.inline.constant.multiple.declarations");
          JBLabel warning = new JBLabel(message, AllIcons.General.BalloonWarning, SwingConstants.LEADING);
          return JBUI.Panels.simplePanel().addToCenter(warning);
        }
      }
    }
    return null;
  }

  @Override
  protected @Nullable String getHelpId() {
    return "refactoring.inlineVariable";
  }

  /**
   * Returns false only when the file has a virtual file outside project content. With no
   * containing file or no virtual file, the element counts as in the project.
   */
  public static boolean isInProject(Project project, @NotNull PsiElement element) {
    final PsiFile containingFile = element.getContainingFile();
    if (containingFile != null) {
      final VirtualFile virtualFile = containingFile.getVirtualFile();
      if (virtualFile != null && !ProjectRootManager.getInstance(project).getFileIndex().isInContent(virtualFile)) {
        return false;
      }
    }
    return true;
  }
}
