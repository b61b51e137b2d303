<?php
// Runs Codeception for the IDE's Codeception run configurations: the codecept executable that IDE_CODECEPTION_EXE names runs in
// this process with this script's arguments, which name the IDE's report printer (PhpStorm_Codeception_ReportPrinter).
$codecept = getenv('IDE_CODECEPTION_EXE');
if (!is_string($codecept) || !is_file($codecept)) {
    fwrite(STDERR, "Codeception is not found at '$codecept'\n");
    exit(1);
}
$_SERVER['argv'][0] = $argv[0] = $codecept;
require $codecept;
