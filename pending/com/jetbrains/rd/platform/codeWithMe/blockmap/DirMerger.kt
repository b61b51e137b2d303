/*
 * Rebuilds a directory tree under outputPath from a remote description combined with local
 * directory contents. merge first starts three downloads in parallel: a size record, a compressed
 * directory block map and a compressed chunk list. While they run, it builds block maps for the
 * local directories, validates every target path, and records for each file the chunks that
 * findRemoteChunks returns. It then runs three phases in strict order, each joined before the next
 * starts and each timed and printed: create every file, fetch the listed chunks over the network,
 * and copy chunks from local files. The net pool is shared by the initial downloads and the
 * network phase.
 */
package com.jetbrains.rd.platform.codeWithMe.blockmap

import com.jetbrains.rd.platform.codeWithMe.blockmap.misc.decompress
import java.nio.charset.StandardCharsets
import java.nio.file.Paths
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.ForkJoinTask
import kotlinx.serialization.decodeFromByteArray
import kotlinx.serialization.protobuf.ProtoBuf

class DirMerger(
    private val localDirs: Map<String, DirBlockMap>,
    private val desiredVersion: DesiredVersion,
    private val outputPath: String,
    private val NET_PARALLELISM: Int = 3,
    private val WRITE_PARALLELISM: Int = 5
) {
    fun merge() {
        // Truncating the Long to Int gives the key passed to every decodeString call in merge; the
        // ids and seeds beside it only decode correctly with this key.
        val stringKey = 45023626905758L.toInt()
        val overallStart = System.currentTimeMillis()

        val netPool = ForkJoinPool(NET_PARALLELISM)
        val releaseGetter = ReleaseGetter(desiredVersion)
        // The downloads are submitted before createLocalBlockMaps runs, so network transfer
        // overlaps local scanning; each result is collected later with get().
        val bytesFileTask = DownloadFile(decodeString(-515262994, 515274937, stringKey), releaseGetter)
        netPool.submit(bytesFileTask)
        val dirBlockMapDownloadFile = DownloadFile(decodeString(-515262993, 515271897, stringKey), releaseGetter)
        netPool.submit(dirBlockMapDownloadFile)
        val chunksInfoDownloadFile = DownloadFile(decodeString(-515262996, 515253332, stringKey), releaseGetter)
        netPool.submit(chunksInfoDownloadFile)
        val localChunks = createLocalBlockMaps(localDirs)

        // Blocks until the size record arrives; the first pair describes the block map and the
        // second the chunk list, each as (uncompressed length, downloaded length).
        val lengths = getSizes(bytesFileTask)
        val (dirBlockMapLen, dirBlockMapSerializedLen) = lengths.first
        val (chunksInfoLen, chunksInfoSerializedLen) = lengths.second

        val dirBlockMapSerialized = dirBlockMapDownloadFile.get()
        // The downloaded length is checked before decompressing, and the output buffer is sized to
        // the declared uncompressed length.
        if (dirBlockMapSerialized.size != dirBlockMapSerializedLen) throw RuntimeException(decodeString(-515262995, -515253844, stringKey))
        val serializedDBM = ByteArray(dirBlockMapLen)
        dirBlockMapSerialized.decompress(serializedDBM)
        val dirBlockMap = ProtoBuf.decodeFromByteArray<DirBlockMap>(serializedDBM)

        // Every entry is checked before any file is created, so one bad name aborts the merge with
        // nothing written. normalize resolves "..": with outputPath "/out", the name "a/../../etc"
        // becomes "/etc", which does not start with "/out" and throws. A name that resolves to
        // "/out" itself is rejected too.
        val basePath = Paths.get(outputPath).toAbsolutePath().normalize()
        for (fileInfo in dirBlockMap.fileInfos) {
            val target = Paths.get(outputPath, fileInfo.name).toAbsolutePath().normalize()
            if (target == basePath || !target.startsWith(basePath)) {
                throw RuntimeException("File path is outside of the output directory: " + fileInfo.name)
            }
        }

        val neededFiles = mutableMapOf<FileInfo, List<Chunk>>()
        // Missing files and their parent directories are created here, so later tasks can open
        // them. The map keeps the fileInfos order.
        dirBlockMap.fileInfos.associateWithTo(neededFiles) {
            val file = Paths.get(outputPath, it.name).toFile()
            if (!file.exists()) {
                file.parentFile?.mkdirs()
                file.createNewFile()
            }
            findRemoteChunks(dirBlockMap, it, localChunks)
        }

        val serializedChunksInfo = chunksInfoDownloadFile.get()
        if (serializedChunksInfo.size != chunksInfoSerializedLen) throw RuntimeException(decodeString(-515263000, 515244370, stringKey))
        val deflated = ByteArray(chunksInfoLen)
        serializedChunksInfo.decompress(deflated)
        val serializedChunksList = ProtoBuf.decodeFromByteArray<List<Chunk>>(deflated)
        // Indexes chunks by hash for NetFileTask; if two chunks share a hash, the later one wins.
        val chunksInfo = mutableMapOf<String, Chunk>()
        for (c in serializedChunksList) chunksInfo[c.hash] = c

        var end = System.currentTimeMillis()
        var elapsedTime: Float = (end - overallStart) / 1000.0f
        // This timing runs from overallStart, so it covers the downloads, local scanning and path
        // checks.
        println(decodeString(-515263002, -515266454, stringKey) + elapsedTime)

        var start = System.currentTimeMillis()
        // With the default of 5, file creation uses 10 threads, twice the pool used for local
        // copying.
        val writerPool = ForkJoinPool(WRITE_PARALLELISM * 2)
        val doAfterTasks = mutableListOf<ForkJoinTask<Unit?>>()
        for (fileInfo in dirBlockMap.fileInfos) {
            doAfterTasks.add(writerPool.submit(CreateFileTask(fileInfo, outputPath)))
        }
        for (anyTask in doAfterTasks) anyTask.join()
        end = System.currentTimeMillis()
        elapsedTime = (end - start) / 1000.0f
        println(decodeString(-515263001, 515248014, stringKey) + elapsedTime)

        start = System.currentTimeMillis()

        // Files whose chunk list is empty get no network task.
        val filesWithUnknown = mutableMapOf<FileInfo, List<Chunk>>()
        for ((k, v) in neededFiles) {
            if (v.isNotEmpty()) filesWithUnknown[k] = v
        }

        val tasks = mutableListOf<ForkJoinTask<Unit?>>()
        for ((fileInfo, neededChunks) in filesWithUnknown) {
            // Network writes reuse netPool, so at most NET_PARALLELISM chunk fetches run at once
            // (3 by default).
            tasks.add(netPool.submit(NetFileTask(fileInfo, neededChunks, chunksInfo, releaseGetter, outputPath)))
        }
        for (anyTask in tasks) {
            anyTask.join()
        }

        end = System.currentTimeMillis()
        elapsedTime = (end - start) / 1000.0f
        println(decodeString(-515263004, -515256725, stringKey) + elapsedTime)

        start = System.currentTimeMillis()

        // Local copying starts only after every network task has joined, and it covers every file,
        // not only those in filesWithUnknown.
        val writeFromLocalChunksPool = ForkJoinPool(WRITE_PARALLELISM)
        tasks.clear()
        for (fileInfo in dirBlockMap.fileInfos) {
            tasks.add(writeFromLocalChunksPool.submit(
                CopyChunksFromFileTask(localDirs, dirBlockMap, localChunks, fileInfo, outputPath)))
        }
        for (anyTask in tasks) {
            anyTask.join()
        }
        end = System.currentTimeMillis()
        elapsedTime = (end - start) / 1000.0f
        println(decodeString(-515263003, 515263576, stringKey) + elapsedTime)
    }

    /**
     * Reads the size record and checks it: exactly five fields, where the fifth must equal the
     * Base64 digest of the first four joined without separators. For fields "10", "4", "7" and
     * "3", the digest input is "10473". Non-numeric fields throw from toInt after the digest check
     * passes.
     */
    private fun getSizes(bytesFileTask: DownloadFile): Pair<Pair<Int, Int>, Pair<Int, Int>> {
        val stringKey = 14450308917181L.toInt()
        val info = bytesFileTask.get().toString(StandardCharsets.UTF_8).split(*charArrayOf())
        if (info.size != 5) throw RuntimeException(decodeString(2038946499, -2038936172, stringKey))

        val hashStr = "${info[0]}${info[1]}${info[2]}${info[3]}"
        val hash = Base64.getEncoder().encodeToString(
            MessageDigest.getInstance(decodeString(2038946498, 2038938313, stringKey)).digest(hashStr.toByteArray()))
        if (hash != info[4]) throw RuntimeException(decodeString(2038946524, -2038945551, stringKey))

        return Pair(Pair(info[0].toInt(), info[1].toInt()), Pair(info[2].toInt(), info[3].toInt()))
    }

    companion object {
        private val encodedStrings: Array<String?>
        private val decodedStrings: Array<String?>

        // Key offsets for the second decoding stage, chosen by the first character of an encoded string
        private val KEY_OFFSETS = intArrayOf(
            95, 128, 79, 207, 68, 39, 224, 194, 186, 232,
            61, 177, 64, 69, 117, 219, 32, 70, 172, 187,
            97, 157, 16, 108, 246, 158, 211, 155, 183, 52,
            241, 110, 240, 226, 243, 102, 193, 49, 22, 178,
            113, 175, 133, 131, 237, 180, 151, 121, 96, 198,
            57, 222, 136, 60, 76, 28, 91, 20, 5, 234,
            160, 206, 156, 247, 21, 88, 47, 26, 89, 8,
            107, 135, 115, 30, 27, 204, 7, 118, 51, 67,
            112, 205, 111, 33, 55, 65, 14, 3, 189, 235,
            146, 245, 84, 233, 56, 53, 36, 216, 253, 138,
            169, 242, 13, 238, 221, 19, 17, 137, 31, 188,
            220, 202, 231, 161, 46, 239, 77, 11, 123, 167,
            223, 86, 166, 244, 248, 66, 99, 217, 164, 81,
            38, 212, 190, 200, 154, 29, 73, 119, 2, 101,
            4, 150, 6, 71, 124, 152, 87, 43, 176, 106,
            197, 229, 10, 100, 199, 182, 201, 83, 63, 23,
            210, 105, 195, 173, 251, 134, 170, 59, 35, 9,
            141, 125, 103, 230, 215, 192, 130, 0, 92, 75,
            250, 147, 140, 143, 255, 249, 163, 218, 144, 50,
            42, 122, 15, 254, 58, 12, 41, 185, 159, 104,
            62, 214, 82, 72, 179, 181, 1, 132, 40, 196,
            34, 208, 78, 145, 37, 98, 203, 174, 80, 153,
            165, 139, 148, 225, 45, 25, 252, 114, 149, 213,
            171, 184, 18, 168, 191, 94, 236, 120, 74, 116,
            93, 228, 126, 127, 48, 129, 44, 142, 85, 109,
            54, 90, 24, 209, 227, 162
        )

        /**
         * Fills encodedStrings from two blocks of parts. Each part after the first has its length
         * stored in the character just before it. Each character is xored with the block key
         * combined with one of seven masks picked by its position modulo 7.
         */
        init {
            // First decoding stage: two length-prefixed blocks, each character xored with a rotating mask
            val strings = arrayOfNulls<String>(21)
            var count = 0
            var source = ""
            var sourceLength = source.length
            var partLength = 11
            var index = -1
            var blockKey = 93
            var secondBlock = false
            while (true) {
                index++
                val chars = source.substring(index, index + partLength).toCharArray()
                for (j in chars.indices) {
                    val mask = when (j % 7) {
                        0 -> 47
                        1 -> 100
                        2 -> 44
                        3 -> 22
                        4 -> 80
                        5 -> 93
                        else -> 4
                    }
                    chars[j] = (chars[j].code xor (blockKey xor mask)).toChar()
                }
                strings[count++] = String(chars).intern()
                index += partLength
                if (index < sourceLength) {
                    partLength = source[index].code
                    continue
                }
                // After the first block ends, the same loop restarts on the second block, with
                // blockKey 88 and a first part length of 14; the second block's end stops the
                // loop.
                if (secondBlock) break
                source = ""
                sourceLength = source.length
                partLength = 14
                index = -1
                blockKey = 88
                secondBlock = true
            }
            encodedStrings = strings
            // Has the same size as strings, so any slot decodeString computes must be below 21.
            decodedStrings = arrayOfNulls(21)
        }

        /**
         * Decodes a slot only on first use and caches the result for later calls. The slot comes
         * from id, key and a fixed constant, kept to 16 bits. The low and middle bytes of seed xor
         * key, each reduced by an offset taken from the first encoded character, give the starting
         * keys for even and odd positions.
         */
        private fun decodeString(id: Int, seed: Int, key: Int): String {
            val slot = (id xor key xor 0x7d70) and 0xffff
            if (decodedStrings[slot] == null) {
                val chars = encodedStrings[slot]!!.toCharArray()
                val offset = KEY_OFFSETS[chars[0].code and 0xff]
                val mixed = seed xor key
                var evenKey = (mixed and 0xff) - offset
                // Wraps into 0..255: a low byte of 16 with offset 95 gives -79, so the key becomes
                // 177.
                if (evenKey < 0) evenKey += 256
                var oddKey = ((mixed and 0xffff) ushr 8) - offset
                if (oddKey < 0) oddKey += 256
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // Rotates the key right by 3 within 8 bits, then mixes in the decoded
                        // character: 177 rotates to 54 before the xor. Each output character
                        // therefore depends on all earlier characters at the same parity.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }
    }
}
