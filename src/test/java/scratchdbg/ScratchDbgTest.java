package scratchdbg;

import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

class ScratchDbgTest {
  @Test
  void show() throws Exception {
    ApplicationImpl.getOrCreate(false);
    Path dir = Files.createTempDirectory("x");
    Project project = ProjectManager.getInstance().loadAndOpenProject(dir);
    Path script = dir.resolve("work.php");
    Files.writeString(script, "<?php\nfunction fib($n) {\n  return $n < 2 ? $n : fib($n - 1) + fib($n - 2);\n}\n");
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(script));
    System.out.println("FILE " + (file == null ? null : file.getClass()));
    if (file != null) {
      for (PsiElement e = file.findElementAt(6); e != null; e = e.getParent()) System.out.println("  " + e.getClass().getName() + " " + e);
    }
  }
}
