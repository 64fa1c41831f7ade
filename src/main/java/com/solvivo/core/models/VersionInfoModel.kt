/*
 * Groups a version name, numeric version code and package name into one value.
 */
package com.solvivo.core.models

data class VersionInfoModel(
    val versionName: String,
    val versionCode: Long,
    val packageName: String
) {
    /**
     * Produces the same text as the generated data class toString.
     */
    override fun toString(): String {
        return "VersionInfoModel(" +
                "versionName=$versionName, " +
                "versionCode=$versionCode, " +
                "packageName=$packageName)"
    }
}
