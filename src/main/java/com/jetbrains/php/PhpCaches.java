/*
 * Holds per-project lookup caches for PHP types, signatures, classes, interfaces, traits, aliases,
 * subclasses, constants, functions and array shapes, keyed by name or by PSI element. The
 * constructor makes both low-memory events and PSI modification events call clearCaches.
 * clearCaches swaps each non-empty map for a new empty one instead of emptying it in place.
 * dispose stops the memory watcher and clears one last time.
 */
package com.jetbrains.php;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.LowMemoryWatcher;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.messages.MessageBusConnection;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassAlias;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpArrayShapeEntriesIndex;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class PhpCaches implements Disposable {
  public static final int TYPE_CACHE_SIZE = 7000;

  private final LowMemoryWatcher myLowMemoryWatcher;

  /**
   * Every map field is volatile because clearCaches replaces the reference. Readers that load the
   * field afterwards see the new empty map, while a thread that already holds the old map keeps
   * reading its entries.
   */
  public volatile Map<String, PhpType> TYPE_COMPLETION_CACHE = new ConcurrentHashMap<>();
  public volatile Map<String, Collection<? extends PhpNamedElement>> SIGNATURES_CACHE = new ConcurrentHashMap<>();
  public volatile Map<String, Collection<PhpClass>> subclassCache = new ConcurrentHashMap<>();
  public volatile Map<String, Collection<PhpClass>> directSubclassesCache = new ConcurrentHashMap<>();
  public volatile Map<String, Collection<PhpClass>> classCache = new ConcurrentHashMap<>();
  public volatile Map<String, Collection<PhpClass>> interfaceCache = new ConcurrentHashMap<>();
  public volatile Map<String, Collection<PhpClass>> traitCache = new ConcurrentHashMap<>();
  public volatile Map<String, Collection<PhpClassAlias>> aliasesClassCache = new ConcurrentHashMap<>();
  public volatile Map<String, Collection<PhpClassAlias>> aliasesInterfaceCache = new ConcurrentHashMap<>();
  public volatile Map<String, Collection<PhpClassAlias>> aliasesTraitCache = new ConcurrentHashMap<>();
  public volatile Map<String, Collection<PhpClassAlias>> allAliasesCache = new ConcurrentHashMap<>();
  public volatile Map<String, Collection<Constant>> caseSensitiveConstantsCache = new ConcurrentHashMap<>();
  public volatile Map<String, Collection<Constant>> caseInsensitiveConstantsCache = new ConcurrentHashMap<>();
  public volatile Map<String, Collection<Function>> functionsCache = new ConcurrentHashMap<>();
  /**
   * WeakHashMap keys each entry by PSI element, so an entry can vanish once its element is no
   * longer strongly reachable. WeakHashMap itself is not thread-safe, hence the synchronized
   * wrapper.
   */
  public volatile Map<PsiElement, PhpType> TYPE_CACHE = Collections.synchronizedMap(new WeakHashMap<PsiElement, PhpType>(1000));
  public volatile Map<PsiElement, PhpType> TYPE_WITHOUT_BACKEDGES_CACHE =
    Collections.synchronizedMap(new WeakHashMap<PsiElement, PhpType>(1000));
  public volatile Map<String, Collection<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry>> arrayShapesTypeCache = new ConcurrentHashMap<>();

  public PhpCaches(Project project) {
    // Memory pressure passes true and a PSI change passes false, and both lead to the same map
    // replacement in clearCaches.
    myLowMemoryWatcher = LowMemoryWatcher.register(() -> clearCaches(true));
    final PsiModificationTracker.Listener modificationHandler = () -> clearCaches(false);
    final MessageBusConnection connection = project.getMessageBus().connect();
    connection.subscribe(PsiModificationTracker.TOPIC, modificationHandler);
  }

  /**
   * Each size or emptiness check keeps an already-empty map rather than allocating a new one on
   * every PSI change.
   */
  public void clearCaches(boolean onLowMem) {
    if (TYPE_COMPLETION_CACHE.size() > 0) {
      TYPE_COMPLETION_CACHE = new ConcurrentHashMap<>();
    }

    if (SIGNATURES_CACHE.size() > 0) {
      SIGNATURES_CACHE = new ConcurrentHashMap<>();
    }

    if (classCache.size() > 0) {
      classCache = new ConcurrentHashMap<>();
    }

    if (interfaceCache.size() > 0) {
      interfaceCache = new ConcurrentHashMap<>();
    }

    if (traitCache.size() > 0) {
      traitCache = new ConcurrentHashMap<>();
    }

    if (aliasesClassCache.size() > 0) {
      aliasesClassCache = new ConcurrentHashMap<>();
    }

    if (aliasesInterfaceCache.size() > 0) {
      aliasesInterfaceCache = new ConcurrentHashMap<>();
    }

    if (aliasesTraitCache.size() > 0) {
      aliasesTraitCache = new ConcurrentHashMap<>();
    }

    if (allAliasesCache.size() > 0) {
      allAliasesCache = new ConcurrentHashMap<>();
    }

    if (!caseSensitiveConstantsCache.isEmpty()) {
      caseSensitiveConstantsCache = new ConcurrentHashMap<>();
    }

    if (!caseInsensitiveConstantsCache.isEmpty()) {
      caseInsensitiveConstantsCache = new ConcurrentHashMap<>();
    }

    if (!functionsCache.isEmpty()) {
      functionsCache = new ConcurrentHashMap<>();
    }

    if (!arrayShapesTypeCache.isEmpty()) {
      arrayShapesTypeCache = new ConcurrentHashMap<>();
    }

    if (subclassCache.size() > 0) {
      subclassCache = new ConcurrentHashMap<>();
    }

    if (directSubclassesCache.size() > 0) {
      directSubclassesCache = new ConcurrentHashMap<>();
    }

    // The old map is kept in a local before the field is swapped, so it can be emptied after the
    // fresh map is published. New readers get the empty replacement, and a thread still holding
    // the old map sees it cleared too, which drops its strong references to cached types.
    final Map<PsiElement, PhpType> typeCache = TYPE_CACHE;
    if (!TYPE_CACHE.isEmpty()) {
      TYPE_CACHE = Collections.synchronizedMap(new WeakHashMap<PsiElement, PhpType>(1000));
      typeCache.clear();
    }

    final Map<PsiElement, PhpType> typeWithoutBackedgesCache = TYPE_WITHOUT_BACKEDGES_CACHE;
    if (!TYPE_WITHOUT_BACKEDGES_CACHE.isEmpty()) {
      TYPE_WITHOUT_BACKEDGES_CACHE = Collections.synchronizedMap(new WeakHashMap<PsiElement, PhpType>(1000));
      typeWithoutBackedgesCache.clear();
    }
  }

  @Override
  public void dispose() {
    // The low-memory callback is unregistered first, and then the caches are cleared one last
    // time.
    myLowMemoryWatcher.stop();
    clearCaches(true);
  }

  /**
   * Fetched as a project service, so each project has its own caches, tied to that project's
   * message bus.
   */
  public static PhpCaches getInstance(Project project) {
    return project.getService(PhpCaches.class);
  }
}
