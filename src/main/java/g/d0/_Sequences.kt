/*
 * Extension functions on c_2 that adapt it to Iterable, wrap it with filter or map, copy its
 * elements into collections, and pair adjacent elements.
 */
package g.d0

import g.u.m

public fun <T> c_2<T>.asIterable(): Iterable<T> {
  return object : Iterable<T> {
    override fun iterator(): Iterator<T> = this@asIterable.iterator()
  }
}

public fun <T> c_2<T>.filter(predicate: (T) -> Boolean): c_2<T> = b_2(this, true, predicate)

public fun <T, R> c_2<T>.map(transform: (T) -> R): c_2<R> {
  return l_2(this, transform)
}

public fun <T, C: MutableCollection<in T>> c_2<T>.toCollection(destination: C): C {
  for (element in this) destination.add(element)
  return destination
}

public fun <T> c_2<T>.toList(): List<T> {
  return m.h(toMutableList())
}

/**
 * Elements are added in iteration order into a new ArrayList.
 */
public fun <T> c_2<T>.toMutableList(): List<T> {
  return toCollection(ArrayList())
}


public fun <T> c_2<T>.zipWithNext(): c_2<kotlin.Pair<T, T>> {
  return zipWithNext { a, b -> g.p.a(a, b) }
}

/**
 * With elements 1, 2, 3, this passes transform(1, 2) and then transform(2, 3) to b. Inputs with
 * zero or one element yield nothing.
 */
public fun <T, R> c_2<T>.zipWithNext(transform: (T, T) -> R): c_2<R> {
  return g_2.b {
    val iterator = iterator()
    // An empty source returns here, before next() is ever called.
    if (!iterator.hasNext()) return@b
    var previous = iterator.next()
    while (iterator.hasNext()) {
      val current = iterator.next()
      b(transform(previous, current))
      previous = current
    }
  }
}
