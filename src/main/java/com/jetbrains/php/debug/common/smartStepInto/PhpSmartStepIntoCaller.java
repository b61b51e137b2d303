package com.jetbrains.php.debug.common.smartStepInto;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.debug.common.PhpDebugProcess;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts a smart step into the call the user chose. A method call is matched against the class it is called on and the classes
 * extending it (the object may be of a subclass), in lower case and without the leading backslash, as the engine reports them;
 * a call reached through other calls (the stack trace of the variant) is reached once each of them has been entered in turn.
 */
public class PhpSmartStepIntoCaller {
  @NotNull private final PhpDebugProcess<?> myProcess;
  @NotNull private final Project myProject;

  public PhpSmartStepIntoCaller(@NotNull PhpDebugProcess<?> process, @NotNull Project project) {
    myProcess = process;
    myProject = project;
  }

  public void startStepInto(@NotNull PhpSmartStepIntoVariant variant) {
    Set<String> classNames = null;
    List<String> names = new ArrayList<>();
    if (variant instanceof PhpSmartStepIntoVariant.PhpMethodSmartStepIntoVariant) {
      PhpSmartStepIntoVariant.PhpMethodSmartStepIntoVariant method = (PhpSmartStepIntoVariant.PhpMethodSmartStepIntoVariant)variant;
      classNames = collectClassNames(method.getClassReference());
      if (method.getStackTrace() != null) {
        names.addAll(method.getStackTrace());
      }
      names.add(method.getFunctionName());
    }
    else if (variant instanceof PhpSmartStepIntoVariant.PhpFunctionSmartStepIntoVariant) {
      names.add(((PhpSmartStepIntoVariant.PhpFunctionSmartStepIntoVariant)variant).getFunctionName());
    }
    else {
      names.add(variant.getVariantName());
    }
    myProcess.startSmartStepInto(variant.getLineStart(), variant.getLineEnd(), classNames, names.toArray(new String[0]));
  }

  @NotNull
  private Set<String> collectClassNames(@Nullable String classReference) {
    Set<String> result = new HashSet<>();
    if (StringUtil.isEmpty(classReference)) return result;
    String fqn = classReference.startsWith("\\") ? classReference : "\\" + classReference;
    result.add(normalize(fqn));
    PhpIndex index = PhpIndex.getInstance(myProject);
    for (PhpClass subclass : index.getAllSubclasses(fqn)) {
      result.add(normalize(subclass.getFQN()));
    }
    return result;
  }

  @NotNull
  private static String normalize(@NotNull String fqn) {
    return StringUtil.toLowerCase(StringUtil.trimStart(fqn, "\\"));
  }
}
