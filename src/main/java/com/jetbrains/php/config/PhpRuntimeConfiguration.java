/*
 * Keeps the project's PHP runtime settings as a project service persisted to php.xml: the enabled
 * extensions, the default stubs path and the document root. The State bean holds the raw values
 * and is what the XML serializer reads and writes, while the outer accessors turn a missing value
 * into an empty string. Each setter that changes something reads the current library roots first,
 * then writes the State, then calls fireRootsChanged with those earlier roots, so the capture must
 * come before the write. Extensions are stored as a difference from DEFAULT_EXTENSIONS, and
 * getExtensions merges that difference back.
 */
package com.jetbrains.php.config;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.Topic;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.MapAnnotation;
import com.intellij.util.xmlb.annotations.Tag;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.openapi.util.text.StringUtil.isEmpty;
import static com.intellij.openapi.util.text.StringUtil.notNullize;
import static com.intellij.openapi.util.text.StringUtil.nullize;
import static com.jetbrains.php.config.library.PhpRuntimeLibraryRootsProvider.applyNewStubsPath;
import static com.jetbrains.php.config.library.PhpRuntimeLibraryRootsProvider.fireRootsChanged;
import static com.jetbrains.php.config.library.PhpRuntimeLibraryRootsProvider.getLibraryRoots;

@com.intellij.openapi.components.State(
  name = "PhpRuntimeConfiguration",
  storages = @Storage("php.xml")
)
public final class PhpRuntimeConfiguration implements PersistentStateComponent<PhpRuntimeConfiguration.State>, Disposable {

  /**
   * Every entry maps to false. Keys are matched exactly, so "FFI" and "ffi" are different names,
   * and ImmutableMap's builder throws at class load if the same key is put twice.
   */
  public static final Map<String, Boolean> DEFAULT_EXTENSIONS;
  /**
   * Exact-case extension names fixed at class load; adding a name twice would be collapsed by the
   * set builder rather than rejected.
   */
  public static final Set<String> WHITE_LISTED_THIRD_PARTY_EXTENSIONS;

  static {
    DEFAULT_EXTENSIONS = ImmutableMap.<String, Boolean>builder()
      .put("aerospike", false)
      .put("ast", false)
      .put("blackfire", false)
      .put("com_dotnet", false)
      .put("couchbase_v2", false)
      .put("crypto", false)
      .put("ds", false)
      .put("eio", false)
      .put("event", false)
      .put("expect", false)
      .put("FFI", false)
      .put("leveldb", false)
      .put("libvirt-php", false)
      .put("lua", false)
      .put("LuaSandbox", false)
      .put("lzf", false)
      .put("mapscript", false)
      .put("msgpack", false)
      .put("meminfo", false)
      .put("mosquitto", false)
      .put("parallel", false)
      .put("Parle", false)
      .put("pcov", false)
      .put("phpdbg", false)
      .put("pq", false)
      .put("radius", false)
      .put("rdkafka", false)
      .put("rpminfo", false)
      .put("SaxonC", false)
      .put("simple_kafka_client", false)
      .put("solr", false)
      .put("stats", false)
      .put("stomp", false)
      .put("svm", false)
      .put("swoole", false)
      .put("sync", false)
      .put("uopz", false)
      .put("uploadprogress", false)
      .put("uuid", false)
      .put("uv", false)
      .put("winbinder", false)
      .put("xcache", false)
      .put("xdiff", false)
      .put("xxtea", false)
      .put("yaf", false)
      .put("yar", false)
      .put("ZendCache", false)
      .put("zookeeper", false)
      .put("zstd", false)
      .build();

    WHITE_LISTED_THIRD_PARTY_EXTENSIONS = ImmutableSet.<String>builder()
      .add("amqp")
      .add("blackfire")
      .add("decimal")
      .add("expect")
      .add("FFI")
      .add("phpdbg")
      .add("com_dotnet")
      .add("couchbase")
      .add("Ev")
      .add("fann")
      .add("ffmpeg")
      .add("gnupg")
      .add("grpc")
      .add("igbinary")
      .add("judy")
      .add("lua")
      .add("libsodium")
      .add("mapscript")
      .add("mosquitto")
      .add("mqseries")
      .add("newrelic")
      .add("pcov")
      .add("pq")
      .add("radius")
      .add("rar")
      .add("redis")
      .add("rrd")
      .add("suhosin")
      .add("stats")
      .add("uuid")
      .add("v8js")
      .add("winbinder")
      .add("win32service")
      .add("xcache")
      .add("xdebug")
      .add("zend")
      .add("ZendCache")
      .add("ZendDebugger")
      .add("ZendUtils")
      .add("zmq")
      .add("xxtea")
      .build();
  }

  /**
   * Looked up as a project service, so all callers for one project share one instance and one
   * State.
   */
  public static @NotNull PhpRuntimeConfiguration getInstance(@NotNull Project project) {
    return project.getService(PhpRuntimeConfiguration.class);
  }

  private final Project myProject;
  /**
   * Replaced wholesale by loadState; getState hands out this same object, so changes made through
   * the setters below are what gets saved.
   */
  private State myState = new State();

  public PhpRuntimeConfiguration(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public @NotNull State getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull State state) {
    myState = state;
  }

  public @NotNull Map<String, Boolean> getExtensions() {
    // Builds a new map from the defaults and then puts the stored entries over them, so a stored
    // value wins: a stored ast=true overrides the default ast=false, and a stored redis=false adds
    // an entry.
    return ContainerUtil.union(DEFAULT_EXTENSIONS, getState().getExtensions());
  }

