package com.jetbrains.rdserver

import host.HostExample
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class CwmSessionTest {
    @TempDir
    lateinit var dir: Path

    private val threads = Executors.newCachedThreadPool()

    /**
     * Port 0 lets the system pick a free port. The socket is closed so the host can bind that
     * port.
     */
    private fun freePort(): Int = ServerSocket(0).use { it.localPort }

    /**
     * Runs HostExample in this JVM with its output captured, and returns the exit code and the
     * printed text.
     */
    private fun run(vararg args: String): Pair<Int, String> {
        val bytes = ByteArrayOutputStream()
        val code = HostExample.run(arrayOf(*args), PrintStream(bytes, true))
        return code to bytes.toString()
    }

    private fun project(): String {
        Files.createDirectories(dir.resolve("src"))
        Files.writeString(dir.resolve("src/index.php"), "<?php\necho \"hello\";\n")
        Files.writeString(dir.resolve("src/lib.php"), "<?php\nfunction add(\$a, \$b) { return \$a + \$b; }\n")
        Files.writeString(dir.resolve("run-tests.sh"), "echo \"tests: 3 passed\"\n")
        return dir.toString()
    }

    /**
     * The host runs on a pool thread. The 300 ms pause gives it time to listen before the guest
     * connects, and its result is awaited for up to 60 seconds.
     */
    private fun hostAndGuest(hostArgs: List<String>, vararg guestArgs: String): Pair<Pair<Int, String>, Pair<Int, String>> {
        val port = freePort().toString()
        val host = CompletableFuture.supplyAsync({ run("--project", project(), "cwm-host", port, *hostArgs.toTypedArray()) }, threads)
        Thread.sleep(300)
        val guest = run("cwm-guest", port, *guestArgs)
        return host.get(60, TimeUnit.SECONDS) to guest
    }

    @Test
    fun guestJoinsOpensEditsFollowsUsesTerminalForwardsAPortAndRuns() {
        // A loopback server answers every connection with "HTTP/1.0 200 OK", so port forwarding
        // can be seen end to end. Its thread is a daemon so it does not keep the JVM running.
        val service = ServerSocket(0, 5, InetAddress.getLoopbackAddress())
        Thread {
            service.use { while (true) it.accept().use { c -> c.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".toByteArray()) } }
        }.apply { isDaemon = true; start() }
        val (host, guest) = hostAndGuest(
            listOf("--grant", "alice=file:EDIT,terminal:TYPE,run:RUN", "--open", "src/index.php:2", "--open", "src/lib.php:2", "--run", "tests=sh run-tests.sh"),
            "alice", "open:src/index.php", "edit:src/index.php:3:echo \"bye\";", "follow", "terminal:ls src", "forward:${service.localPort}", "run:tests")

        assertEquals(0, guest.first, guest.second)
        assertEquals(0, host.first, host.second)
        assertTrue(guest.second.contains("[guest] asked to join as alice: Accepted"), guest.second)
        assertTrue(host.second.contains("[host] accepted alice: files EDIT, terminal TYPE, run RUN"), host.second)
        assertTrue(guest.second.contains("    echo \"hello\";"), guest.second)
        assertEquals("<?php\necho \"hello\";\necho \"bye\";\n", Files.readString(dir.resolve("src/index.php")))
        assertTrue(guest.second.contains("    src/index.php:2: echo \"hello\";"), guest.second)
        assertTrue(guest.second.contains("following the host: now at src/lib.php:2: function add"), guest.second)
        assertTrue(guest.second.contains("    index.php\n    lib.php\n    [exit 0]"), guest.second)
        assertTrue(host.second.contains("port ${service.localPort} is forwarded to alice's port"), host.second)
        assertTrue(guest.second.contains("through the forwarded port: HTTP/1.0 200 OK"), guest.second)
        assertTrue(guest.second.contains("[guest] run configurations of the host: tests (ShellScript, Run)"), guest.second)
        assertTrue(guest.second.contains("    tests: 3 passed\n    [exit 0]"), guest.second)
        assertTrue(host.second.contains("[host] alice left"), host.second)
    }

    @Test
    fun guestsJoinWhileAnotherIsConnectedAndRightAfterOneLeft() {
        // With --guests 3 the host serves three guests and then exits.
        val port = freePort().toString()
        val host = CompletableFuture.supplyAsync({ run("--project", project(), "cwm-host", port, "--guests", "3", "--grant", "alice=terminal:TYPE") }, threads)
        Thread.sleep(300)
        // Alice's "sleep 2" keeps her connected, and the 500 ms head start makes bob join while
        // she is still there.
        val alice = CompletableFuture.supplyAsync({ run("cwm-guest", port, "alice", "terminal:sleep 2") }, threads)
        Thread.sleep(500)
        val bob = run("cwm-guest", port, "bob", "open:src/index.php")
        val carol = run("cwm-guest", port, "carol", "open:src/lib.php")

        assertEquals(0, bob.first, bob.second)
        assertEquals(0, carol.first, carol.second)
        assertEquals(0, alice.get(30, TimeUnit.SECONDS).first)
        val hosted = host.get(60, TimeUnit.SECONDS)
        assertEquals(0, hosted.first, hosted.second)
        // Bob must be accepted before alice leaves, which shows a second guest is admitted
        // alongside the first.
        assertTrue(hosted.second.indexOf("[host] accepted bob") < hosted.second.indexOf("[host] alice left"), hosted.second)
        assertTrue(hosted.second.contains("[host] carol left"), hosted.second)
    }

    @Test
    fun twoGuestsEditingOneFileAtOnceEachEditTheFileAsItStands() {
        val port = freePort().toString()
        // "*" grants file editing to every guest name.
        val host = CompletableFuture.supplyAsync({ run("--project", project(), "cwm-host", port, "--guests", "2", "--grant", "*=file:EDIT") }, threads)
        Files.writeString(dir.resolve("race.txt"), "a\nb\nc\n")
        // Both guests start without waiting for the host, so the connect timeout is raised to
        // 20000 ms. The property is cleared in finally.
        System.setProperty("rd.connectTimeout", "20000")
        val guests = listOf("ann", "bob").map { name ->
            CompletableFuture.supplyAsync({ run("cwm-guest", port, name, *(1..5).map { "edit:race.txt:$it:$name$it" }.toTypedArray()) }, threads)
        }
        try { guests.forEach { val (code, output) = it.get(60, TimeUnit.SECONDS); assertEquals(0, code, output) } } finally { System.clearProperty("rd.connectTimeout") }
        assertEquals(0, host.get(60, TimeUnit.SECONDS).first)
        val lines = Files.readAllLines(dir.resolve("race.txt"))
        // Each edit inserts a line at 1..5, so the three original lines end up last.
        assertEquals(listOf("a", "b", "c"), lines.takeLast(3))
        // The order between the two guests varies, so the lines are sorted first. All ten must be
        // present, so no edit overwrote another.
        assertEquals(listOf("ann", "bob").flatMap { name -> (1..5).map { "$name$it" } }, lines.dropLast(3).sorted())
    }

    @Test
    fun guestEditKeepsTheFileLineEnds() {
        Files.writeString(dir.resolve("win.php"), "<?php\r\n\$a = 1;\r\n")
        Files.writeString(dir.resolve("nofinal.txt"), "x\ny")
        val (host, guest) = hostAndGuest(listOf("--grant", "ann=file:EDIT"), "ann", "edit:win.php:3:\$b = 2;", "edit:nofinal.txt:2:mid")

        assertEquals(0, guest.first, guest.second)
        assertEquals(0, host.first, host.second)
        // In the CRLF file the new line also gets "\r\n". In the file with no final line end, the
        // inserted middle line gets "\n" and "y" stays unterminated.
        assertEquals("<?php\r\n\$a = 1;\r\n\$b = 2;\r\n", Files.readString(dir.resolve("win.php")))
        assertEquals("x\nmid\ny", Files.readString(dir.resolve("nofinal.txt")))
    }

    @Test
    fun guestEditKeepsATabInItsText() {
        Files.writeString(dir.resolve("tab.php"), "<?php\nfunction g() {\n}\necho g() ?? \"none\", \"\\n\";\n")
        val (host, guest) = hostAndGuest(listOf("--grant", "ann=file:EDIT"), "ann", "edit:tab.php:3:\treturn \"tabbed\";")

        assertEquals(0, guest.first, guest.second)
        assertEquals(0, host.first, host.second)
        assertEquals("<?php\nfunction g() {\n\treturn \"tabbed\";\n}\necho g() ?? \"none\", \"\\n\";\n", Files.readString(dir.resolve("tab.php")))
    }

    @Test
    fun guestEditKeepsEachLineEndOfAFileWithMixedOnes() {
        Files.writeString(dir.resolve("mixed.php"), "<?php\r\nfunction f() {\n\treturn 1;\r\n}\necho f(), \"\\n\";\n")
        val (host, guest) = hostAndGuest(listOf("--grant", "ann=file:EDIT"), "ann", "edit:mixed.php:5:// end")

        assertEquals(0, guest.first, guest.second)
        assertEquals(0, host.first, host.second)
        // Existing lines keep their own ends. The inserted line ends with "\r\n", as the file's
        // first line does.
        assertEquals("<?php\r\nfunction f() {\n\treturn 1;\r\n}\n// end\r\necho f(), \"\\n\";\n", Files.readString(dir.resolve("mixed.php")))
    }

    @Test
    fun guestsFollowingAtOnceAreEachSentADifferentPosition() {
        val port = freePort().toString()
        val opens = (1..10).flatMap { listOf("--open", "src/index.php:$it") }.toTypedArray()
        val host = CompletableFuture.supplyAsync({ run("--project", project(), "cwm-host", port, "--guests", "3", *opens) }, threads)
        System.setProperty("rd.connectTimeout", "20000")
        val guests = listOf("ann", "bob", "carol").map { name -> CompletableFuture.supplyAsync({ run("cwm-guest", port, name, "follow", "follow", "follow") }, threads) }
        // The first line after each "follow ->" marker is a position. Three guests with three
        // follows each give nine positions.
        val seen = try { guests.flatMap { it.get(60, TimeUnit.SECONDS).second.split("follow ->\n").drop(1).map { s -> s.lines()[0] } } } finally { System.clearProperty("rd.connectTimeout") }
        assertEquals(0, host.get(60, TimeUnit.SECONDS).first)
        assertEquals((1..9).toList(), seen.map { it.substringAfter(':').substringBefore(':').toInt() }.sorted())
    }

    @Test
    fun guestTerminalCommandKeepsItsTabs() {
        // printf emits "k", a tab and "v", and cut -f2 prints "v" only if the tab reached the
        // shell intact.
        val (_, guest) = hostAndGuest(listOf("--grant", "ann=terminal:TYPE"), "ann", "terminal:printf 'k\tv\\n' | cut -f2")

        assertTrue(guest.second.contains("    v\n    [exit 0]"), guest.second)
    }

    @Test
    fun guestEditOfAFileWithABomKeepsTheBomFirst() {
        Files.writeString(dir.resolve("bom.csv"), "\uFEFFname;city\n")
        val (_, guest) = hostAndGuest(listOf("--grant", "ann=file:EDIT"), "ann", "edit:bom.csv:1:# export")

        assertEquals(0, guest.first, guest.second)
        // The BOM stays at the very start, ahead of the inserted first line.
        assertEquals("\uFEFF# export\nname;city\n", Files.readString(dir.resolve("bom.csv")))
    }

    @Test
    fun guestSeesAFileWithABomAsAnEditorShowsIt() {
        Files.createDirectories(dir.resolve("app"))
        Files.writeString(dir.resolve("app/bom.php"), "\uFEFF<?php\necho 1;\n")
        val (_, guest) = hostAndGuest(listOf("--grant", "ann=file:EDIT", "--open", "app/bom.php:1"), "ann", "open:app/bom.php", "follow", "edit:app/bom.php:2:echo 0;")

        assertTrue(guest.second.contains("open:app/bom.php ->\n    <?php\n    echo 1;\n") && guest.second.contains("    app/bom.php:1: <?php\n"), guest.second)
        assertEquals("\uFEFF<?php\necho 0;\necho 1;\n", Files.readString(dir.resolve("app/bom.php")))
    }

    @Test
    fun hostRefusesAnAccessLevelThatDoesNotExist() {
        val (code, output) = run("--project", project(), "cwm-host", "--grant", "kim=file:WRITE")

        // An unknown access level is an argument error, exit code 2, and the message lists the
        // valid levels.
        assertEquals(2, code, output)
        assertTrue(output.contains("no file access level WRITE (levels: READ, EDIT)"), output)
    }

    @Test
    fun guestRequestWaitsLongerThanTenSecondsWithinTheTimeoutSetting() {
        // "sleep 11" runs past ten seconds, yet the guest must still wait for the output.
        val (host, guest) = hostAndGuest(listOf("--grant", "kim=terminal:TYPE"), "kim", "terminal:sleep 11; echo woke")

        assertEquals(0, guest.first, guest.second)
        assertEquals(0, host.first, host.second)
        assertTrue(guest.second.contains("    woke\n    [exit 0]"), guest.second)
    }

    @Test
    fun hostDeclinesAJoinRequest() {
        val (host, guest) = hostAndGuest(listOf("--decline", "mallory"), "mallory", "open:src/index.php")

        // A declined guest exits with 1 while the host still exits with 0, and no request of that
        // guest is served.
        assertEquals(1, guest.first, guest.second)
        assertEquals(0, host.first, host.second)
        assertTrue(guest.second.contains("[guest] asked to join as mallory: Declined"), guest.second)
        assertFalse(guest.second.contains("open:src/index.php ->"), guest.second)
        assertTrue(host.second.contains("[host] declined mallory"), host.second)
        assertFalse(host.second.contains("opened"), host.second)
    }

    @Test
    fun guestWithoutGrantsMayReadButNotEditRunOrUseTheTerminal() {
        val (host, guest) = hostAndGuest(listOf("--run", "tests=sh run-tests.sh"),
            "bob", "open:src/lib.php", "edit:src/lib.php:1:x", "terminal:rm -r src", "run:tests", "open:../outside.txt")

        // The guest exits with 1 because some requests were refused, yet reading still works.
        assertEquals(1, guest.first, guest.second)
        assertEquals(0, host.first, host.second)
        assertTrue(guest.second.contains("    function add"), guest.second)
        assertTrue(guest.second.contains("edit:src/lib.php:1:x ->\n    forbidden"), guest.second)
        assertTrue(guest.second.contains("terminal:rm -r src ->\n    forbidden"), guest.second)
        assertTrue(guest.second.contains("run:tests ->\n    forbidden"), guest.second)
        // A path leaving the project is reported as not found in the project, and no file outside
        // it is read.
        assertTrue(guest.second.contains("open:../outside.txt ->\n    error: no file ../outside.txt in the project"), guest.second)
        assertTrue(Files.exists(dir.resolve("src/lib.php")))
        assertTrue(Files.readString(dir.resolve("src/lib.php")).startsWith("<?php\n"))
        // The host logs each refusal with the name of the refused action.
        assertTrue(host.second.contains("[host] bob may not edit (action EditorTyping)"), host.second)
    }
}
