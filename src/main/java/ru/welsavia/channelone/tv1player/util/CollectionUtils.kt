/*
 * Turns a primary URL and optional backups into ordered thread-safe queues or plain lists,
 * dropping null and empty entries along the way.
 */
package ru.welsavia.channelone.tv1player.util

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.jvm.JvmStatic

object CollectionUtils {

    @JvmStatic
    fun createValidQueue(main: String?, backups: List<String>?): Queue<String> {
        val queue = ConcurrentLinkedQueue<String>()

        if (!main.isNullOrEmpty()) {
            queue.add(main)
        }

        // Backups are shuffled on every call, so the main URL stays first while the backup order
        // varies between calls.
        backups?.shuffled()?.forEach { backup ->
            if (StringUtils.isNotNullOrEmpty(backup)) {
                queue.add(backup)
            }
        }

        return queue
    }

    @JvmStatic
    fun createNullableValidQueue(vastList: List<String>?): Queue<String>? {
        // A null input returns null rather than an empty queue, letting callers tell an absent
        // list from one with no usable URLs.
        val queue = vastList ?: return null

        return ConcurrentLinkedQueue<String>().apply {
            for (url in queue) {
                if (StringUtils.isNotNullOrEmpty(url)) {
                    add(url)
                }
            }
        }
    }

    @JvmStatic
    fun createValidQueue(vastList: List<String>?): Queue<String> =
            ConcurrentLinkedQueue<String>().apply {
                // Keeps the input order; a null list yields an empty queue.
                vastList?.forEach { url ->
                    if (StringUtils.isNotNullOrEmpty(url)) {
                        add(url)
                    }
                }
            }

    @JvmStatic
    fun createValidList(main: String?, backups: List<String>?): List<String> =
            mutableListOf<String>().apply {
                if (!main.isNullOrEmpty()) {
                    add(main)
                }

                backups?.shuffled()?.forEach { backup ->
                    if (!backup.isNullOrEmpty()) {
                        add(backup)
                    }
                }
            }
}
