package ids

import java.util.concurrent.atomic.AtomicInteger

/**
 * Hands out ids that are unique for the life of the process, such as notification ids.
 */
object IdGenerator {
    private val lastId = AtomicInteger(0)

    /**
     * Concurrent callers get distinct ids; the first is 1.
     */
    fun next(): Int = lastId.incrementAndGet()
}