  public void setExtensions(@NotNull Map<String, Boolean> extensions) {
    // Read before the state changes so fireRootsChanged receives the roots as they were.
    Set<VirtualFile> oldRoots = getLibraryRoots(myProject);

    Map<String, Boolean> userExtensions = getExtensionsWithoutDefault(extensions);
    getState().setExtensions(userExtensions);

    fireRootsChanged(myProject, oldRoots);
  }

  /**
   * Saves only what differs from DEFAULT_EXTENSIONS: defaults missing from the input are dropped,
   * and for names with no default only a false value is kept.
   */
  public static Map<String, Boolean> getExtensionsWithoutDefault(@NotNull Map<String, Boolean> extensions) {
    Map<String, Couple<Boolean>> diff = ContainerUtil.diff(DEFAULT_EXTENSIONS, extensions);
    // Trace with input {ast=true, FFI=false, redis=false, mongodb=true}: ast differs from its
    // default and stays, FFI equals its default and never enters the diff, redis has no default
    // and is false so it stays, mongodb has no default and is true so it is dropped, giving
    // {ast=true, redis=false}.
    return StreamEx.of(diff.entrySet())
      .filter(entry -> entry.getValue().getSecond() != null)
      .filter(entry -> entry.getValue().getFirst() != null || !entry.getValue().getSecond())
      .toMap(Map.Entry::getKey, e -> e.getValue().getSecond());
  }

  @NlsSafe
  public @NotNull String getDefaultStubsPath() {
    return notNullize(getState().getDefaultStubsPath());
  }

  public void setDefaultStubsPath(@NotNull String defaultStubsPath) {
    // Compares against the null-free value, so setting "" when nothing is stored counts as no
    // change and does nothing.
    String previousDefaultStubsPath = getDefaultStubsPath();
    if (!previousDefaultStubsPath.equals(defaultStubsPath)) {
      // Order matters: roots are captured before applyNewStubsPath, the stored value is then
      // updated, TOPIC listeners get both paths synchronously, and only after that is
      // fireRootsChanged called with the old roots.
      Set<VirtualFile> oldRoots = getLibraryRoots(myProject);
      applyNewStubsPath(previousDefaultStubsPath, defaultStubsPath, myProject);
      getState().setDefaultStubsPath(defaultStubsPath);
      myProject.getMessageBus().syncPublisher(DefaultStubsPathListener.TOPIC).pathChanged(previousDefaultStubsPath, defaultStubsPath);
      fireRootsChanged(myProject, oldRoots);
    }
  }

  @NlsSafe
  public @NotNull String getDocumentRootPath() {
    return notNullize(getState().getDocumentRootPath());
  }

  /**
   * Returns non-empty {@code documentRootPath} attribute from IDE configuration converted to absolute path.
   */
  public String getResolvedDocumentRootPath() {
    String path = getDocumentRootPath();

    // An unset or empty setting gives null rather than the project directory.
    if (isEmpty(path)) return null;

    // Paths of the default project and absolute paths are returned exactly as stored; without a
    // base directory a relative path is also returned unresolved.
    if (myProject.isDefault() || FileUtil.isAbsolute(path)) return path;

    VirtualFile baseDir = myProject.getBaseDir();
    if (baseDir == null) return path;

    path = FileUtil.toSystemIndependentName(path);
    return FileUtil.toCanonicalPath(baseDir.getPath() + "/" + path);
  }

  /**
   * @param documentRootPath non-empty string
   */
  public void setDocumentRootPath(@NotNull String documentRootPath) {
    String previousDocumentRoot = getDocumentRootPath();
    // Equal values skip the roots refresh; the State setter applies nullize, so an empty argument
    // is saved as null.
    if (!previousDocumentRoot.equals(documentRootPath)) {
      Set<VirtualFile> oldRoots = getLibraryRoots(myProject);
      getState().setDocumentRootPath(documentRootPath);
      fireRootsChanged(myProject, oldRoots);
    }
  }

  @Override
  public void dispose() { }

  public interface DefaultStubsPathListener {
    /**
     * BroadcastDirection.NONE keeps these events on the project's own message bus instead of
     * forwarding them to parent or child buses.
     */
    Topic<DefaultStubsPathListener> TOPIC = new Topic<>(DefaultStubsPathListener.class, Topic.BroadcastDirection.NONE);

    void pathChanged(String previousPath, String newPath);
  }

  public static final class State {
    /**
     * Serialized as an <extensions> element holding one <extension name=... enabled=...> per
     * entry, with no extra tags around the map, keys or values.
     */
    @Tag("extensions")
    @MapAnnotation(surroundWithTag = false, surroundValueWithTag = false, surroundKeyWithTag = false,
                   entryTagName = "extension",
                   keyAttributeName = "name",
                   valueAttributeName = "enabled"
    )
    public @NotNull Map<String, Boolean> getExtensions() {
      return myExtensions;
    }

    public void setExtensions(@NotNull Map<String, Boolean> extensions) {
      // Stores the given map itself, not a copy, so later changes to that map change the saved
      // state.
      myExtensions = extensions;
    }

    private Map<String, Boolean> myExtensions = new HashMap<>();

    @Attribute("default_stubs_path")
    public @Nullable String getDefaultStubsPath() {
      return myDefaultStubsPath;
    }

    public void setDefaultStubsPath(@Nullable String value) {
      myDefaultStubsPath = nullize(value);
    }

    private String myDefaultStubsPath;

    @Attribute("document_root_path")
    public @Nullable String getDocumentRootPath() {
      return myDocumentRoot;
    }

    public void setDocumentRootPath(@Nullable String value) {
      myDocumentRoot = nullize(value);
    }

    private String myDocumentRoot;
  }
}
