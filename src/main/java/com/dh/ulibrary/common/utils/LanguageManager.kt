/*
 * Loads a flat JSON string table from the app's assets and answers key lookups from it. update
 * opens the asset file for the requested language and falls back to the English file if that open
 * fails. It then replaces the whole map under lock. getString reads under the same lock and
 * returns the key itself when no translation exists. One shared instance is exposed through the
 * companion.
 */
package com.dh.ulibrary.common.utils

import com.dh.ulibrary.UsdkInfoManager
import com.dh.ulibrary.internal.log.LogUtils
import org.json.JSONObject
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap

class LanguageManager {

    companion object {

        const val DEFAULT_LANGUAGE = "en"

        /**
         * Format pattern: update("fr") opens dhu_language/fr.json.
         */
        const val LANGUAGE_CONFIG_NAME = "dhu_language/%s.json"

        val instance = Holder.hold
    }

    private val languages = ConcurrentHashMap<String, String>()

    private val lock = Any()

    object Holder {
        val hold = LanguageManager()
    }

    fun getString(key: String): String {
        synchronized(lock) {
            val value = languages[key]
            if (value != null) {
                return value
            }
            return key
        }
    }


    fun update(language: String) {
        val context = UsdkInfoManager.getInstance().activity.applicationContext
        var fileIn: InputStream? = null
        var languageFound = false
        try {
            fileIn = context.assets.open(String.format(LANGUAGE_CONFIG_NAME, language))
            languageFound = true
        } catch (e: Exception) {
            fileIn = null
            LogUtils.e("init language error", e)
        }

        if (!languageFound) {
            try {
                fileIn = context.assets.open(String.format(LANGUAGE_CONFIG_NAME, DEFAULT_LANGUAGE))
            } catch (e: Exception) {
                LogUtils.e("init language error", e)
            }
        }

        // If neither file could be opened, fileIn is null and the current table stays as it is.
        fileIn?.use {
            try {
                val json = it.bufferedReader().readText()
                // Parsing happens before clear, so a malformed file leaves the previous table in
                // place.
                val jsonObj = JSONObject(json)
                synchronized(lock) {
                    this.languages.clear()
                    jsonObj.keys().forEach {
                        val value = jsonObj.optString(it)
                        this.languages[it] = value
                    }
                }
            } catch (e: Exception) {
                LogUtils.e("Serialization language json error,the language is $language or en", e)
            }
        }

    }
}
