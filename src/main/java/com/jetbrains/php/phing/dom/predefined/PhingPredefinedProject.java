/*
 * Models the root project element of a Phing build file and serves as its properties provider.
 * Properties come in two layers. Predefined values such as project.basedir and phing.file are
 * computed once from the file location, IDE state and the host system, then cached. The build
 * file's command-line properties are laid over them on every query. Names starting with env. yield
 * an empty string. The inner provider exposes the cached predefined layer alone, while navigation
 * for any property goes to the project element.
 */
package com.jetbrains.php.phing.dom.predefined;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.references.PomService;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlElement;
import com.intellij.util.xml.DefinesXml;
import com.intellij.util.xml.DomTarget;
import com.intellij.util.xml.GenericAttributeValue;
import com.jetbrains.php.phing.PhingBuildFile;
import com.jetbrains.php.phing.PhingBuildFileProperty;
import com.jetbrains.php.phing.PhingStateService;
import com.jetbrains.php.phing.dom.PhingUtils;
import com.jetbrains.php.phing.dom.PropertiesProvider;
import com.jetbrains.php.phing.dom.TargetResolver;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DefinesXml
@SuppressWarnings("AbstractClassNeverImplemented")
public abstract class PhingPredefinedProject extends PhingPredefinedElement implements PropertiesProvider {
  private static final Logger LOG = Logger.getInstance(PhingPredefinedProject.class);

  @NonNls private static final String ENVIRONMENT_PROPERTIES_PREFIX = "env.";

  /**
   * Predefined properties, loaded on first use by getInnerProjectProperties and never cleared
   * afterward; volatile so other threads see the filled map.
   */
  private volatile Map<String, String> myProperties;
  /**
   * Created lazily by getInnerProvider and reused on later calls.
   */
  private PropertiesProvider myInnerPropertiesProvider;

  public GenericAttributeValue<@NlsSafe String> findName() {
    return findAttributeValue("name");
  }

  public GenericAttributeValue<@NlsSafe String> findBasedir() {
    return findAttributeValue("basedir");
  }

  public GenericAttributeValue<TargetResolver.Result> findDefaultTarget() {
    return findAttributeValue("default");
  }

  public List<PhingPredefinedTarget> findTargets() {
   // Unchecked cast of the collection children; null when the element's DOM describes no target
   // collection.
   return (List<PhingPredefinedTarget>)findChildren("target");
  }

  public @Nullable List<PhingPredefinedImportTask> findImportTasks() {
    return (List<PhingPredefinedImportTask>)findChildren("import");
  }

  public @Nullable String getProjectBasedirPath() {
    // Resolution order: an absolute basedir is canonicalized, a relative one is resolved against
    // the build file's directory, and a missing one yields that directory itself; e.g. a file in
    // /work/app with basedir ../lib gives /work/lib.
    final String basedir = findBasedir().getStringValue();
    if (basedir != null) {
      File result = new File(basedir);
      if (result.isAbsolute()) {
        try {
          return FileUtil.toSystemIndependentName(result.getCanonicalPath());
        }
        catch (IOException e) {
          // Canonicalization failures are logged at info level and reported as null.
          LOG.info(e);
          return null;
        }
      }
    }

    String selfDir = getContainingFileDir();
    if (basedir == null) return selfDir;
    try {
      File result = new File(selfDir, basedir);
      return FileUtil.toSystemIndependentName(result.getCanonicalPath());
    }
    catch (IOException e) {
      LOG.info(e);
      return null;
    }
  }

  public final @Nullable String getContainingFileDir() {
    // Uses the original file so that a non-physical copy of the build file still maps to its
    // on-disk location; null when there is no virtual file or no parent.
    VirtualFile containingFile = getXmlTag().getContainingFile().getOriginalFile().getVirtualFile();
    if (containingFile == null) return null;
    VirtualFile parent = containingFile.getParent();
    return parent != null ? parent.getPath() : null;
  }

  @Override
  public @NotNull
  Iterator<String> getNamesIterator() {
    return getProjectProperties().keySet().iterator();
  }

  @Override
  public @Nullable String getPropertyValue(String propertyName) {
    return propertyName.startsWith(ENVIRONMENT_PROPERTIES_PREFIX) ? ""
                                                                  : getProjectProperties().get(propertyName);
  }

  @Override
  public @Nullable PsiElement getNavigationElement(String propertyName) {
    // The property name is not used: navigation prefers the PSI of the project's DOM target and
    // falls back to the XML element's navigation element.
    final DomTarget target = PhingUtils.getDomTarget(this);
    final PsiElement nameElementPsi = target != null ? PomService.convertToPsi(target) : null;
    if (nameElementPsi != null) return nameElementPsi;
    final XmlElement xmlElement = getXmlElement();
    return xmlElement != null? xmlElement.getNavigationElement() : null;
  }

