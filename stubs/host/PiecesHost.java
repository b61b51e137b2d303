// The host example's commands for small registered pieces: the data sources that the registered detectors find, a file's copyright notice updated.
package host;

import com.intellij.database.autoconfig.DataSourceDetector;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.maddyhome.idea.copyright.CopyrightProfile;
import com.maddyhome.idea.copyright.psi.UpdateCopyright;
import com.maddyhome.idea.copyright.psi.UpdateCopyrightsProvider;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

final class PiecesHost {
  private final Project project;
  private final PrintStream out;

  PiecesHost(Project project, PrintStream out) {
    this.project = project;
    this.out = out;
  }

  /** datasources: asks every registered data source detector, as the database tool window does, and prints each data source found. */
  int dataSources(List<String> args) {
    if (!args.isEmpty()) { out.println("usage: datasources"); return 2; }
    DataSourceDetector.Builder builder = new DataSourceDetector.Builder();
    for (DataSourceDetector detector : DataSourceDetector.EP_NAME.getExtensionList()) detector.collectDataSources(project, builder);
    for (DataSourceDetector.DataSource source : builder.getDataSources()) {
      out.println(source.name() + ": " + source.dbms().getDisplayName() + " " + source.url() + " user=" + source.user()
                  + (source.source() == null ? "" : " (" + source.source().getName() + ")"));
    }
    out.println(builder.getDataSources().size() + " data source(s)");
    return 0;
  }

  /** copyright FILE NOTICE: updates the file's copyright notice (\n separates its lines) through the updater registered for its type, prints the file. */
  int copyright(List<String> args) {
    if (args.size() != 2) { out.println("usage: copyright FILE NOTICE"); return 2; }
    VirtualFile vf = LocalFileSystem.getInstance().findFileByPath(Path.of(args.get(0)).toAbsolutePath().normalize().toString());
    PsiFile file = vf == null ? null : PsiManager.getInstance(project).findFile(vf);
    if (file == null) { out.println("cannot open " + args.get(0)); return 1; }
    UpdateCopyrightsProvider provider = UpdateCopyrightsProvider.forFileType(file.getFileType());
    if (provider == null) { out.println("no copyright updater for " + file.getFileType().getName() + " files"); return 1; }
    UpdateCopyright update = provider.createInstance(project, null, vf, file.getFileType(), new CopyrightProfile(args.get(1).replace("\\n", "\n")));
    update.prepare();
    try {
      update.complete();
    }
    catch (Exception e) {
      out.println("failed: " + e);
      return 1;
    }
    out.print(PsiDocumentManager.getInstance(project).getDocument(file).getText());
    return 0;
  }
}
