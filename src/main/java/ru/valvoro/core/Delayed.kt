package ru.valvoro.core

/**
 * A list whose elements are made only when first read, each once: map gives another such list,
 * so a chain of maps over it runs element by element as a reader reaches them.
 */
class DelayedList<T>(override val size: Int, produce: (Int) -> T) : AbstractList<T>() {
    private val cells = List(size) { index -> lazy { produce(index) } }

    override fun get(index: Int): T = cells[index].value

    fun <R> map(transform: (T) -> R): DelayedList<R> = DelayedList(size) { transform(get(it)) }
}

val <T> List<T>.delayed: DelayedList<T>
    get() = DelayedList(size) { this[it] }

@JvmName("delayedList")
fun <T> List<T>.getDelayed(): DelayedList<T> = delayed
