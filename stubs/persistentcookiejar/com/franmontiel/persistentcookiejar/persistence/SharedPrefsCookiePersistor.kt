// Stand-in for PersistentCookieJar's persistor: see PersistentCookieJar.kt. Every instance shares one
// preferences file, whatever Context it is given.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context

import okhttp3.Cookie
import okhttp3.HttpUrl

class SharedPrefsCookiePersistor(context: Context) {

    private val preferences = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    fun loadAll(): List<Cookie> = preferences.all.mapNotNull { (key, value) ->
        Cookie.parse(HttpUrl.get(key.substringBefore('|')), value as String)
    }

    fun saveAll(cookies: Collection<Cookie>) {
        val editor = preferences.edit()
        cookies.forEach { editor.putString(key(it), it.toString()) }
        editor.apply()
    }

    fun removeAll(cookies: Collection<Cookie>) {
        val editor = preferences.edit()
        cookies.forEach { editor.remove(key(it)) }
        editor.apply()
    }

    /**
     * The scheme is always https here; the library writes http for cookies that are not secure.
     */
    private fun key(cookie: Cookie) = "https://" + cookie.domain() + cookie.path() + "|" + cookie.name()
}
