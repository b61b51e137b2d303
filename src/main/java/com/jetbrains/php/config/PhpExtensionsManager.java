package com.jetbrains.php.config;

import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.config.library.PhpRuntimeLibraryRootsProvider;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Knows the PHP extensions: which group each belongs to (part of every PHP, shipped with PHP, from PECL) and which
 * extension an element of the runtime stubs comes from (the stub folder it lies in).
 */
public final class PhpExtensionsManager implements PhpExtensionsHolder, PhpExtensionStatisticsManager {
  /**
   * One instance serves as both the extensions holder and the statistics manager.
   */
  private static final PhpExtensionsManager INSTANCE = new PhpExtensionsManager();

  /**
   * Loaded on first use. Volatile, so a map set by one thread is seen by others. Two threads may
   * each load it, and each still gets a complete map.
   */
  private volatile Map<String, PhpExtensionUsageStatistics> myStatistics;

  public enum ExtensionCategory {
    /**
     * Names are matched case-sensitively against runtime stub folder names, so "Reflection" and
     * "SPL" keep their capitals.
     */
    CORE("Core", List.of("Core", "date", "hash", "json", "pcre", "random", "Reflection", "SPL", "standard")),
    BUNDLED("Bundled", List.of("bcmath", "bz2", "calendar", "ctype", "curl", "dba", "dom", "enchant", "exif", "FFI", "fileinfo", "filter",
                               "ftp", "gd", "gettext", "gmp", "iconv", "imap", "intl", "ldap", "libxml", "mbstring", "mysqli", "mysqlnd",
                               "oci8", "odbc", "openssl", "pcntl", "PDO", "pdo_dblib", "pdo_firebird", "pdo_mysql", "pdo_oci", "pdo_odbc",
                               "pdo_pgsql", "pdo_sqlite", "pgsql", "Phar", "posix", "pspell", "readline", "session", "shmop",
                               "SimpleXML", "snmp", "soap", "sockets", "sodium", "sqlite3", "sysvmsg", "sysvsem", "sysvshm", "tidy",
                               "tokenizer", "xml", "xmlreader", "xmlwriter", "xsl", "Zend OPcache", "zip", "zlib")),
    PECL("PECL", List.of("amqp", "apcu", "ds", "event", "gearman", "grpc", "igbinary", "imagick", "inotify", "mailparse", "memcache",
                         "memcached", "mongodb", "msgpack", "oauth", "pcov", "rdkafka", "redis", "ssh2", "swoole", "uuid", "xdebug",
                         "xhprof", "yaml", "zmq")),
    /**
     * Empty, so getAllExtensionsNames gives an empty collection for this category.
     */
    OTHERS("Others", List.of());

    private final String myName;
    private final List<String> myExtensions;

    ExtensionCategory(@NotNull String name, @NotNull List<String> extensions) {
      myName = name;
      myExtensions = extensions;
    }

    public @NotNull String getName() {
      return myName;
    }
  }

  private PhpExtensionsManager() {
  }

  public static @NotNull PhpExtensionsHolder getHolderInstance() {
    return INSTANCE;
  }

  public static @NotNull PhpExtensionStatisticsManager getStatisticsManagerInstance() {
    return INSTANCE;
  }

  @Override
  public @NotNull Collection<String> getAllExtensionsNames(@NotNull ExtensionCategory phpExtension) {
    // A read-only view, so callers cannot change a category's list.
    return Collections.unmodifiableList(phpExtension.myExtensions);
  }

  /**
   * The extension (runtime stub folder) the element is declared in, or null for an element outside the runtime stubs.
   */
  public static @Nullable String getExtensionName(@NotNull PhpNamedElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    // An element with no file, or whose file has no virtual file, belongs to no extension.
    if (virtualFile == null) {
      return null;
    }
    for (VirtualFile root : PhpRuntimeLibraryRootsProvider.getLibraryRoots(element.getProject())) {
      // The first runtime root containing the file wins, and that root's folder name is taken as
      // the extension name.
      if (VfsUtilCore.isAncestor(root, virtualFile, false)) {
        return root.getName();
      }
    }
    return null;
  }

  /**
   * HIGH for the extensions every PHP has or ships, LOW for the others; null for an element of no extension.
   */
  @Override
  public @Nullable Priority getPriority(@NotNull PhpNamedElement element) {
    String extension = getExtensionName(element);
    if (extension == null) {
      return null;
    }
    // PECL, OTHERS and any stub folder not listed all get LOW.
    return ExtensionCategory.CORE.myExtensions.contains(extension) || ExtensionCategory.BUNDLED.myExtensions.contains(extension)
           ? Priority.HIGH
           : Priority.LOW;
  }

  @Override
  public @Nullable PhpExtensionUsageStatistics getUsageStatistics(@NotNull PhpNamedElement element) {
    String extension = getExtensionName(element);
    return extension == null ? null : getStatistics().get(extension);
  }

  private @NotNull Map<String, PhpExtensionUsageStatistics> getStatistics() {
    Map<String, PhpExtensionUsageStatistics> statistics = myStatistics;
    if (statistics == null) {
      // Without the bundled CSV an empty map is cached, so getUsageStatistics returns null for
      // every element and the check is not repeated.
      boolean bundled = PhpExtensionUsageStatistics.class.getResource("/statistics/extensions.csv") != null;
      statistics = bundled ? PhpExtensionUsageStatistics.loadStatistics() : Collections.emptyMap();
      myStatistics = statistics;
    }
    return statistics;
  }
}
