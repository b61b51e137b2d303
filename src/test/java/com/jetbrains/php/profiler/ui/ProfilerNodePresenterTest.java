package com.jetbrains.php.profiler.ui;

import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.profiler.model.ProfilerFileLocator;
import com.jetbrains.php.profiler.model.impl.ProfilerSourcePositionData;
import com.jetbrains.php.profiler.xdebug.model2.XCallable;
import com.jetbrains.php.profiler.xdebug.model2.storage.XModelStorage;
import com.jetbrains.php.profiler.ui.xmodel.presenter.ProfilerNodePresenter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The profiler view finds the source of a snapshot's callables in the project's PHP files. */
class ProfilerNodePresenterTest {
  @Test
  void callablesOfTheSnapshotAreFoundInTheSource(@TempDir Path dir) throws Exception {
    ApplicationImpl.getOrCreate(false);
    Project project = ProjectManager.getInstance().loadAndOpenProject(dir);
    Path script = dir.resolve("work.php");
    Files.writeString(script, "<?php\nfunction fib($n) {\n  return $n < 2 ? $n : fib($n - 1) + fib($n - 2);\n}\nclass Greeter {\n  public function greet($name) { return $name; }\n}\n");
    ProfilerFileLocator locator = path -> LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Path.of(path));
    XModelStorage storage = new XModelStorage();

    PsiElement fib = ProfilerNodePresenter.findElement(project, locator, callable(storage, script, 2, "fib"));
    assertInstanceOf(Function.class, fib);
    assertEquals("fib", ((Function)fib).getName());

    PsiElement greet = ProfilerNodePresenter.findElement(project, locator, callable(storage, script, 6, "Greeter->greet"));
    assertInstanceOf(Method.class, greet);
    assertEquals("greet", ((Method)greet).getName());

    assertInstanceOf(PsiFile.class, ProfilerNodePresenter.findElement(project, locator, callable(storage, script, 1, "{main}")));
    assertNull(ProfilerNodePresenter.findElement(project, locator, callable(storage, dir.resolve("missing.php"), 2, "fib")));
  }

  private static XCallable callable(XModelStorage storage, Path file, int line, String name) {
    return XCallable.createCallable(storage, ProfilerSourcePositionData.createSourcePosition(file.toString(), line), name);
  }
}
