<?php
// Codeception report printer (PhpStorm_Codeception_ReportPrinter, variant 24_70) that the IDE writes beside codeception.php. The
// Codeception that runs here (the stand-in stubs/bin/codecept) prints the IDE's test messages itself, so nothing is defined here.
