<?php
// The date and time classes, as declarations for the index (bodies are empty).

interface DateTimeInterface
{
    const ATOM = 'Y-m-d\TH:i:sP';
    public function format(string $format): string;
    public function getTimestamp(): int;
}

class DateTime implements DateTimeInterface
{
    public function __construct(string $datetime = 'now', ?DateTimeZone $timezone = null) {}
    public function format(string $format): string {}
    public function getTimestamp(): int {}
    public function modify(string $modifier): DateTime|false {}
}

class DateTimeImmutable implements DateTimeInterface
{
    public function __construct(string $datetime = 'now', ?DateTimeZone $timezone = null) {}
    public function format(string $format): string {}
    public function getTimestamp(): int {}
    public function modify(string $modifier): DateTimeImmutable|false {}
}

class DateTimeZone
{
    public function __construct(string $timezone) {}
    public function getName(): string {}
}
