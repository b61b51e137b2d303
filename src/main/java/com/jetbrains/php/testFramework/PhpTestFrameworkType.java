/*
 * Abstract base for test framework kinds contributed through an extension point. Static lookups
 * scan the registered extensions, and each kind supplies its own ID, display name and icon.
 * Equality and hashing go by ID, ordering puts the PHPUnit ID ahead of the rest, and default hooks
 * build two configuration factories around an optional form decorator that subclasses may provide.
 */
package com.jetbrains.php.testFramework;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpTestFrameworkType implements Comparable<PhpTestFrameworkType> {
  static final ExtensionPointName<PhpTestFrameworkType> EP_NAME = ExtensionPointName.create("com.jetbrains.php.testFrameworkType");

  public PhpTestFrameworkType() {
  }

  public static PhpTestFrameworkType @NotNull [] getTestFrameworkTypes() {
    PhpTestFrameworkType[] extensions = EP_NAME.getExtensions();
    return extensions;
  }

  @NotNull
  public static PhpTestFrameworkType getTestFrameworkType(@NotNull String id) throws PhpInvalidTestFrameworkException {
    // Linear scan of registered extensions in which the first matching ID wins; when nothing
    // matches, the checked exception is thrown instead of returning null.
    for (PhpTestFrameworkType frameworkType : EP_NAME.getExtensions()) {
      if (StringUtil.equals(id, frameworkType.getID())) {
        return frameworkType;
      }
    }
    throw new PhpInvalidTestFrameworkException("Cannot find PHP Test Framework by ID: " + id);
  }

  @NotNull
  @Nls
  public abstract String getDisplayName();

  @NonNls
  @NotNull
  public abstract String getID();

  @NotNull
  public abstract Icon getIcon();

  public void onEnable(@NotNull Project project, boolean enable) {
  }

  @Nullable
  public String getHelpTopic() {
    return null;
  }

  @Nullable
  public PhpTestFrameworkFormDecorator getDecorator() {
    return null;
  }

  @NotNull
  public List<PhpTestFrameworkConfigurationFactory> getFactories() {
    PhpTestFrameworkFormDecorator decorator = getDecorator();
    // Both factories receive the same decorator instance, which is null unless a subclass
    // overrides getDecorator.
    List<PhpTestFrameworkConfigurationFactory> factories = ContainerUtil.newArrayList(new PhpTestFrameworkLocalFactory(this, decorator),
                                                                                      new PhpTestFrameworkBySdkFactory(this, decorator));
    return factories;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Requires an exact class match rather than instanceof, so two different subclasses are never
    // equal even when they report the same ID.
    if (o == null || getClass() != o.getClass()) return false;

    PhpTestFrameworkType that = (PhpTestFrameworkType)o;

    return getID().equals(that.getID());
  }

  @Override
  public int hashCode() {
    return getID().hashCode();
  }

  @Override
  public final int compareTo(@NotNull PhpTestFrameworkType type) {
    // PHPUnit always sorts first, the rest by display name
    boolean phpUnitThis = StringUtil.equals(this.getID(), "PHPUnit");
    boolean phpUnitOther = StringUtil.equals(type.getID(), "PHPUnit");

    // Worked case: if this ID is Behat and the other is PHPUnit, the method returns 1 and this
    // sorts after; if both or neither are PHPUnit, neither branch fires.
    if (!phpUnitThis && phpUnitOther) {
      return 1;
    }
    if (phpUnitThis && !phpUnitOther) {
      return -1;
    }

    // The false argument makes the display-name comparison case-sensitive.
    return StringUtil.compare(this.getDisplayName(), type.getDisplayName(), false);
  }

  @NotNull
  public PhpTestDescriptor getDescriptor() {
    // The default is a shared singleton empty descriptor; subclasses override this method to
    // supply their own.
    PhpEmptyTestDescriptor descriptor = PhpEmptyTestDescriptor.INSTANCE;
    return descriptor;
  }
}
