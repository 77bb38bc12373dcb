/*
 * Detects foldable hardware through vendor-specific probes and keeps the latest Jetpack
 * WindowManager FoldingFeature for posture checks. isFoldable tries the vivo, MIUI, OPPO and
 * Samsung probes in that order and returns on the first true. Each probe turns its failures into
 * false, so other devices simply fall through. foldingFeature is shared companion state that stays
 * null until updateFoldingFeature is called, and isFlat reads it.
 */
package com.midelor.util

import android.os.Build
import android.os.SystemProperties
import android.text.TextUtils
import androidx.window.layout.FoldingFeature
import java.lang.reflect.Method
import java.util.Locale

class FoldingFeatureHelper {
    companion object {

        private val foldType: String = "fold"
        private var foldingFeature: FoldingFeature? = null

        fun getFoldType() = foldType

        fun updateFoldingFeature(feature: FoldingFeature?) {
            foldingFeature = feature
        }


        /**
         * OPPO 折叠屏判断
         */
        private fun isOplusFoldable(): Boolean {
            // The probe uses reflection on a vendor class. On devices without that class,
            // Class.forName throws and the result is false. Only a Boolean true from hasFeature
            // counts.
            try {
                val className = "com.oplus.content.OplusFeatureConfigManager"
                val clazz = Class.forName(className)
                val getInstance = clazz.getMethod("getInstance")
                val obj = getInstance.invoke(clazz)
                val hasFeature = clazz.getDeclaredMethod(
                    "hasFeature",
                    String::class.java
                )
                val feature = "oplus.hardware.type.fold"
                val res = hasFeature.invoke(obj, feature)

                getFoldType()
                if (res is Boolean) {
                    return res
                }
            } catch (_: Throwable) {
            }
            return false
        }

        /**
         * Samsung 折叠屏判断
         */
        private fun isSamsungFoldable(): Boolean {
            try {
                val model = Build.MODEL.lowercase(Locale.getDefault())
                val brand = Build.BRAND

                // The brand must match exactly, since TextUtils.equals is case-sensitive, while
                // the model is lowercased before the substring checks.
                if (TextUtils.equals(brand, "samsung")
                    && (model.contains("f956")
                            || model.contains("f946")
                            || model.contains("f936")
                            || model.contains("f926")
                            || model.contains("f916")
                            )
                ) {
                    getFoldType()
                    return true
                }
            } catch (_: Throwable) {
            }
            return false
        }

        /**
         * vivo 折叠屏判断
         */
        private fun isVivoFoldable(): Boolean {
            try {
                val className = "android.util.FtDeviceInfo"
                val clazz = Class.forName(className)
                val getDeviceType = clazz.getMethod("getDeviceType")
                // Only a result equal to the string foldable counts; null or any other value gives
                // false.
                val result = getDeviceType.invoke(clazz)
                getFoldType()
                return "foldable" == result
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }

        /**
         * MIUI
         */
        fun isMiuiFoldable(): Boolean {
            try {
                val getInt: Method = SystemProperties::class.java
                    .getMethod(
                        "getInt", String::class.java,
                        Int::class.javaPrimitiveType
                    )
                getInt.setAccessible(true)
                // SystemProperties is reached by reflection. An unset property yields the default
                // 0, and only the value 2 counts as foldable.
                val value = getInt.invoke(
                    SystemProperties::class.java,
                    "persist.sys.muiltdisplay_type",
                    0
                )
                val type = value as Int

                getFoldType()
                return type == 2
            } catch (e: Throwable) {
                // The rethrow inside runCatching only routes e to printStackTrace, and the method
                // then returns false.
                runCatching {
                    throw e
                }
                    .onFailure {
                        it.printStackTrace()
                    }
            }
            return false
        }

        fun isFoldable(): Boolean {
            getFoldType()

            if (isVivoFoldable()) {
                return true
            }
            if (isMiuiFoldable()) {
                return true
            }

            if (isOplusFoldable()) {
                return true
            }

            if (isSamsungFoldable()) {
                return true
            }

            return false
        }

        /**
         * Returns false while no feature has been set, and for any state other than FLAT, such as
         * HALF_OPENED.
         */
        fun isFlat() = foldingFeature?.let {
            it.state == FoldingFeature.State.FLAT
        } ?: false
    }
}
