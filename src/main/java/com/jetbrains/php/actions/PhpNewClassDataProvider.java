/*
 * Declares the data a new PHP class is created from, on top of the generic
 * create-file-from-template data: class name, namespace, file name, an optional superclass FQN,
 * the interfaces to implement, and flags for inheritance and for implementing abstract methods.
 */
package com.jetbrains.php.actions;

import com.jetbrains.php.actions.newClassDataProvider.ClassCreationType;
import com.jetbrains.php.templates.PhpCreateFileFromTemplateDataProvider;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see PhpNewClassDialog
 * @see PhpNewClassMockDataProvider
 */
public interface PhpNewClassDataProvider extends PhpCreateFileFromTemplateDataProvider {

  String getClassName();

  String getNamespaceName();

  String getFileName();

  @Nullable
  String getSuperFqn();

  @NotNull
  Collection<String> getInterfaceFqnsToImplement();

  boolean canInheritSuperClasses();

  boolean shouldImplementAbstractMethods();

  /**
   * Replaces the name, template kind and namespace after construction, so the values that depend
   * on the kind are judged against the new kind.
   */
  void setData(String className, ClassCreationType kindOfTemplate, String filePath,
               String namespacePrefill);
}
