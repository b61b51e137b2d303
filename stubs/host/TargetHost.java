// The host example's run-target command: an SSH run target made through the registered target type, prepared and used as the IDE does.
package host;

import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.execution.target.TargetEnvironmentRequest;
import com.intellij.execution.target.TargetEnvironmentType;
import com.intellij.execution.target.TargetProgressIndicator;
import com.intellij.execution.target.TargetedCommandLineBuilder;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.remote.AuthType;
import com.intellij.ssh.config.unified.SshConfig;
import com.intellij.ssh.config.unified.SshConfigManager;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

final class TargetHost {
  private static final String SSH_TARGET_TYPE_ID = "ssh/sftp";
  private final Project project;
  private final PrintStream out;

  TargetHost(Project project, PrintStream out) {
    this.project = project;
    this.out = out;
  }

  /** ssh-target ssh://USER@HOST:PORT --key FILE [--upload DIR] COMMAND ARGS...: prints the command's output and exit code. */
  int sshTarget(List<String> args) {
    int keyAt = args.indexOf("--key");
    int uploadAt = args.indexOf("--upload");
    int commandAt = Math.max(keyAt, uploadAt) + 2;
    if (args.isEmpty() || !args.get(0).matches("ssh://[^@/]+@[^:/]+:\\d+") || keyAt != 1 || args.size() <= commandAt) {
      out.println("usage: ssh-target ssh://USER@HOST:PORT --key FILE [--upload DIR] COMMAND ARGS...");
      return 2;
    }
    String address = args.get(0).substring("ssh://".length());
    String user = address.substring(0, address.indexOf('@'));
    String host = address.substring(address.indexOf('@') + 1, address.lastIndexOf(':'));
    String port = address.substring(address.lastIndexOf(':') + 1);
    SshConfig sshConfig = SshConfigManager.getInstance(project).register(false, host, port, null, user, AuthType.KEY_PAIR, null, null,
                                                                         false, false, args.get(2), null);
    @SuppressWarnings("unchecked")
    var type = (TargetEnvironmentType<TargetEnvironmentConfiguration>)TargetEnvironmentType.EXTENSION_NAME.getExtensionList().stream()
      .filter(t -> t.getId().equals(SSH_TARGET_TYPE_ID)).findFirst().orElse(null);
    if (type == null) { out.println("no run target type '" + SSH_TARGET_TYPE_ID + "' is registered"); return 1; }
    TargetEnvironment environment = null;
    try {
      TargetEnvironmentConfiguration config = type.createDefaultConfig();
      type.initializeNewlyCreated(config);
      config.getClass().getMethod("setSshConfig", SshConfig.class).invoke(config, sshConfig);
      TargetEnvironmentRequest request = type.createEnvironmentRequest(project, config);
      if (uploadAt >= 0) {
        @SuppressWarnings("unchecked")
        var uploads = (Set<TargetEnvironment.UploadRoot>)request.getClass().getMethod("getUploadVolumes").invoke(request);
        uploads.add(new TargetEnvironment.UploadRoot(Path.of(args.get(uploadAt + 1)).toAbsolutePath(), new TargetEnvironment.TargetPath.Temporary()));
      }
      environment = request.prepareEnvironment(new Progress());
      TargetedCommandLineBuilder commandLine = new TargetedCommandLineBuilder();
      commandLine.setExePath(args.get(commandAt));
      commandLine.addParameters(args.subList(commandAt + 1, args.size()));
      for (var volume : environment.getUploadVolumes().values()) {
        volume.upload("", new Progress());
        out.println("uploaded " + volume.getLocalRoot() + " to " + volume.getTargetRoot());
        commandLine.setWorkingDirectory(volume.getTargetRoot());
      }
      Process process = environment.createProcess(commandLine.build(), new EmptyProgressIndicator());
      var errors = CompletableFuture.supplyAsync(() -> read(process.getErrorStream()));
      out.print(read(process.getInputStream()));
      out.print(errors.join());
      out.println("exit code " + process.waitFor());
      return 0;
    }
    catch (Exception e) {
      Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
      out.println("ssh target failed: " + cause.getMessage());
      return 1;
    }
    finally {
      if (environment != null) environment.shutdown();
    }
  }

  private static String read(java.io.InputStream stream) {
    try {
      return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
    }
    catch (java.io.IOException e) {
      return "";
    }
  }

  /** Prints what preparing the target reports. */
  private final class Progress implements TargetProgressIndicator {
    private String text;
    private String details;

    @Override public String getText() { return text; }
    @Override public void setText(String text) { this.text = text; }
    @Override public String getDetails() { return details; }
    @Override public void setDetails(String details) { this.details = details; }
    @Override public void addSystemLine(String message) { out.println(message); }
    @Override public void addText(String text) { out.println(text); }
    /**
     * Always false, and stop() does nothing, so preparing the target cannot be cancelled through
     * this indicator. An IDE progress indicator reports cancelled once the user cancels.
     */
    @Override public boolean isCanceled() { return false; }
    @Override public void stop() { }
    @Override public boolean isStopped() { return false; }
  }
}
