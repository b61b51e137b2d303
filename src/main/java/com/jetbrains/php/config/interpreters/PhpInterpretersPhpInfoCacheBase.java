/*
 * Keeps an in-memory map from interpreter name to PhpInfo and persists it as XML through the
 * platform's PersistentStateComponent contract. getState writes a root with a phpInfoCache child
 * that holds one interpreter element per entry, and loadState rebuilds the map from that shape.
 * updateAnGetWholeInfo finds the interpreter and asks the subclass, through canUpdateInfo, whether
 * this cache may refresh it. It then collects fresh info and stores or drops it through
 * setPhpInfo. Every accessor works on the same map that getPhpInfoCache returns.
 */
package com.jetbrains.php.config.interpreters;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xmlb.XmlSerializer;
import com.jetbrains.php.config.phpInfo.PhpDebuggerInfo;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.config.phpInfo.PhpInfoUtil;
import com.jetbrains.php.config.phpInfo.PhpNonPersistedInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import kotlin.Pair;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpInterpretersPhpInfoCacheBase implements PersistentStateComponent<Element>, PhpInterpretersPhpInfoCache {

  private static final String PHPINFO = "phpinfo";
  private static final String PHP_INFO_CACHE = "phpInfoCache";
  private static final String INTERPRETER = "interpreter";
  private static final String NAME = "name";
  private static final String ROOT = "root";

  private final Map<String, PhpInfo> myPhpInfoCache = new HashMap<>();

  @NotNull
  @Override
  public Map<String, PhpInfo> getPhpInfoCache() {
    return myPhpInfoCache;
  }

  @Override
  public Element getState() {
    Element root = new Element(ROOT);
    // An empty map yields a bare root with no phpInfoCache child, which loadState reads back as an
    // empty cache.
    if (myPhpInfoCache.isEmpty()) {
      return root;
    }
    Element element = new Element(PHP_INFO_CACHE);
    for (Map.Entry<String, PhpInfo> cache : myPhpInfoCache.entrySet()) {
      Element interpreter = new Element(INTERPRETER);
      interpreter.setAttribute(NAME, cache.getKey());
      interpreter.addContent(XmlSerializer.serialize(cache.getValue()));
      element.addContent(interpreter);
    }

    root.addContent(element);
    return root;
  }

  @Override
  public void loadState(@NotNull Element element) {
    // Clearing first makes a load replace the cached entries rather than merge with them.
    myPhpInfoCache.clear();
    Element cache = element.getChild(PHP_INFO_CACHE);
    if (cache == null) {
      return;
    }

    List interpreterElements = cache.getChildren(INTERPRETER);
    for (Object elementChild : interpreterElements) {
      Element interpreterElement = (Element)elementChild;
      String name = interpreterElement.getAttributeValue(NAME);
      Element infoElement = interpreterElement.getChild(PHPINFO);
      final PhpInfo info = XmlSerializer.deserialize(infoElement, PhpInfo.class);
      // Entries with a missing or empty name attribute are dropped and never reach the map.
      if (StringUtil.isNotEmpty(name)) {
        final List<PhpDebuggerInfo> debugger = info.getDebuggers();
        // When the deserialized info lists no debuggers, one debugger is rebuilt from the debugger
        // and debugger_version attributes of the phpinfo element, but only if a debugger name is
        // present. The version may be null, and the entry is added to the list that getDebuggers
        // returned.
        if (debugger.isEmpty()) {
          String debuggerName = infoElement.getAttributeValue("debugger");
          String version = infoElement.getAttributeValue("debugger_version");
          if (StringUtil.isNotEmpty(debuggerName)) {
            debugger.add(new PhpDebuggerInfo(debuggerName, version, null));
          }
        }
        myPhpInfoCache.put(name, info);
      }
    }
  }

  @Override
  public void setPhpInfo(@NotNull String interpreterName, @Nullable PhpInfo phpInfo) {
    Map<String, PhpInfo> phpInfoCache = getPhpInfoCache();
    // A null info removes the entry instead of storing null, so getPhpInfo returns null both for
    // unknown names and for cleared ones.
    if (phpInfo == null) {
      phpInfoCache.remove(interpreterName);
    }
    else {
      phpInfoCache.put(interpreterName, phpInfo);
    }
  }

  @Override
  @Nullable
  public PhpInfo getPhpInfo(@Nullable String interpreterName) {
    return interpreterName == null ? null : getPhpInfoCache().get(interpreterName);
  }

  public void removePhpInfo(@Nullable String interpreterName) {
    if (interpreterName != null) {
      getPhpInfoCache().remove(interpreterName);
    }
  }

  @Override
  @Nullable
  public PhpInfo updateAnGet(@NotNull Project project, @Nullable String interpreterName, @Nullable JComponent parentComponent) {
    final Pair<PhpInfo, PhpNonPersistedInfo> info = updateAnGetWholeInfo(project, interpreterName, parentComponent);
    return info == null ? null : info.getFirst();
  }

  @Nullable
  @Override
  public Pair<PhpInfo, PhpNonPersistedInfo> updateAnGetWholeInfo(@NotNull Project project,
                                                                 @Nullable String interpreterName,
                                                                 @Nullable JComponent parentComponent) {
    if (interpreterName == null) {
      return null;
    }

    // If the interpreter is not found, phpInfo stays null and the setPhpInfo call below removes
    // any cached entry under that name. A null result from getWholePhpInfo removes it the same
    // way.
    Pair<PhpInfo, PhpNonPersistedInfo> phpInfo = null;
    PhpInterpreter interpreter = PhpInterpretersManagerImpl.getInstance(project).findInterpreter(interpreterName);
    if (interpreter != null) {
      // When this cache may not refresh the interpreter, it returns null and leaves its own entry
      // for that name untouched.
      if (!canUpdateInfo(interpreter)) {
        return null;
      }
      phpInfo = PhpInfoUtil.getWholePhpInfo(project, interpreter, parentComponent);
    }

    setPhpInfo(interpreterName, phpInfo == null ? null : phpInfo.getFirst());
    return phpInfo;
  }

  /**
   * Decides whether this cache instance is responsible for refreshing the given interpreter.
   */
  protected abstract boolean canUpdateInfo(@NotNull PhpInterpreter interpreter);

  @Override
  public void clear() {
    getPhpInfoCache().clear();
  }
}
