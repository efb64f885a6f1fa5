/*
 * Exposes one eagerly created shared instance; its activity stays unset until assigned, and
 * reading it earlier throws UninitializedPropertyAccessException.
 */
package com.dh.ulibrary

import android.app.Activity

/**
 * Holds what the app hands the library; the app sets activity before LanguageManager.update.
 */
class UsdkInfoManager private constructor() {

    lateinit var activity: Activity

    companion object {
        private val instance = UsdkInfoManager()

        @JvmStatic
        fun getInstance(): UsdkInfoManager = instance
    }
}
