// Stand-in for PersistentCookieJar's cookie cache: see PersistentCookieJar.kt. A cookie replaces the
// one of the same name, domain and path.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

class SetCookieCache : Iterable<Cookie> {

    private val cookies = LinkedHashMap<List<String>, Cookie>()

    fun addAll(newCookies: Collection<Cookie>) = newCookies.forEach { cookies[key(it)] = it }

    fun removeAll(oldCookies: Collection<Cookie>) = oldCookies.forEach { cookies.remove(key(it)) }

    override fun iterator() = cookies.values.iterator()

    /**
     * The library also tells cookies apart by their secure and host-only flags.
     */
    private fun key(cookie: Cookie) = listOf(cookie.name(), cookie.domain(), cookie.path())
}
