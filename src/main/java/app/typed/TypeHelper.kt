/*
 * Looks up a value on a Source by the reified type alone.
 */
package app.typed

/**
 * Inlining makes T reified, so its Java class can be passed to get.
 */
private inline fun <reified T : Any> Source.resolve() : T
        = get(T::class.java)
