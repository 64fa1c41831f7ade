/*
 * Browser mode identifiers, exposed to Java through the SettingsDTOKt class name.
 */
@file:JvmName("SettingsDTOKt")

package com.solvivo.core.models

const val BROWSER_MODE_CCT = "cct"
const val BROWSER_MODE_TWA = "twa"
const val BROWSER_MODE_WEBVIEW = "webview"
const val BROWSER_MODE_EXTERNAL = "external"
