/*
 * Checks that LanguageManager, once given an activity, serves strings for a loaded language, falls
 * back to English for an unknown code, and returns the key itself when no string exists.
 */
package com.dh.ulibrary.common.utils

import android.app.Activity
import com.dh.ulibrary.UsdkInfoManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LanguageManagerTest {

    @Test
    fun updateLoadsLanguageFileElseEnglish() {
        UsdkInfoManager.getInstance().activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = LanguageManager.instance

        manager.update("zh")
        assertEquals("你好", manager.getString("hello"))

        // No file exists for fr, so the English strings apply.
        manager.update("fr")
        assertEquals("Hello", manager.getString("hello"))
        assertEquals("missing", manager.getString("missing"))
    }
}
