/*
 * Exposes a property task tag as a source of property names and values, taken either from its name
 * and value attributes or from the properties file named by its file attribute. buildProperties
 * reads these attributes on first use and stores the resulting map in a volatile field, and
 * nothing in this class clears it. getNamesIterator and getPropertyValue both read that map and
 * add or strip the prefix from getPropertyPrefixValue. That prefix is used only when the file
 * attribute is set and the name attribute is not. getNavigationElement looks first for the tag's
 * own DOM target and then falls back to the properties file.
 */
package com.jetbrains.php.phing.dom.predefined;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.references.PomService;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.util.xml.DomTarget;
import com.intellij.util.xml.GenericAttributeValue;
import com.jetbrains.php.phing.dom.PhingUtils;
import com.jetbrains.php.phing.dom.PropertiesProvider;
import com.jetbrains.php.phing.dom.PropertyFilesManager;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhingPredefinedPropertyTask extends PhingPredefinedElement implements PropertiesProvider {

  /**
   * Stays null until buildProperties first runs; the volatile write lets other threads see the
   * finished map.
   */
  private volatile Map<String, String> myCachedProperties;

  public GenericAttributeValue<String> findName() {
    return findAttributeValue("name");
  }

  public GenericAttributeValue<String> findValue() {
    return findAttributeValue("value");
  }

  public GenericAttributeValue<PsiFileSystemItem> findFile() {
    return findAttributeValue("file");
  }

  public GenericAttributeValue<String> findPrefix() {
    return findAttributeValue("prefix");
  }

  public GenericAttributeValue<String> findEnvironment() {
    return findAttributeValue("environment");
  }

  @Override
  @NotNull
  public final Iterator<String> getNamesIterator() {
    // The prefix already ends with a dot, so key db.host with prefix cfg. is returned as
    // cfg.db.host.
    final String prefix = getPropertyPrefixValue();
    final Iterator<String> delegate = buildProperties().keySet().iterator();
    if (prefix == null) {
      return delegate;
    }
    // The wrapper adds the prefix to each key as it is read, so the map's own keys are never
    // changed.
    return new Iterator<String>() {
      @Override
      public boolean hasNext() {
        return delegate.hasNext();
      }

      @Override
      public String next() {
        return prefix + delegate.next();
      }

      @Override
      public void remove() {
        delegate.remove();
      }
    };
  }

  @Override
  public PsiElement getNavigationElement(String propertyName) {
    // Tries the tag itself first, then the environment attribute, before falling back to the file.
    DomTarget domTarget = PhingUtils.getDomTarget(this); //in case property defines through property tag
    if (domTarget == null) {
      GenericAttributeValue<String> environment = findEnvironment();
      if (environment.getRawText() != null) {
        domTarget = PhingUtils.getDomTarget(this, environment);
      }
    }
    if (domTarget != null) {
      final PsiElement psi = PomService.convertToPsi(domTarget);
      if (psi != null) {
        return psi;
      }
    }
    final PsiFileSystemItem psiFile = findFile().getValue();
    // With no element target and no resolvable file there is nothing to navigate to.
    if (psiFile == null) {
      return null;
    }
    String prefix = getPropertyPrefixValue();
    String unprefixedName = propertyName;
    if (prefix != null) {
      // A name without this tag's prefix cannot come from its file.
      if (!propertyName.startsWith(prefix)) {
        return null;
      }
      unprefixedName = propertyName.substring(prefix.length());
    }
    // The first registered PropertyFilesManager takes over the lookup; without one, the file is
    // parsed with java.util.Properties.
    PropertyFilesManager[] filesManagers = PropertyFilesManager.EP.getExtensions();
    if (filesManagers.length > 0) {
      return filesManagers[0].findProperty(psiFile, unprefixedName);
    }
    final Properties properties = new Properties();
    final VirtualFile virtualFile = psiFile.getVirtualFile();
    if (virtualFile != null) {
      try {
        properties.load(virtualFile.getInputStream());
        // Only the file itself is returned, not the position of the key inside it.
        return properties.containsKey(unprefixedName) ? psiFile : null;
      }
      catch (IOException ex) {
        return null;
      }
    }
    return null;
  }

  @Override
  @Nullable
  public final String getPropertyValue(String propertyName) {
    final String environmentPrefix = findEnvironment().getValue();
    // Any name starting with the environment prefix counts as defined, but its value is unknown,
    // so an empty string is returned.
    if (environmentPrefix != null && propertyName.startsWith(environmentPrefix)) {
      return "";
    }
    final String prefix = getPropertyPrefixValue();
    if (prefix != null) {
      if (!propertyName.startsWith(prefix)) {
        return null;
      }
      // With prefix cfg., the name cfg.db.host is looked up as db.host, and other.x returns null
      // above.
      propertyName = propertyName.substring(prefix.length());
    }
    return buildProperties().get(propertyName);
  }

  private Map<String, String> buildProperties() {
    Map<String, String> result = myCachedProperties;
    if (result != null) {
      return result;
    }
    // The empty default is cached as well, so a tag with neither usable attribute is not checked
    // again.
    result = Collections.emptyMap();
    final String propertyName = findName().getRawText();
    // The name attribute wins over file; a name with no value yields the empty map.
    if (propertyName != null) {
      final String propertyValue = findValue().getRawText();
      if (propertyValue != null) {
        result = Collections.singletonMap(propertyName, propertyValue);
      }
    }
    else {
      final PsiFileSystemItem psiFile = findFile().getValue();
      if (psiFile != null) {
        PropertyFilesManager[] filesManagers = PropertyFilesManager.EP.getExtensions();
        // A mutable map is needed because the extension or the loop below fills it in place.
        result = new HashMap<>();
        if (filesManagers.length > 0) {
          filesManagers[0].collectProperties(psiFile, result);
        }
        else {
          final Properties properties = new Properties();
          final VirtualFile virtualFile = psiFile.getVirtualFile();
          if (virtualFile != null) {
            try {
              properties.load(virtualFile.getInputStream());
              for (Map.Entry<Object, Object> property : properties.entrySet()) {
                // Properties loaded from a stream hold only String keys and values, so these casts
                // hold.
                result.put((String)property.getKey(), (String)property.getValue());
              }
            }
            catch (IOException ignored) {/*ignore*/}
          }
        }
      }
    }
    myCachedProperties = result;
    return result;
  }

  @Nullable
  public String getPropertyPrefixValue() {
    final GenericAttributeValue<String> prefixAttr = findPrefix();
    // A prefix only makes sense for file-based properties, so it is ignored when name is set or
    // file is absent.
    final boolean prefixApplicable = findName().getRawText() == null && findFile().getRawText() != null;
    if (!prefixApplicable) {
      return null;
    }
    final String prefix = prefixAttr.getRawText();
    // For example, cfg becomes cfg., while cfg. is returned unchanged.
    if (prefix != null && !prefix.endsWith(".")) {
      return prefix + '.';
    }
    return prefix;
  }
}
