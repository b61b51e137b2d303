/*
 * Implements a command-line entry point that starts an unattended host without a lobby. It parses
 * the arguments against shared options, refuses to run while a non-default project is open,
 * switches the host manager to direct mode, opens the single project path given and gets its
 * direct connection details. It then builds SSH link details from the host, user and port, using
 * fallbacks and collecting warnings when options are missing, and logs and prints the direct, HTTP
 * and Gateway links. Last, it writes a JSON status file into two folders named after the process
 * id. Message texts and option names come from decodeString, which reads the companion's string
 * pool and cache.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.remoteDev.util.RemoteDevProtocolUtil
import com.intellij.remoteDev.util.SshLinkConnectionDetails
import com.intellij.util.io.createFile
import com.intellij.util.io.write
import com.jetbrains.rd.ide.model.w as IndyBootstrap
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rdserver.S.a as RemoteDevLinks
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.net.InetAddress
import java.nio.file.Paths
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future
import kotlin.io.FileAlreadyExistsException
import org.apache.commons.cli.CommandLine
import org.apache.commons.cli.DefaultParser
import org.apache.commons.cli.Options
import org.apache.commons.cli.ParseException

/**
 * Supplies the command name and the asynchronous command-line handler; logger,
 * printHelpAndExitWithError, prettyPrintLinks, getSshHostAddress and getUserName are called here
 * without a qualifier.
 */
