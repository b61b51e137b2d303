package com.jetbrains.php.lang.actions.generation;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.classes.PhpAddMethodStubsQuickFix;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implement mode: offers the methods of interfaces and the abstract methods that the class does not declare yet. Concrete methods
 * belong to override mode.
 */
public class PhpImplementMethodsHandler extends PhpOverrideImplementMethodsHandlerBase {
  /**
   * The abstract methods that the class takes on from its parents and interfaces (as the quick fix that adds method stubs finds them)
   * and does not declare itself.
   */
  @NotNull
  @Override
  public Map<String, Method> getMethodsToOverride(@NotNull Project project, PhpClass me) {
    // A TreeMap copy keyed by name: the list comes out sorted by name, and the map the quick fix
    // returns is not changed.
    Map<String, Method> methods = new TreeMap<>(PhpAddMethodStubsQuickFix.getAbstractMethodsFromSuperClass(me));
    for (Method own : me.getOwnMethods()) {
      // A method the class declares itself counts as implemented, even when it is abstract.
      methods.remove(own.getName());
    }
    return methods;
  }

  /**
   * The implemented method's doc comment, so that the classes it names are imported with the new method.
   */
  @Nullable
  @Override
  protected PhpDocComment createChildPhpDocComment(@NotNull Method method) {
    // The doc comment is reused as is; null when the method has none.
    return method.getDocComment();
  }

  @Nls
  @Override
  protected String getNoCandidatesHintMessage() {
    return PhpBundle.message("no.candidate.methods.to.implement");
  }

  @Nls
  @Override
  protected String getDialogTitle() {
    return PhpBundle.message("choose.methods.to.implement");
  }
}
