/*
 * Describes one PHP library root that a plugin declares in its plugin.xml, and turns it into a
 * PhpLibraryRootProvider. The platform fills the path, runtime and implementation attributes from
 * the XML and then passes the owning plugin's descriptor through setPluginDescriptor. On the first
 * getProvider call, the implementation class is instantiated through that plugin if one is named.
 * Otherwise a built-in provider looks up the path as a classpath resource and returns it as a
 * single directory root.
 */
package com.jetbrains.php.config.library;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.PluginAware;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Transient;

import java.net.URL;
import java.util.stream.Stream;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <h3>Example extension definition in plugin.xml</h3>
 * {@code <php.libraryRoot runtime="true|false" path="..." implementation="..."/>}
 * <p>
 * Only one of the {@code path} or {@code implementation} attribute can be specified.
 *
 * @see PhpLibraryRootProvider
 */
@ApiStatus.Internal
public final class PhpLibraryRoot implements PluginAware {
  private static final Logger LOG = Logger.getInstance(PhpLibraryRoot.class);
  /**
   * Package-private handle to the extension point, so other classes in this package can enumerate
   * the declared roots.
   */
  static final ExtensionPointName<PhpLibraryRoot> EP_NAME = new ExtensionPointName<>("com.jetbrains.php.libraryRoot");

  @Attribute("path")
  public String path;

  @Attribute("runtime")
  public boolean runtime;

  /**
   * A class to use for better control and flexibility instead of the {@link #path}.
   */
  @Attribute("implementation")
  public String implementationClass;

  /**
   * Set by the platform before getProvider is called; both instantiating the implementation and
   * finding the path resource go through this plugin's class loader.
   */
  private PluginDescriptor pluginDescriptor;

  /**
   * atomicLazy builds the provider once, even under concurrent calls, and reads
   * implementationClass only at that moment, so the attributes must already be filled in.
   */
  private final NotNullLazyValue<PhpLibraryRootProvider> myInstanceHolder = NotNullLazyValue.atomicLazy(() -> {
    if (implementationClass == null) {
      return new MyPhpLibraryRootProvider();
    }
    return ApplicationManager.getApplication().instantiateClass(implementationClass, pluginDescriptor);
  });

  @Override
  @Transient
  public void setPluginDescriptor(@NotNull PluginDescriptor pluginDescriptor) {
    this.pluginDescriptor = pluginDescriptor;
  }

  public @NotNull PhpLibraryRootProvider getProvider() {
    return myInstanceHolder.getValue();
  }

  private final class MyPhpLibraryRootProvider implements PhpLibraryRootProvider {

    @Override
    public @NotNull Stream<VirtualFile> getLibraryRoots(@NotNull Project project) {
      // ClassLoader.getResource expects names without a leading slash, so one leading and one
      // trailing slash are removed: "/stubs/lib/" becomes "stubs/lib".
      var curPath = path;
      var start = curPath.startsWith("/") ? 1 : 0;
      var end = curPath.length() - (curPath.endsWith("/") ? 1 : 0);
      curPath = curPath.substring(start, end);
      VirtualFile root = findRoot(curPath);
      if (root != null) {
        if (root.isDirectory()) {
          return Stream.of(root);
        }
        else {
          // A resource that resolves to a plain file is rejected: the error is logged and no roots
          // are returned.
          LOG.error("Library root must be a directory", curPath);
          return Stream.empty();
        }
      }
      // Reached when the path resolves to nothing, even after the test-mode fallback.
      LOG.error("Please provide either a valid path or an appropriate implementation", curPath);
      return Stream.empty();
    }

    /**
     * Tries the path itself first; the .gitignore probe applies only in unit-test mode, and its
     * parent directory is taken as the root.
     */
    private @Nullable VirtualFile findRoot(String curPath) {
      var url = findURL(curPath);
      if (url != null) {
        var root = VfsUtil.findFileByURL(url);
        if (root != null) {
          return root;
        }
      }
      if (ApplicationManager.getApplication().isUnitTestMode()) {
        // in unit tests, fall back to locating the root through its .gitignore file
        url = findURL(curPath + "/.gitignore");
        if (url != null) {
          var file = VfsUtil.findFileByURL(url);
          if (file != null) {
            return file.getParent();
          }
        }
      }
      return null;
    }

    /**
     * The declaring plugin's class loader is searched first, then the loader that loaded this
     * class.
     */
    private @Nullable URL findURL(String curPath) {
      var url = pluginDescriptor.getClassLoader().getResource(curPath);
      if (url != null) {
        return url;
      }
      return PhpLibraryRoot.class.getClassLoader().getResource(curPath);
    }

    @Override
    public boolean isRuntime() {
      // Comes straight from the runtime attribute, which stays false when the attribute is
      // omitted.
      return runtime;
    }
  }
}
