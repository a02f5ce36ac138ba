// Stand-in for the host IDE's service container: one instance per class, made on first use.
package com.intellij.openapi.components

@PublishedApi
internal val services = HashMap<Class<*>, Any>()

inline fun <reified T : Any> service(): T = services.getOrPut(T::class.java) { T::class.java.getDeclaredConstructor().newInstance() } as T
