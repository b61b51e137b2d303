package host;

import com.intellij.openapi.application.impl.ApplicationImpl;
import com.jetbrains.twig.TwigSmartKeysConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HostExampleTemplatesTest {
  private static String run(Path project, String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    String[] all = new String[args.length + 2];
    all[0] = "--project";
    all[1] = project.toString();
    System.arraycopy(args, 0, all, 2, args.length);
    int code = HostExample.run(all, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    return code + "\n" + bytes.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
  }

  @Test
  void twigFormatterIndentsBlockBodiesAndSpacesDelimiters(@TempDir Path project) throws Exception {
    Path file = project.resolve("page.twig");
    Files.writeString(file, "<ul>\n{% for item in items %}\n<li>{{item.name}}</li>\n{% if item.new %}\n<b>new</b>\n{% endif %}\n{% endfor %}\n</ul>\n");
    assertEquals("0\n<ul>\n{% for item in items %}\n    <li>{{ item.name }}</li>\n    {% if item.new %}\n        <b>new</b>\n    {% endif %}\n{% endfor %}\n</ul>\n",
                 run(project, "format", file.toString()));
  }

  @Test
  void twigFormatterKeepsTheRelativeIndentOfMarkupLines(@TempDir Path project) throws Exception {
    Path file = project.resolve("list.twig");
    Files.writeString(file, "{% if a %}\n<ul>\n  <li>x</li>\n</ul>\n{% endif %}\n");
    assertEquals("0\n{% if a %}\n    <ul>\n      <li>x</li>\n    </ul>\n{% endif %}\n", run(project, "format", file.toString()));
  }

  @Test
  void smartyFormatterIndentsTagBodiesButNotElseBranches(@TempDir Path project) throws Exception {
    Path file = project.resolve("page.tpl");
    Files.writeString(file, "{foreach from=$items item=it}\n<li>{$it.name}</li>\n{if $it.new}\n<b>new</b>\n{else}\n<i>old</i>\n{/if}\n{/foreach}\n");
    assertEquals("0\n{foreach from=$items item=it}\n    <li>{$it.name}</li>\n    {if $it.new}\n        <b>new</b>\n    {else}\n        <i>old</i>\n    {/if}\n{/foreach}\n",
                 run(project, "format", file.toString()));
  }

  @Test
  void smartyStructureViewNestsFunctionTags(@TempDir Path project) throws Exception {
    Path file = project.resolve("page.tpl");
    Files.writeString(file, "{foreach from=$items item=it}\n{if $it}x{/if}\n{/foreach}\n{include file=\"footer.tpl\"}\n");
    assertEquals("0\npage.tpl\n  foreach\n    if\n  include\n", run(project, "structure", file.toString()));
  }

  @Test
  void smartyUnclosedIfIsReportedAsSyntaxError(@TempDir Path project) throws Exception {
    Path file = project.resolve("broken.tpl");
    Files.writeString(file, "{if $x}\n<b>unclosed</b>\n");
    String output = run(project, "highlight", file.toString());
    assertTrue(output.startsWith("0\n"), output);
    assertTrue(output.contains("(Smarty):"), output);
    assertTrue(output.contains("error at 3:1: Closing tag {/if} expected"), output);
  }

  @Test
  void smartyModifierCompletionComesFromTheFunctionsData(@TempDir Path project) throws Exception {
    Path file = project.resolve("mod.tpl");
    Files.writeString(file, "{$x|trun}\n");
    String output = run(project, "complete", file.toString(), "1:9");
    assertTrue(output.startsWith("0\n"), output);
    assertTrue(output.contains("truncate"), output);
    assertTrue(output.contains("1 item(s)"), output);
  }

  @Test
  void twigCommentGetsOneSpaceInsideItsDelimitersOnEachFormat(@TempDir Path project) throws Exception {
    Path file = Files.writeString(project.resolve("c.html.twig"), "{% if a %}\n{# one #}\n{% endif %}\n");
    String formatted = run(project, "format", file.toString());
    assertEquals("0\n{% if a %}\n    {# one #}\n{% endif %}\n", formatted);
    Files.writeString(file, formatted.substring(2));
    assertEquals(formatted, run(project, "format", file.toString()));
  }

  @Test
  void twigImportAndIncludeOnlyPathsLeadToTheirFiles(@TempDir Path project) throws Exception {
    Files.writeString(Files.createDirectories(project.resolve("templates/macros")).resolve("forms.html.twig"), "{% macro input() %}{% endmacro %}\n");
    Files.writeString(Files.createDirectories(project.resolve("templates/partials")).resolve("footer.html.twig"), "footer\n");
    Path file = Files.writeString(project.resolve("templates/g.html.twig"),
                                  "{% import 'macros/forms.html.twig' as forms %}\n{% include 'partials/footer.html.twig' only %}\n");
    assertEquals("0\nforms.html.twig:1:1: {% macro input() %}{% endmacro %}\n\n", run(project, "goto", file.toString(), "25"));
    assertEquals("0\nfooter.html.twig:1:1: footer\n\n", run(project, "goto", file.toString(), "75"));
  }

  @Test
  void smartyTagNamesCompleteAfterAHalfTypedName(@TempDir Path project) throws Exception {
    Path file = Files.writeString(project.resolve("c.tpl"), "{fo\n");
    assertEquals("0\nfor\nforeach\nforeachelse\n3 item(s)\n", run(project, "complete", file.toString(), "1:4"));
    Files.writeString(file, "{mytag}x{/mytag}\n");
    assertEquals("0\nc.tpl\n  mytag\n", run(project, "structure", file.toString()));
  }

  @Test
  void smartyVariableAndClassMemberCompletionTakeTheWholeReferenceAsPrefix(@TempDir Path project) throws Exception {
    Files.writeString(project.resolve("Config.php"), "<?php\nclass Config { const VERSION = 2; public static $debug = false; }\n");
    Path file = Files.writeString(project.resolve("c.tpl"), "{$smarty.\n{$v = Config::VE\n");
    assertEquals("0\n{$smarty.now\n{$v = Config::VE\n", run(project, "complete", file.toString(), "1:10", "--choose", "smarty.now"));
    assertEquals("0\nVERSION\n1 item(s)\n", run(project, "complete", file.toString(), "2:17"));
  }

  @Test
  void smartyClassMemberAtATagStartIsAReferenceNotATagName(@TempDir Path project) throws Exception {
    Files.writeString(project.resolve("Config.php"), "<?php class Config { const VERSION = 2; const VERBOSE = true; }\n");
    Path file = Files.writeString(project.resolve("m.tpl"), "{Config::VE}\n{Config::VERSION}\n");
    assertEquals("0\nVERBOSE\nVERSION\n2 item(s)\n", run(project, "complete", file.toString(), "1:12"));
    assertEquals("0\nConfig.php:1:28: VERSION = 2\n", run(project, "goto", file.toString(), "23"));
    assertEquals("0\nm.tpl\n", run(project, "structure", file.toString()));
  }

  @Test
  void bladeLineIsCommentedWithTheBlockComment(@TempDir Path project) throws Exception {
    Path file = Files.writeString(project.resolve("a.blade.php"), "<div>\n{{ $a }}\n</div>\n");
    assertEquals("0\n<div>\n{{--{{ $a }}--}}\n</div>\n", run(project, "comment", file.toString(), "2"));
  }

  @Test
  void twigTodoItemsAreFoundInCommentTextThroughItsIndexPatternBuilder(@TempDir Path project) throws Exception {
    Path file = project.resolve("todo.twig");
    Files.writeString(file, "<p>TODO not a comment</p>\n{# todo: add a footer #}\n");
    assertEquals("0\n2:4 todo: add a footer\n1 TODO item(s)\n", run(project, "todo", file.toString()));
  }

  @Test
  void bladeFileOpensThroughItsViewProviderWithStructureAndFolding(@TempDir Path project) throws Exception {
    Path file = project.resolve("page.blade.php");
    Files.writeString(file, "{{-- list --}}\n@foreach ($users as $user)\n<li>{{ $user->name }}</li>\n@endforeach\n@section('footer')\n<p>bye</p>\n@endsection\n");
    assertEquals("0\npage.blade.php\n  section (footer)\n", run(project, "structure", file.toString()));
    String folds = run(project, "fold", file.toString());
    assertTrue(folds.startsWith("0\n"), folds);
    assertTrue(folds.contains("3 region(s)"), folds);
  }

  @Test
  void bladeUnclosedDirectiveIsReportedByItsInspection(@TempDir Path project) throws Exception {
    Path file = project.resolve("broken.blade.php");
    Files.writeString(file, "@if ($x)\n<p>no end</p>\n@foreach ($a as $b)\n@endif\n");
    String output = run(project, "inspect", file.toString());
    assertTrue(output.contains(":3:1: [BladeControlDirectives] The directive is not closed"), output);
    assertTrue(output.contains("1 problem(s)"), output);
  }

  @Test
  void bladeUnpairedParenthesisInADirectiveStringIsReported(@TempDir Path project) throws Exception {
    Path file = project.resolve("include.blade.php");
    Files.writeString(file, "<p>x</p>\n@include('x(')\n");
    assertTrue(run(project, "inspect", file.toString()).contains(":2:12: [BladeUnpairedParenthesesInStringLiteral] "));
  }

  @Test
  void smartyTodoItemsLeaveOutTheCommentsCloser(@TempDir Path project) throws Exception {
    Path file = project.resolve("todo.tpl");
    Files.writeString(file, "<p>{$a}</p>\n{* TODO: cache this page *}\n");
    assertEquals("0\n2:4 TODO: cache this page \n1 TODO item(s)\n", run(project, "todo", file.toString()));
  }

  @Test
  void bladeTodoItemsAreFoundInBladeComments(@TempDir Path project) throws Exception {
    Path file = project.resolve("todo.blade.php");
    Files.writeString(file, "<p>{{ $todo }}</p>\n{{-- TODO: list the users --}}\n");
    assertEquals("0\n2:6 TODO: list the users \n1 TODO item(s)\n", run(project, "todo", file.toString()));
  }

  @Test
  void twigTypedHandlerClosesTheDelimiterWithSpacesFromTheCodeStyle(@TempDir Path project) throws Exception {
    Path file = project.resolve("t.twig");
    Files.writeString(file, "<p></p>\n");
    assertEquals("0\n<p>{%  %}</p>\ncaret at 1:7\n", run(project, "type", file.toString(), "1:4", "{%"));
  }

  @Test
  void twigStartDelimiterTypedWithoutSyncEditingLeavesTheCaretRightAfterIt(@TempDir Path project) throws Exception {
    Path file = Files.writeString(project.resolve("s.twig"), "ab\n");
    ApplicationImpl.getOrCreate(false);
    TwigSmartKeysConfiguration.getInstance().setSyncDelimiterEditing(false);
    try {
      assertEquals("0\na{{b\ncaret at 1:4\n", run(project, "type", file.toString(), "1:2", "{{"));
    }
    finally {
      TwigSmartKeysConfiguration.getInstance().setSyncDelimiterEditing(true);
    }
  }

  @Test
  void bladeEchoIsHighlightedAsInjectedPhpAndPairsItsParenthesesAsPhp(@TempDir Path project) throws Exception {
    Path file = project.resolve("a.blade.php");
    Files.writeString(file, "<p>{{ $x }}</p>\n");
    String output = run(project, "highlight", file.toString());
    assertTrue(output.endsWith("  injected PHP:\n    5-6 white space [PHP_SCRIPTING]\n    6-8 variable [PHP_SCRIPTING, PHP_VAR]\n    8-9 white space [PHP_SCRIPTING]\n"), output);
    Files.writeString(file, "<p></p>\n");
    assertEquals("0\n<p>{{ f() }}</p>\ncaret at 1:9\n", run(project, "type", file.toString(), "1:4", "{{ f("));
  }

  @Test
  void twigBackspaceOnAStartDelimiterAlsoDeletesItsMirror(@TempDir Path project) throws Exception {
    Path file = project.resolve("b.twig");
    Files.writeString(file, "{% x %}\n");
    assertEquals("0\n{ x }\ncaret at 1:2\n", run(project, "type", file.toString(), "1:3", "<BS>"));
  }

  @Test
  void twigBackspaceLeavesAPlainBraceAlone(@TempDir Path project) throws Exception {
    Path file = project.resolve("c.twig");
    Files.writeString(file, "{{ x }}\n");
    assertEquals("0\n{{x }}\ncaret at 1:3\n", run(project, "type", file.toString(), "1:4", "<BS>"));
  }

  @Test
  void smartyTypedHandlerClosesABlockTag(@TempDir Path project) throws Exception {
    Path file = project.resolve("t.tpl");
    Files.writeString(file, "<p></p>\n");
    assertEquals("0\n<p>{if}{/if}</p>\ncaret at 1:8\n", run(project, "type", file.toString(), "1:4", "{if}"));
  }

  @Test
  void drupalModuleInTheProjectIsOfferedDrupalSupportAtStartup(@TempDir Path project) throws Exception {
    Files.writeString(project.resolve(project.getFileName() + ".info.yml"), "name: My module\ntype: module\ncore: 8.x\n");
    String output = run(project, "startup");
    assertTrue(output.contains("Drupal support: A Drupal module was detected in the project. Enable Drupal integration? [Enable, Do not ask again]"), output);
    assertTrue(output.contains("1 notification(s)"), output);
    run(project, "startup", "Enable");
    assertTrue(Files.readString(project.resolve(".idea/workspace.xml")).contains("enabled=\"true\""));
  }

  @Test
  void infoFileWithoutItsTypeKeyIsNoDrupalModule(@TempDir Path project) throws Exception {
    Files.writeString(project.resolve("other.info.yml"), "name: My module\ncore: 8.x\n");
    String output = run(project, "startup");
    assertTrue(output.contains("0 notification(s)"), output);
  }
}
