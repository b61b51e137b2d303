/*
 * Loads one or more Xdebug profiler snapshot files, plain or compressed, into one model and opens
 * it in the profiler view. The action asks for files, then processFiles runs a cancellable
 * background task that calls buildModel. buildModel registers every file with an XModelBuilder and
 * feeds each file through parse. parse picks the input stream, parseFile detects the layout and
 * version, and parseSnapshot reads call blocks one by one through parseCall, which reports costs
 * to the builder via callStarted, processSubCall and callFinished. Names written as numeric ids in
 * parentheses are resolved by getName through per-file id maps. A read or format error in any file
 * stops the whole run with an error notification.
 */
package com.jetbrains.php.profiler.xdebug;

import com.google.common.io.CountingInputStream;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.VersionUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.profiler.PhpSnapshotFormatException;
import com.jetbrains.php.profiler.ProfilerUtil;
import com.jetbrains.php.profiler.xdebug.model2.XModelBuilder;
import com.jetbrains.php.profiler.xdebug.model2.XModelBuilderInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.jetbrains.annotations.NotNull;

public class XdebugAnalyzeProfilerSnapshotAction extends DumbAwareAction {
  private static final Logger LOG = Logger.getInstance(XdebugAnalyzeProfilerSnapshotAction.class);

  /**
   * Returned by getName when a bare "(n)" reference has no earlier definition in the map;
   * parseCall logs a warning with the stream offset when it sees it.
   */
  public static final String UNDEFINED_NAME = "<Undefined>";

  /**
   * Matches a line such as "creator: xdebug 3.1.2" and captures "3.1.2"; the third number is
   * optional, so "creator: xdebug 3.1" also matches.
   */
  public static final Pattern XDEBUG_VERSION_PATTERN = Pattern.compile("creator: xdebug ([\\d]+\\.[\\d]+\\.?[\\d]*).*");

  /**
   * Line prefixes of a call block: "fl=" and "fn=" open a call, while "cfl=", "cfn=" and "calls="
   * introduce each sub-call inside it.
   */
  private static final String FILE_NAME_PATTERN = "fl=";
  private static final String FUNCTION_NAME_PATTERN = "fn=";
  private static final String CALLEE_FILE_NAME_PATTERN = "cfl=";
  private static final String CALLEE_FUNCTION_NAME_PATTERN = "cfn=";
  private static final String CALLS_PATTERN = "calls=";

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    assert project != null;

