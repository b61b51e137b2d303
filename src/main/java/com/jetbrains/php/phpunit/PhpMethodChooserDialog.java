/*
 * Dialog for picking one method of a given PHP class. It lists the class's methods and resolves a
 * preselected name with findMethodByName.
 */
package com.jetbrains.php.phpunit;

import com.intellij.build.events.BuildEventsNls;
import com.intellij.openapi.util.Condition;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.Collection;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMethodChooserDialog extends PhpNamedPsiChooserDialog<Method> {
  private final PhpClass myClass;

  @Override
  public Collection<Method> getList() {
    return myClass.getMethods();
  }

  @Override
  @Nullable
  public Method getInstanceByName(String name) {
    return myClass.findMethodByName(name);
  }

  public PhpMethodChooserDialog(PhpClass phpClass, Condition<Method> methodCondition, JComponent toCenter,
                                @NotNull @BuildEventsNls.Title String title, @Nullable String selectedMethodName) {
    super(toCenter, title);
    // Assigned before initialization because that call already uses getList and getInstanceByName,
    // both of which read myClass.
    myClass = phpClass;
    super.initialization(methodCondition, selectedMethodName);
  }
}
