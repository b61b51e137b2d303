package com.jetbrains.twig;

import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.twig.elements.TwigElementFactory;
import com.jetbrains.twig.elements.TwigVariableReference;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class TwigPsiWriteTest {
  private static Project project;

  private static PsiFile open(Path dir, String text) throws Exception {
    ApplicationImpl.getOrCreate(false);
    project = ProjectManager.getInstance().loadAndOpenProject(dir);
    Path path = dir.resolve("page.twig");
    Files.writeString(path, text);
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path.toAbsolutePath().normalize().toString());
    return PsiManager.getInstance(project).findFile(file);
  }

  private static List<TwigVariableReference> variables(PsiFile file) {
    return List.copyOf(PsiTreeUtil.findChildrenOfType(file, TwigVariableReference.class));
  }

  @Test
  void replaceWithAFactoryElementEditsTheTreeAndTheDocuments(@TempDir Path dir) throws Exception {
    PsiFile file = open(dir, "<p>{{ a }}</p>{{ b }}");
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    TwigVariableReference a = variables(file).get(0);

    PsiElement x = a.replace(TwigElementFactory.createVariable(project, "longer"));

    assertEquals("<p>{{ longer }}</p>{{ b }}", file.getText());
    assertEquals(file.getText(), document.getText());
    assertEquals(file.getText(), FileDocumentManager.getInstance().getDocument(file.getVirtualFile()).getText());
    assertSame(file, x.getContainingFile());
    assertFalse(a.isValid());
    TwigVariableReference b = variables(file).get(1);
    assertEquals("b", b.getText());
    assertEquals(file.getText().indexOf('b'), b.getTextRange().getStartOffset());
    assertSame(b, file.findElementAt(b.getTextOffset()).getParent());
  }

  @Test
  void deleteAddAfterAndCopyKeepTheTextInStep(@TempDir Path dir) throws Exception {
    PsiFile file = open(dir, "{{ a }}{{ b }}");
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    PsiElement firstBlock = variables(file).get(0).getParent();
    PsiElement secondBlock = variables(file).get(1).getParent();

    PsiElement copy = secondBlock.copy();
    assertEquals("{{ b }}", copy.getText());
    assertSame(project, copy.getProject());

    secondBlock.delete();
    assertEquals("{{ a }}", file.getText());
    assertEquals("{{ a }}", document.getText());

    PsiElement added = file.addBefore(copy, firstBlock);
    file.addAfter(TwigElementFactory.createVariable(project, "c").getParent(), added);
    assertEquals("{{ b }}{{ c }}{{ a }}", file.getText());
    assertEquals(file.getText(), document.getText());
    assertEquals("{{ b }}", copy.getText());
    assertEquals(List.of("b", "c", "a"), variables(file).stream().map(PsiElement::getText).toList());
  }

  @Test
  void addingToAFileNotParsedYetKeepsItsText(@TempDir Path dir) throws Exception {
    PsiFile file = open(dir, "{{ a }}");
    file.add(TwigElementFactory.createVariable(project, "z").getParent());
    assertEquals("{{ a }}{{ z }}", file.getText());
    assertEquals(List.of("a", "z"), variables(file).stream().map(PsiElement::getText).toList());
  }

  @Test
  void committingAnEditedDocumentReparsesTheSameFile(@TempDir Path dir) throws Exception {
    PsiFile file = open(dir, "{{ a }}");
    Document document = FileDocumentManager.getInstance().getDocument(file.getVirtualFile());
    TwigVariableReference a = variables(file).get(0);
    PsiElement block = a.getParent();

    document.insertString(0, "{% set y = 1 %}");
    PsiDocumentManager.getInstance(project).commitDocument(document);

    assertEquals("{% set y = 1 %}{{ a }}", file.getText());
    assertSame(file, PsiManager.getInstance(project).findFile(file.getVirtualFile()));
    assertEquals(List.of("y", "a"), variables(file).stream().map(PsiElement::getText).toList());
    // the block outside the inserted text stays in the tree
    assertTrue(block.isValid() && block.getParent() == file);

    // committing a document that already matches its tree keeps the tree's elements
    TwigVariableReference y = variables(file).get(0);
    PsiDocumentManager.getInstance(project).commitAllDocuments();
    assertTrue(y.isValid());
    assertSame(y, variables(file).get(0));
  }
}
