<?php
// Shared by the tool stand-ins in this folder (behat, codecept, phpspec, php-cs-fixer, rector): the IDE's test messages and unified diffs.

/** Prints one test message in the form the IDE's test console reads: ##teamcity[NAME key='value' ...], values escaped with '|'. */
function standin_message(string $name, array $attributes = []): void
{
    $text = '';
    foreach ($attributes as $key => $value) {
        $escaped = strtr((string)$value, ['|' => '||', "'" => "|'", "\n" => '|n', "\r" => '|r', '[' => '|[', ']' => '|]']);
        $text .= " $key='$escaped'";
    }
    echo "##teamcity[$name$text]\n";
}

/** Splits a file's text into lines without their line breaks (a last line break ends the last line, it does not start another). */
function standin_lines(string $text): array
{
    $lines = explode("\n", $text);
    if (end($lines) === '') {
        array_pop($lines);
    }
    return $lines;
}

/**
 * The unified diff ("--- Original", "+++ New", hunks with three lines of context) of a file whose changed lines are given as
 * original line index => the lines that replace it; '' when nothing changed.
 */
function standin_diff(array $old, array $replaced): string
{
    ksort($replaced);
    $changed = array_keys($replaced);
    if (!$changed) {
        return '';
    }
    $groups = [];
    foreach ($changed as $index) {
        $last = count($groups) - 1;
        if ($last >= 0 && $index - end($groups[$last]) <= 6) {
            $groups[$last][] = $index;
        } else {
            $groups[] = [$index];
        }
    }
    $diff = "--- Original\n+++ New\n";
    $shift = 0;
    foreach ($groups as $group) {
        $from = max(0, $group[0] - 3);
        $to = min(count($old) - 1, end($group) + 3);
        $body = '';
        $newCount = 0;
        for ($i = $from; $i <= $to; $i++) {
            if (isset($replaced[$i])) {
                $body .= '-' . $old[$i] . "\n";
                foreach ($replaced[$i] as $line) {
                    $body .= '+' . $line . "\n";
                }
                $newCount += count($replaced[$i]);
            } else {
                $body .= ' ' . $old[$i] . "\n";
                $newCount++;
            }
        }
        $diff .= sprintf("@@ -%d,%d +%d,%d @@\n", $from + 1, $to - $from + 1, $from + 1 + $shift, $newCount) . $body;
        $shift += $newCount - ($to - $from + 1);
    }
    return $diff;
}
