/*
 * Adds stubs of an interface method to the concrete subclasses that lack it, when the caret is
 * inside a PHP method declared in an interface. Availability and invocation both run the same
 * subclass query on the project's PHP index, so the intention shows only when at least one target
 * exists. With one target, or in unit-test mode, stubs are added at once. Otherwise a multi-select
 * popup lets the user pick classes, and the choice runs as a named command. Insertion happens in a
 * write action after read-only files are made writable or dropped, and the stub in the last class
 * is then opened.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.CodeInsightBundle;
import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.IPopupChooserBuilder;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.ReadonlyStatusHandler;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.findUsages.PhpGotoTargetRendererProvider;
import com.jetbrains.php.lang.inspections.classes.PhpAddMethodStubsQuickFix;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.Statement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpImplementMethodIntention extends BaseElementAtCaretIntentionAction {
  @Nls public static final @NlsContexts.Command String ACTION_NAME = PhpBundle.message("implement.method");
  /**
   * Accepts method elements but rejects methods declared in PhpDoc, so a doc-comment method never
   * triggers the intention.
   */
  private static final Condition<PsiElement> METHOD_CONDITION = Conditions.and(Method.INSTANCEOF, Conditions.not(PhpDocMethod.class::isInstance));

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    Method method = getMethodAtCaret(element);
    // The lazy stream is collected once because the result is read twice, for the size check and
    // for the stub or popup path.
    Collection<PhpClass> classes = subClassesWithoutImplementation(project, method).collect(Collectors.toList());
    if (classes.isEmpty()) return;

    // Unit-test mode skips the popup, so every candidate class receives the stub.
    if (classes.size() == 1 || ApplicationManager.getApplication().isUnitTestMode()) {
      doImplementMethod(project, classes, method);
    }
    else {
      IPopupChooserBuilder<PhpClass> builder = createClassesChooserBuilder(project, classes, method);
      builder.createPopup().showInBestPositionFor(editor);
    }
  }

  @NotNull
  private static IPopupChooserBuilder<PhpClass> createClassesChooserBuilder(Project project,
                                                                           Collection<PhpClass> classes,
                                                                           Method method) {
    PhpGotoTargetRendererProvider.PhpNamedElementPsiElementListCellRenderer renderer =
      new PhpGotoTargetRendererProvider.PhpNamedElementPsiElementListCellRenderer(false);
    // The popup works on a list copy of the candidates, and multiple-interval selection lets the
    // user choose several classes at once.
    IPopupChooserBuilder<PhpClass> builder = JBPopupFactory.getInstance().createPopupChooserBuilder(new ArrayList<>(classes)).
      setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION).setRenderer(renderer).
      setTitle(CodeInsightBundle.message("intention.implement.abstract.method.class.chooser.title")).
      setItemsChosenCallback(selectedValues -> {
        if (!selectedValues.isEmpty()) {
          // Popup selections run inside a command named ACTION_NAME; an empty selection does
          // nothing.
          CommandProcessor.getInstance().executeCommand(project, () -> doImplementMethod(project, selectedValues, method), ACTION_NAME, null);
        }
      });
    renderer.installSpeedSearch(builder);
    return builder;
  }

  @Override
  public boolean startInWriteAction() {
    // Returning false keeps invoke outside a write action, so the popup and the writability check
    // run first and doImplementMethod opens its own write action only around the insertion.
    return false;
  }

  private static void doImplementMethod(Project project, Collection<? extends PhpClass> values, Method method) {
    Ref<PhpClass> lastClass = new Ref<>();
    // Classes whose file cannot be made writable are dropped instead of failing the whole batch.
    Collection<PhpClass> writableClasses = ContainerUtil.filter(values, phpClass -> ReadonlyStatusHandler.ensureFilesWritable(
      project, phpClass.getContainingFile().getVirtualFile()));

    WriteAction.run(() -> {
      for (PhpClass phpClass : writableClasses) {
        // Remembers the last class processed so its new stub can be opened afterwards; it stays
        // null when no class was writable.
        lastClass.set(phpClass);
        PhpAddMethodStubsQuickFix.addMethodStubs(project, phpClass, Collections.singleton(method));
      }
    });

    if (!lastClass.isNull()) {
      // The stub is looked up again by name in the last class, and nothing is opened if it is not
      // found.
      Method lastAddedMethod = lastClass.get().findOwnMethodByName(method.getName());
      if (lastAddedMethod != null) {
        PhpCodeUtil.openRelatedFile(project, lastAddedMethod);
      }
    }
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // limit(1) stops the index scan at the first match, since availability only needs to know that
    // one exists.
    return subClassesWithoutImplementation(project, getMethodAtCaret(element)).limit(1).count() > 0;
  }

  private static Method getMethodAtCaret(@NotNull PsiElement element) {
    // Walks up from the caret to the nearest non-PhpDoc method, with Statement.INSTANCEOF as the
    // stop condition, and returns null when none is found.
    return (Method)PhpPsiUtil.getParentByCondition(element, false, METHOD_CONDITION, Statement.INSTANCEOF);
  }

  private static Stream<PhpClass> subClassesWithoutImplementation(@NotNull Project project, @Nullable Method method) {
    if (method != null) {
      PhpClass containingClass = method.getContainingClass();
      if (containingClass != null && containingClass.isInterface()) {
        return PhpIndex.getInstance(project).getAllSubclasses(containingClass.getFQN()).stream().
          filter(e -> !e.isInterface()).filter(e -> e.findOwnMethodByName(method.getName()) == null);
      }
    }
    // A null method, a method with no containing class, or a non-interface owner all give an empty
    // stream, which makes the intention unavailable.
    return Stream.empty();
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
    return ACTION_NAME;
  }

  public @NotNull String getText() {
    return getFamilyName();
  }
}