class UnattendedHostNoLobbyStarter : UnattendedHostStarterBase() {
  companion object {
    /**
     * Companion properties initialise in textual order, so this pool and the cache below must stay
     * declared before cliPrefix and commandName, whose initialisers already call decodeString.
     */
    private val encodedStrings: Array<String?> = decodeStringPool()
    /**
     * Indexed by the same slot as encodedStrings, so every index derived in decodeString must fall
     * below 52 or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private val decodedStrings = arrayOfNulls<String>(52) // caches

    @JvmField
    val cliPrefix: String = decodeString(792133235, 792130978, 100342528822223L.toInt())

    @JvmField
    val commandName: String = decodeString(792133234, -792110464, 100342528822223L.toInt())

    /**
     * Built once when the class initialises and shared by every call to
     * processExternalCommandLineAsync.
     */
    val cliOptions: Options = buildNoLobbyStarterCliOptions()

    // the pool is kept as two blocks of [length][chars] records, each record xor-ed with its block key
    private fun decodeStringPool(): Array<String?> {
      val pool = arrayOfNulls<String>(52)
      var count = 0
      // Each triple holds the block text, the length of its first record and the key for that
      // block; later records read their length from the char just before them.
      for ((block, firstLength, blockKey) in listOf(Triple("", 14, 5), Triple("", 43, 40))) {
        var position = 0
        var length = firstLength
        while (true) {
          val chars = block.substring(position, position + length).toCharArray()
          var index = 0
          // The do-while runs its body at least once, so each record must be at least one char
          // long.
          do {
            // The mask cycles with period 7 over the char's index within its record and is XOR-ed
            // with the block key; for example, with block key 5 at index 0, each char is XOR-ed
            // with 5 xor 64 = 69.
            val mask = when (index % 7) {
              0 -> 64
              1 -> 99
              2 -> 125
              3 -> 112
              4 -> 85
              5 -> 19
              else -> 54
            }
            chars[index] = (chars[index].code xor (blockKey xor mask)).toChar()
            index++
          } while (index < chars.size)
          // count keeps rising across both blocks, so the two blocks together may hold at most 52
          // records.
          pool[count++] = String(chars).intern()
          position += length
          if (position >= block.length) break
          length = block[position].code
          position++
        }
      }
      return pool
    }

    private fun decodeString(id: Int, mask: Int, seed: Int): String {
      // XOR of id, seed and a fixed constant, cut to the low 16 bits, picks the slot; the same
      // arguments always give the same slot, so repeated calls return the same cached, interned
      // instance.
      val index = (id xor seed xor 0xffffb58e.toInt()) and 0xFFFF
      var decoded = decodedStrings[index]
      if (decoded == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // The low byte of the first char selects a shift from this table; codes 255 and above fall
        // to the else branch.
        val shift: Int = when (chars[0].code and 255) {
          0 -> 213
          1 -> 172
          2 -> 207
          3 -> 23
          4 -> 17
          5 -> 251
          6 -> 252
          7 -> 249
          8 -> 183
          9 -> 26
          10 -> 160
          11 -> 7
          12 -> 68
          13 -> 78
          14 -> 247
          15 -> 32
          16 -> 153
          17 -> 227
          18 -> 176
          19 -> 137
          20 -> 2
          21 -> 123
          22 -> 168
          23 -> 94
          24 -> 45
          25 -> 11
          26 -> 95
          27 -> 135
          28 -> 126
          29 -> 36
          30 -> 35
          31 -> 236
          32 -> 67
          33 -> 60
          34 -> 154
          35 -> 185
          36 -> 234
          37 -> 125
          38 -> 40
          39 -> 191
          40 -> 133
          41 -> 75
          42 -> 246
          43 -> 156
          44 -> 214
          45 -> 47
          46 -> 178
          47 -> 119
          48 -> 173
          49 -> 104
          50 -> 165
          51 -> 145
          52 -> 130
          53 -> 18
          54 -> 220
          55 -> 89
          56 -> 105
          57 -> 44
          58 -> 157
          59 -> 144
          60 -> 63
          61 -> 72
          62 -> 235
          63 -> 201
          64 -> 114
          65 -> 30
          66 -> 22
          67 -> 48
          68 -> 166
          69 -> 202
          70 -> 64
          71 -> 66
          72 -> 38
          73 -> 190
          74 -> 206
          75 -> 239
          76 -> 152
          77 -> 238
          78 -> 192
          79 -> 163
          80 -> 237
          81 -> 71
          82 -> 13
          83 -> 5
          84 -> 140
          85 -> 174
          86 -> 138
          87 -> 73
          88 -> 148
          89 -> 245
          90 -> 200
          91 -> 99
          92 -> 79
          93 -> 9
          94 -> 181
          95 -> 146
          96 -> 39
          97 -> 210
          98 -> 150
          99 -> 211
          100 -> 205
          101 -> 240
          102 -> 86
          103 -> 128
          104 -> 228
          105 -> 107
          106 -> 81
          107 -> 221
          108 -> 195
          109 -> 74
          110 -> 229
          111 -> 193
          112 -> 198
          113 -> 57
          114 -> 20
          115 -> 255
          116 -> 49
          117 -> 129
          118 -> 161
          119 -> 12
          120 -> 50
          121 -> 76
          122 -> 243
          123 -> 113
          124 -> 142
          125 -> 132
          126 -> 46
          127 -> 56
          128 -> 101
          129 -> 34
          130 -> 141
          131 -> 253
          132 -> 83
          133 -> 77
          134 -> 87
          135 -> 103
          136 -> 127
          137 -> 124
          138 -> 187
          139 -> 41
          140 -> 230
          141 -> 182
          142 -> 27
          143 -> 233
          144 -> 55
          145 -> 223
          146 -> 116
          147 -> 85
          148 -> 250
          149 -> 121
          150 -> 170
          151 -> 92
          152 -> 149
          153 -> 131
          154 -> 218
          155 -> 6
          156 -> 112
          157 -> 189
          158 -> 241
          159 -> 158
          160 -> 188
          161 -> 93
          162 -> 226
          163 -> 111
          164 -> 100
          165 -> 219
          166 -> 164
          167 -> 4
          168 -> 212
          169 -> 8
          170 -> 254
          171 -> 242
          172 -> 134
          173 -> 109
          174 -> 110
          175 -> 244
          176 -> 196
          177 -> 175
          178 -> 14
          179 -> 180
          180 -> 33
          181 -> 108
          182 -> 151
          183 -> 248
          184 -> 216
          185 -> 21
          186 -> 139
          187 -> 15
          188 -> 90
          189 -> 186
          190 -> 197
          191 -> 3
          192 -> 179
          193 -> 43
          194 -> 217
          195 -> 184
          196 -> 97
          197 -> 224
          198 -> 54
          199 -> 231
          200 -> 208
          201 -> 162
          202 -> 209
          203 -> 194
          204 -> 65
          205 -> 199
          206 -> 51
          207 -> 147
          208 -> 25
          209 -> 222
          210 -> 120
          211 -> 159
          212 -> 98
          213 -> 19
          214 -> 115
          215 -> 52
          216 -> 167
          217 -> 96
          218 -> 29
          219 -> 177
          220 -> 70
          221 -> 232
          222 -> 62
          223 -> 204
          224 -> 10
          225 -> 1
          226 -> 16
          227 -> 42
          228 -> 59
          229 -> 84
          230 -> 169
          231 -> 80
          232 -> 171
          233 -> 106
          234 -> 102
          235 -> 91
          236 -> 61
          237 -> 143
          238 -> 225
          239 -> 117
          240 -> 31
          241 -> 155
          242 -> 24
          243 -> 203
          244 -> 215
          245 -> 0
          246 -> 69
          247 -> 28
          248 -> 118
          249 -> 88
          250 -> 82
          251 -> 136
          252 -> 37
          253 -> 53
          254 -> 122
          else -> 58
        }

        // The low byte of mask xor seed gives the key for even positions and the next byte the key
        // for odd positions, each minus shift and wrapped into 0..255; for example, a low byte of
        // 10 with shift 213 gives -203, then 53.
        val value = mask xor seed
        var evenKey = (value and 255) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((value and 65535) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }

        var i = 0
        while (i < chars.size) {
          val code = chars[i].code
          // Even and odd positions keep separate running keys; after each char the key is rotated
          // right by 3 within 8 bits and XOR-ed with the decoded char, so decoding must run left
          // to right. Example: key 53 becomes 6 or 160 = 166 before that XOR.
          if (i % 2 == 0) {
            chars[i] = (code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 255
          } else {
            chars[i] = (code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 255
          }
          i++
        }
        decoded = String(chars).intern()
        decodedStrings[index] = decoded
      }
      return decoded
    }
  }

  /**
   * Decoded on each call; after the first call the cache makes this a lookup.
   */
  override fun getCommandName(): String = decodeString(1968791129, -1968777388, 111448137591767L.toInt())

  override fun processExternalCommandLineAsync(args: MutableList<String>, currentDirectory: String?): Future<CliResult> {
    // One seed serves every decodeString call in this method; only its low 32 bits are used.
    val seed = 13185169612180L
    val parser = DefaultParser()
    // A parse failure ends the call with the help text and an error result instead of throwing.
    val cl = try {
      parser.parse(cliOptions, args.toTypedArray())
    }
    catch (e: ParseException) {
      return printHelpAndExitWithError(decodeString(380004377, 379978521, seed.toInt()), cliOptions)
    }

    if (cl.hasOption(decodeString(380004382, 379979723, seed.toInt()))) {
      return printHelpAndExitWithError(decodeString(380004383, 379985957, seed.toInt()), cliOptions)
    }

    logger.info(decodeString(380004380, -379998263, seed.toInt()))

    // The default project is ignored; any other open project yields result code 2 before direct
    // mode is set, so the manager is left unchanged.
    val openProjects = ProjectManager.getInstance().openProjects.filter { !it.isDefault }
    if (openProjects.isNotEmpty()) {
      val errorText = decodeString(380004368, 380000746, seed.toInt())
      logger.warn(errorText)
      return CompletableFuture.completedFuture(CliResult(2, errorText))
    }

    // Set before the project opens; the later failure paths shown here do not undo it.
    UnattendedHostManager.getInstance().setDirectMode()

    // Integer.parseInt throws NumberFormatException on a non-numeric value, and
    // InetAddress.getByName throws UnknownHostException on a name it cannot resolve; neither is
    // caught in this method.
    val portString = cl.getOptionValue('p')
    val port = if (portString != null) Integer.parseInt(portString) else null

    val localAddressString = cl.getOptionValue('l')
    val localAddress = if (localAddressString != null) InetAddress.getByName(localAddressString) else null

    // Problems with the SSH details are gathered here and shown next to the links; they do not
    // stop the command.
    val errorLog = mutableListOf<String>()

    val sshLinkHost = getSshLinkHost(cl)
    val hostError = sshLinkHost.error
    if (hostError != null) errorLog.add(hostError)

    val sshLinkUser = getSshLinkUser(cl)
    val userError = sshLinkUser.error
    if (userError != null) errorLog.add(userError)

    val sshPortString = cl.getOptionValue(decodeString(380004375, 379996036, seed.toInt()))
    val sshPort = if (sshPortString != null) Integer.parseInt(sshPortString) else null

    // With no SSH port value, a warning is logged and recorded and port 22 is used; otherwise the
    // port comes from a second option lookup, parsed as an integer.
    val sshLinkPort = when (sshPort) {
      null -> {
        val errorMessage = decodeString(380004372, -379995604, seed.toInt())
        logger.warn(errorMessage)
        errorLog.add(errorMessage)
        22
      }
      else -> cl.getOptionValue(decodeString(380004373, 380000388, seed.toInt()))?.let { Integer.parseInt(it) }!!
    }

    // Exactly two positional arguments are required, and only index 1 is used, as the project
    // path; error() throws IllegalStateException, which is not caught here.
    val currentProjectPathOnHost = if (cl.args.size < 2) {
      error(decodeString(380004362, -379984153, seed.toInt()))
    }
    else if (cl.args.size > 2) {
      error(decodeString(380004363, -379988222, seed.toInt()))
    }
    else {
      cl.args[1]
    }

    val directAddress: DirectConnectionDetails
    try {
      // Any failure while opening the project is logged as an error and returned as result code 1
      // with the exception's message.
      directAddress = UnattendedHostManager.openProjectAndGetDirectAddress(currentProjectPathOnHost, localAddress, port)
    }
    catch (t: Throwable) {
      logger.error(t)
      return CompletableFuture.completedFuture(CliResult(1, t.message))
    }

    // The process id goes to stdout and to the log, and also names the status folders below.
    val currentProcessPid = ProcessHandle.current().pid()

    println(decodeString(380004366, 379995073, seed.toInt()) + currentProcessPid)
    logger.info(decodeString(380004367, 379997345, seed.toInt()) + currentProcessPid)
    logger.info(decodeString(380004364, 379989489, seed.toInt()) + directAddress.address.second)
    // the join token grants access to the session, so only its presence is logged
    logger.info(decodeString(380004365, -379997960, seed.toInt()) + "<hidden>")
    // A null link makes the method throw NullPointerException instead of returning a result.
    val directLinkUri = remoteDevDirectLink(directAddress.project)!!
    logger.info(decodeString(380004354, 380001570, seed.toInt()) + directLinkUri)

    // prepare idea ssh link
    val homePath = PathManager.getHomePath()
    logger.info(decodeString(380004352, 380006343, seed.toInt()) + homePath + "")
    logger.info(decodeString(380004353, -380006360, seed.toInt()) + currentProjectPathOnHost + "")
    // The same details feed both URLs, and toParams is called once for each.
    val sshLinkParams = SshLinkConnectionDetails(
      homePath, currentProjectPathOnHost, sshLinkHost.value, sshLinkPort, sshLinkUser.value)

    val sshLinkHttpUrl = RemoteDevProtocolUtil.createHttpUrl(sshLinkParams.toParams())
    logger.info(decodeString(380004358, -379995149, seed.toInt()) + sshLinkHttpUrl)

    val sshLinkGatewayUrl = RemoteDevProtocolUtil.createGatewayUrl(sshLinkParams.toParams())
    logger.info(decodeString(380004359, -379995777, seed.toInt()) + sshLinkGatewayUrl)

    RemoteDevLinks.O.h(directAddress.project).h(sshLinkHttpUrl, sshLinkGatewayUrl)

    // errorLog is passed along so the collected warnings appear with the links.
    prettyPrintLinks(directLinkUri, sshLinkHttpUrl, sshLinkGatewayUrl, errorLog)

    // Everything in this block is best effort: any throwable is logged as a warning and the
    // command still returns OK.
    try {
      val statusUtil = UnattendedStatusUtil.getStatus(arrayOf(directAddress.project))
      // The first project's last-opened time is set to now before the status is serialised;
      // require throws IllegalArgumentException on an empty list, which the outer catch handles.
      statusUtil.projects?.firstOrNull()?.dateLastOpened = System.currentTimeMillis()
      val projects = statusUtil.projects!!
      require(projects.isNotEmpty()) { decodeString(380004356, 379999768, seed.toInt()) }
      val path = Paths.get(resolveHiddenCall(decodeString(380004357, -379985080, seed.toInt()), -2348970572003195482L, seed))
      val pid = currentProcessPid.toString()
      // Both folder paths end with the process id, so each host process writes its own files.
      val gcUniquePostfixFolder = path.resolve(decodeString(380004410, -379980354, seed.toInt())).resolve(pid)
      val cciUniquePostfixFolder = path.resolve(decodeString(380004411, -379995472, seed.toInt())).resolve(pid)

      // An existing file is tolerated, whichever of the Kotlin or NIO exceptions reports it, and
      // the JSON is then written to it.
      for (statusDirectory in listOf(gcUniquePostfixFolder, cciUniquePostfixFolder)) {
        try {
          statusDirectory.createFile()
        }
        catch (ignored: FileAlreadyExistsException) {
          // ignore
        }
        catch (ignored: java.nio.file.FileAlreadyExistsException) {
          // ignore
        }
        statusDirectory.write(statusUtil.toJson())
      }
      // The callback is registered only while the project's lifetime is alive, and it receives
      // only the first of the two paths.
      directAddress.project.lifetime.onTerminationIfAlive(
        UnattendedHostNoLobbyStarterProcessExternalCommandLineAsyncClosure4(gcUniquePostfixFolder))
    }
    catch (t: Throwable) {
      logger.warn(decodeString(380004414, -379986345, seed.toInt()), t)
    }

    // OK is returned once the links are produced, even if writing the status failed.
    return CompletableFuture.completedFuture(CliResult.OK)
  }

  // links the call site through the bootstrap method of IndyBootstrap and invokes it
  private fun resolveHiddenCall(argument: Any, key: Long, seed: Long): String {
    // The lookup belongs to this class, and the bootstrap handle must take (Lookup, String,
    // MethodType) and return a CallSite.
    val bootstrap = MethodHandles.lookup().findStatic(
      IndyBootstrap::class.java, "",
      MethodType.methodType(CallSite::class.java, MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java))
    val callSite = bootstrap.invokeWithArguments(
      MethodHandles.lookup(), "",
      MethodType.methodType(String::class.java, Any::class.java, java.lang.Long.TYPE, java.lang.Long.TYPE)) as CallSite
    // The target is called with the argument and two longs; a result that is not a String throws
    // ClassCastException.
    return callSite.target.invokeWithArguments(argument, key, seed) as String
  }

  /**
   * An explicit option value wins and carries no error; otherwise the detected host is returned
   * with a warning message, which the caller adds to errorLog. If detection fails, an
   * IllegalStateException is logged as a warning, any other throwable as an error, and a fixed
   * decoded default is used.
   */
  private fun getSshLinkHost(cliResult: CommandLine): OptionWithError {
    val seed = 5863233064865L.toInt()
    var host = cliResult.getOptionValue(decodeString(-602719735, -602706379, seed))
    var hostError: String? = null
    if (host != null) {
      return OptionWithError(host)
    }

    try {
      host = getSshHostAddress()
      val message = decodeString(-602719736, -602716479, seed) + host + decodeString(-602719737, -602707242, seed)
      hostError = message
      logger.warn(message)
    }
    catch (e: IllegalStateException) {
      logger.warn(decodeString(-602719738, 602724775, seed) + e.message)
    }
    catch (t: Throwable) {
      logger.error(decodeString(-602719739, 602715750, seed), t)
    }

    if (host == null) host = decodeString(-602719740, -602715313, seed)
    return OptionWithError(host, hostError)
  }

  /**
   * Same pattern as getSshLinkHost: an explicit user wins, a detected user comes with a warning,
   * and a fixed decoded default covers failed detection.
   */
  private fun getSshLinkUser(cliResult: CommandLine): OptionWithError {
    val seed = 122235240554429L.toInt()
    var user = cliResult.getOptionValue(decodeString(-471324129, 471333431, seed))
    var userError: String? = null
    if (user != null) {
      return OptionWithError(user)
    }

    try {
      user = getUserName()
      val message = decodeString(-471324130, 471318375, seed) + user + decodeString(-471324131, -471325405, seed)
      userError = message
      logger.warn(message)
    }
    catch (e: IllegalStateException) {
      logger.warn(decodeString(-471324132, 471315318, seed) + e.message)
    }
    catch (t: Throwable) {
      logger.error(decodeString(-471324157, -471305397, seed), t)
    }

    if (user == null) user = decodeString(-471324158, -471333399, seed)
    return OptionWithError(user, userError)
  }
}