    // The chooser allows several files at once; all chosen files are merged into one model.
    FileChooserDescriptor fileChooserDescriptor = FileChooserDescriptorFactory.createMultipleFilesNoJarsDescriptor();
    fileChooserDescriptor.setTitle(PhpBundle.message("profiler.xdebug.file.chooser.title"));
    VirtualFile[] files = FileChooser.chooseFiles(fileChooserDescriptor, project, null);
    processFiles(project, files);
  }

  public static void processFiles(Project project, VirtualFile[] files) {
    if (files.length == 0) {
      return;
    }

    // The third argument makes the task cancellable; parseSnapshot polls checkCanceled between
    // calls.
    ProgressManager.getInstance().run(new Task.Backgroundable(project, PhpBundle.message("profiler.xdebug.task.title"), true, PerformInBackgroundOption.DEAF) {
      public void run(@NotNull ProgressIndicator indicator) {
        XModelBuilder snapshotBuilder = new XModelBuilder();
        // buildModel returns true only after it has already shown an error notification, so the
        // task then opens nothing.
        boolean done = buildModel(indicator, snapshotBuilder, files, project);
        if (done){
          return;
        }
        String fileName;
        // With several files the view title is the first file name followed by "...".
        if (files.length == 1){
          fileName = files[0].getName();
        } else fileName = files[0].getName() + "...";
        // onFinished runs before getModel so the model handed to the view is complete.
        snapshotBuilder.onFinished();

        ProfilerUtil.openProfilerXDebugSnapshot(project, fileName, snapshotBuilder.getModel());
      }
    });
  }

  /**
   * Returns true on failure and false on success. Every file is registered with the builder before
   * any parsing starts, and the files are then parsed in array order into the same builder.
   */
  public static boolean buildModel(@NotNull ProgressIndicator indicator, XModelBuilder snapshotBuilder, VirtualFile[] files, Project project) {
    long summarySize = 0;
    for (VirtualFile file : files) {
      summarySize += file.getLength();
      snapshotBuilder.addVirtualFile(file);

    }
    // Starts at 1 and is used only in the final debug log line.
    long summaryTime = 1;
    try {
      for (@NotNull VirtualFile file : files) {
        String fileName = file.getName();
        // Integer division logs the size in whole megabytes, so a 5242880-byte file logs 5 and
        // anything under 1 MB logs 0.
        LOG.debug("Start parsing '" + fileName + "' size: " + file.getLength() / (1024*1024));
        long beginTime = System.currentTimeMillis();
        indicator.setText(PhpBundle.message("profiler.xdebug.task.parsing", fileName));
        indicator.setIndeterminate(false);
        // Fresh maps for each file, because the "(n)" name ids are defined and referenced only
        // within one file.
        Map<Integer, String> fileNames = new HashMap<>();
        Map<Integer, String> functionNames = new HashMap<>();
        parse(file, snapshotBuilder, indicator, fileNames, functionNames);
        long endTime = System.currentTimeMillis();
        long time = (endTime - beginTime);
        summaryTime += time;
        LOG.debug("Analyzing xdebug profiler snapshot took " + time / 1000.0 + " s.");
      }

    }
    catch (PhpSnapshotFormatException e) {
      String title = PhpBundle.message("notification.title.incorrect.profiler.snapshot.format");
      ProfilerUtil.NOTIFICATION_GROUP.createNotification(title, e.getMessage(), NotificationType.ERROR).notify(project);
      LOG.debug(e);
      return true;
    }
    catch (IOException e) {
      String title = PhpBundle.message("notification.title.cannot.read.snapshot");
      ProfilerUtil.NOTIFICATION_GROUP.createNotification(title, e.getMessage(), NotificationType.ERROR).notify(project);
      LOG.debug(e);
      return true;
    }
    LOG.debug("summary time: " +  summaryTime / 1000 + "s. summary size: " + summarySize / (1024 * 1024) + " mb.");
    return false;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabled(e.getProject() != null);
  }

  @NotNull
  @Override
  public ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  /**
   * Opens the file, transparently decompresses it when the format is recognised, and parses it;
   * both streams are closed even if parsing throws.
   */
  public static void parse(@NotNull VirtualFile file, @NotNull XModelBuilderInterface builder,
                            @NotNull ProgressIndicator indicator, Map<Integer, String> fileNames, Map<Integer, String> methodNames) throws PhpSnapshotFormatException, IOException {

    CountingInputStream initialFileCountingInputStream = new CountingInputStream(file.getInputStream());



    CountingInputStream fileDataStreamWithOffset;

    try{
      // CompressorStreamFactory detects the compression format from the leading bytes; a
      // CompressorException is treated as a plain text file.
      InputStream decompressedStream = new CompressorStreamFactory().createCompressorInputStream(initialFileCountingInputStream);
      fileDataStreamWithOffset = new CountingInputStream(decompressedStream);
    }catch (CompressorException e){
      // not compressed
      fileDataStreamWithOffset = initialFileCountingInputStream;
    }

    try {
      // The reader parses the (possibly decompressed) data stream but reports progress from the
      // raw stream, because file.getLength() is the size on disk.
      XdebugProfilerSnapshotReader reader = new XdebugProfilerSnapshotReader(fileDataStreamWithOffset, initialFileCountingInputStream, file.getLength());
      parseFile(builder, reader, indicator, fileNames, methodNames);
    }
    finally {
      fileDataStreamWithOffset.close();
      initialFileCountingInputStream.close();
    }
  }

  /**
   * An empty first line marks a file holding several snapshots separated by a fixed banner line.
   * Otherwise the second line must carry the creator version, and a single snapshot follows.
   */
  public static void parseFile(@NotNull XModelBuilderInterface builder, @NotNull XdebugProfilerSnapshotReader reader,
                               @NotNull ProgressIndicator indicator, Map<Integer, String> fileNames, Map<Integer, String> methodNames)
    throws PhpSnapshotFormatException, IOException {

    String line = reader.nextLine();
    if (line.length() == 0){
      // Keeps parsing snapshots as long as the line after the previous one is the separator
      // banner; in this branch the version flag is never set, so times are not scaled.
      while (StringUtil.equals(reader.rawNextLine(), "==== NEW PROFILING FILE ==============================================")){
        parseSnapshot(builder, reader, indicator, fileNames, methodNames);
      }
    }else {
      String version = reader.nextLine();
      Version parseVersion = VersionUtil.parseVersion(version, new Pattern[]{XDEBUG_VERSION_PATTERN});
      // A major version of 3 or more makes parseOwnTime divide every time by 100.
      if (parseVersion != null && parseVersion.isOrGreaterThan(3)){
        builder.setVersionHigherThan3(true);
      }
      // else version 2 or unknown version. Parse as version 2
      parseSnapshot(builder, reader, indicator, fileNames, methodNames);
    }
  }

  private static void parseSnapshot(@NotNull XModelBuilderInterface builder, @NotNull XdebugProfilerSnapshotReader reader,
                                    @NotNull ProgressIndicator indicator, Map<Integer, String> fileNames, Map<Integer, String> methodNames)
    throws PhpSnapshotFormatException, IOException {

    builder.onSnapshotStarted();

    skipHeaders(reader);

    indicator.setFraction(reader.getFraction());
    Set<String> events = parseEvents(reader);
    indicator.setFraction(reader.getFraction());

    // More than one event name after "events:" means each cost line carries a memory column after
    // the time column.
    boolean withMemoryData = events.size() > 1;

    builder.getModel().myXModelStorage.setWithMemory(withMemoryData);

    // parseCall returns false at the blank line, "summary:" line or stream end that closes the
    // call list; progress is updated after each call.
    while (parseCall(builder, reader, fileNames, methodNames, withMemoryData)) {
      indicator.checkCanceled();
      indicator.setFraction(reader.getFraction());
    }
    builder.onSnapshotFinished();
  }

  /**
   * Consumes header lines up to and including the first empty line; nextLine throws if the stream
   * ends first.
   */
  private static void skipHeaders(@NotNull XdebugProfilerSnapshotReader reader) throws IOException {
    //noinspection StatementWithEmptyBody
    while (reader.nextLine().length() != 0) {
      // do nothing
    }
  }

  private static Set<String> parseEvents(@NotNull XdebugProfilerSnapshotReader reader) throws IOException {
    String eventString = reader.nextLine();

    // A line like "events: A B" becomes the set {A, B} once the "events:" token is removed.
    Set<String> events = ContainerUtil.newHashSet(eventString.split(" "));
    events.remove("events:");
    // The blank line after the events line is consumed so the next read starts at the first call
    // block.
    reader.nextLine(); // an empty line
    return events;
  }

  /**
   * Reads one call block: the "fl=" and "fn=" lines, a cost line, then sub-call entries up to a
   * blank line. Returns false without consuming a block when the list of calls has ended.
   */
  private static boolean parseCall(@NotNull XModelBuilderInterface builder, @NotNull XdebugProfilerSnapshotReader reader, Map<Integer, String> fileNames,
                                   Map<Integer, String> methodNames, boolean withMemory)
    throws PhpSnapshotFormatException, IOException {
    String nextLine = reader.rawNextLine();
    if (nextLine == null || nextLine.length() == 0 || nextLine.startsWith("summary:")) {
      return false;
    }

    // read stuff
    String fileName = XdebugProfilerSnapshotReader.parseLine(nextLine, FILE_NAME_PATTERN, "incorrect file name");
    String functionName = reader.parseNextLine(FUNCTION_NAME_PATTERN, "incorrect function name");

    // getName both records "(n) name" definitions and resolves bare "(n)" references, so
    // definitions must come before their uses in the file.
    fileName = getName(fileNames, fileName);
    if (UNDEFINED_NAME.equals(fileName)){
      LOG.warn("Empty file name at offset: " + reader.getOffset());
    }

    functionName = getName(methodNames, functionName);
    if (UNDEFINED_NAME.equals(functionName)){
      LOG.warn("Empty function name at offset: " + reader.getOffset());
    }

    String parameterString = "";
    // For "{main}" the line after "fn=" is read here; if it is blank, two more lines are dropped
    // before the cost line.
    if ("{main}".equals(functionName)) {
      parameterString = reader.nextLine();
      if (parameterString.isEmpty()){
        // main() skips lines with tabulation and reads all info from: fn, but if we have: fl=filename; fn={main}, then there is no 'skips' info in main() call
        reader.nextLine();
        reader.nextLine();
      }
    }

    long ownMemory = 0;
    int lineNumber;
    long ownTime;
    try {
      // For every call other than "{main}", and for "{main}" after a blank line, the cost line is
      // read here.
      if (parameterString.isEmpty()){
        parameterString = reader.rawNextLine();
      }
      assert parameterString != null;
      // The cost line is "line time [memory]" separated by single spaces. A missing field or a
      // non-numeric line number ends up as PhpSnapshotFormatException.
      List<String> parameters = StringUtil.split(parameterString, " ");
      lineNumber = Integer.parseInt(parameters.get(0));

      ownTime = parseOwnTime(parameters.get(1), builder.isVersionIsHigherThan3());
      if (withMemory){
        ownMemory = parseOwnMemory(parameters.get(2));
      }

    } catch (Exception e) {
      throw new PhpSnapshotFormatException(e.getMessage());
    }

    if (withMemory){
      builder.callStarted(fileName, functionName, lineNumber, ownTime, ownMemory);
    }else builder.callStarted(fileName, functionName, lineNumber, ownTime);

    // The two lists stay index-aligned: a memory value is added only alongside a kept time value.
    List<Long> timeList = new ArrayList<>();
    List<Long> memoryList = new ArrayList<>();

    while (true) {
      List<String> data = readSubCallData(reader);
      if (data == null) {
        break;  // end of call reached.
      }

      long subCallTime = parseOwnTime(data.get(1), builder.isVersionIsHigherThan3());
      if (subCallTime >= 0L) {
        // we can have -1 in that field, but it causes trouble with the formula: timeInFunction = ownTime - sum(subCalls)
        timeList.add(subCallTime);

        if (data.size() > 2){
          long subCallMemory = parseOwnMemory(data.get(2));
          memoryList.add(subCallMemory);
        }
      }


    }

    // sub calls are passed to the builder in reverse order (memory list also to keep it synchronous)
    for (int i = timeList.size() - 1; i >= 0; i--) {
      if (withMemory){
        builder.processSubCall(timeList.get(i), memoryList.get(i));
      }else builder.processSubCall(timeList.get(i));
    }

    // Called once per call, after all of its sub-calls have been passed in.
    builder.callFinished(withMemory);

    return true;
  }

  /**
   * For Xdebug 3 snapshots the value is divided by 100 with truncation, so "12345" becomes 123;
   * unparsable text yields 0.
   */
  private static long parseOwnTime(String ownTimeText, boolean isHigherThan3) {
    long time = parseLongData(ownTimeText);
    // scale down times of Xdebug 3 snapshots
    if (isHigherThan3) {
      time = time / 100;
    }
    return time;
  }

  /**
   * The sign is dropped, so "-2048" yields 2048.
   */
  private static long parseOwnMemory(String ownTimeText) {
    return Math.abs(parseLongData(ownTimeText));
  }

  /**
   * Shared by the time and memory parsers; bad text is logged with the same "own time" message and
   * treated as 0.
   */
  private static long parseLongData(String dataText) {
    long time;
    try {
      time = Long.parseLong(dataText);
    }
    catch (NumberFormatException nfe) {
      LOG.warn("Unable to parse own time");
      time = 0;
    }
    return time;
  }

  @NotNull
  private static String getName(Map<Integer, String> names, String argName) {

    String[] ans = argName.split(" ");

    if (ans.length > 1) { // e. g. (21) /var/www/html/periodical.php
      // Skipping the id token plus one space keeps any spaces inside the name itself.
      String name = argName.substring(ans[0].length() + 1);
      String number = ans[0];
      if (number.startsWith("(") && number.endsWith(")")) {
        String numberString = number.substring(1, number.length() - 1);
        // The text between the parentheses must be an integer; otherwise Integer.parseInt throws.
        Integer num = Integer.parseInt(numberString);
        names.put(num, name);
        return name;
      }
      else {
        return argName;
      }
    }
    else { // e. g. (22)
      String name = ans[0];
      if (name.startsWith("(") && name.endsWith(")")) {
        String numberString = name.substring(1, name.length() - 1);
        Integer num = Integer.parseInt(numberString);
        String fileName = names.get(num);
        if (fileName != null) {
          return fileName;
        }
        else {
          return UNDEFINED_NAME;
        }
      }
      else {
        return name;
      }
    }
  }

  /**
   * Returns the split cost fields of the next sub-call, or null at the blank line that ends the
   * current call. The callee name and call count lines are checked only for their prefixes; their
   * values are discarded.
   */
  private static List<String> readSubCallData(@NotNull XdebugProfilerSnapshotReader reader) throws PhpSnapshotFormatException, IOException {
    String nextLine = reader.nextLine();
    if (nextLine.length() == 0) {
      return null;
    }

    String calleeFunctionNameLine;
    // The "cfl=" line is optional; when it is absent, the line already read must be the "cfn="
    // line.
    if (XdebugProfilerSnapshotReader.tryParseLine(nextLine, CALLEE_FILE_NAME_PATTERN) == null) {
      calleeFunctionNameLine = nextLine;
    }
    else {
      calleeFunctionNameLine = reader.nextLine();
    }

    XdebugProfilerSnapshotReader.parseLine(calleeFunctionNameLine, CALLEE_FUNCTION_NAME_PATTERN, "incorrect callee function name");
    reader.parseNextLine(CALLS_PATTERN, "incorrect callee parameters");

    try {
      // The cost line of the sub-call; index 1 is its time and index 2, when present, its memory.
      String rawNextLine = reader.rawNextLine();
      assert rawNextLine != null;
      List<String> parameters = StringUtil.split(rawNextLine, " ");
      return parameters;
    }
    catch (Exception e) {
      throw new PhpSnapshotFormatException(e.getMessage() + " ");
    }
  }
}