  public PropertiesProvider getInnerProvider() {
    if (myInnerPropertiesProvider == null) {
      // Serves only the cached predefined properties, without command-line values or the env.
      // rule, and delegates navigation to the enclosing project.
      myInnerPropertiesProvider = new PropertiesProvider() {
        @Override
        public @NotNull Iterator<String> getNamesIterator() {
          return getInnerProjectProperties().keySet().iterator();
        }

        @Override
        public @Nullable String getPropertyValue(String propertyName) {
          return getInnerProjectProperties().get(propertyName);
        }

        @Override
        public @Nullable PsiElement getNavigationElement(String propertyName) {
          return PhingPredefinedProject.this.getNavigationElement(propertyName);
        }
      };
    }
    return myInnerPropertiesProvider;
  }

  private Map<String, String> getProjectProperties() {
    // A new map is built on every call, so changes to command-line properties are picked up
    // without touching the cache.
    final Map<String, String> properties = new HashMap<>();
    properties.putAll(getInnerProjectProperties());
    final PsiFile containingFile = getXmlTag().getContainingFile();
    if (containingFile != null) {
      VirtualFile virtualFile = containingFile.getVirtualFile();
      // The file's own virtual file is preferred, falling back to the original file's for
      // non-physical copies.
      if (virtualFile == null) {
        virtualFile = containingFile.getOriginalFile().getVirtualFile();
      }
      if (virtualFile != null) {
        final PhingBuildFile buildFile = PhingStateService.getInstance(containingFile.getProject()).getBuildFile(virtualFile);
        if (buildFile != null) {
          for (final PhingBuildFileProperty property: buildFile.getCommandLineProperties()) {
            // Plain put, unlike appendProperty, so a command-line property replaces a predefined
            // one of the same name.
            properties.put(property.getName(), property.getValue());
          }
        }
      }
    }
    return properties;
  }
  private Map<String, String> getInnerProjectProperties() {
    if (myProperties == null) {
      myProperties = loadPredefinedProperties();
    }
    return myProperties;
  }

  private Map<String, String> loadPredefinedProperties() {
    final Map<String, String> destination = new HashMap<>();

    String basedir = getProjectBasedirPath();
    // A missing basedir falls back to the current directory, which the next step resolves against
    // the build file's directory; if canonicalization fails, the relative value is kept.
    if (basedir == null) {
      basedir = ".";
    }

    if (!FileUtil.isAbsolute(basedir)) {
      final String containigFileDir = getContainingFileDir();
      if (containigFileDir != null) {
        try {
          basedir = new File(containigFileDir, basedir).getCanonicalPath();
        }
        catch (IOException ignored) {
        }
      }

    }
    if (basedir != null) {
      appendProperty(destination, "application.startdir", FileUtil.toSystemIndependentName(basedir));
    }

    // The host architecture, name and version properties are added only on non-Windows systems;
    // host.name takes the OS version string.
    if (!SystemInfo.isWindows) {
      appendProperty(destination, "host.arch", SystemInfo.OS_ARCH);
      appendProperty(destination, "host.domain", "");
      appendProperty(destination, "host.name", SystemInfo.OS_VERSION);
      appendProperty(destination, "host.os.release", "");
      appendProperty(destination, "host.os.version", SystemInfo.OS_VERSION);
    }
    appendProperty(destination, "host.fstype", "");
    appendProperty(destination, "host.os", "");
    appendProperty(destination, "line.separator", System.getProperty("line.separator"));
    // Copies host.os, which is the empty string set just above.
    appendProperty(destination, "os.name", destination.get("host.os"));

    final VirtualFile containingFile = getXmlTag().getContainingFile().getOriginalFile().getVirtualFile();
    if (containingFile != null) {
      String antFilePath = containingFile.getPath();
      appendProperty(destination, "phing.file", antFilePath);
      VirtualFile parent = containingFile.getParent();
      appendProperty(destination, "phing.dir", parent == null ? "" : parent.getPath());
    }
    // phing.home comes from the Phing path stored in the state service of the owning IDE project.
    appendProperty(destination, "phing.home", PhingStateService.getInstance(getXmlTag().getProject()).getPhingPath());
    appendProperty(destination, "phing.version", "");

    // Raw text of the name attribute; an absent value becomes an empty string below.
    final String projectName = findName().getRawText();
    appendProperty(destination, "phing.project.name", projectName == null ? "" : projectName);
    appendProperty(destination, "php.classpath", "");
    appendProperty(destination, "php.version", "");
    appendProperty(destination, "project.basedir", basedir == null ? "" : FileUtil.toSystemIndependentName(basedir));

    appendProperty(destination, "user.home", System.getProperty("user.home"));
    return destination;
  }

  // Keeps an already present value: the first value put under a name wins.
  private static void appendProperty(Map<String, String> map, @NonNls String name, String value) {
    // E.g. with a=x present, appending a=y makes put return x, which is then written back, so a
    // stays x.
    final String previous = map.put(name, value);
    if (previous != null) {
      map.put(name, previous);
    }
  }
}
