/*
 * Record returned to JavaScript. By default it means not cancelled and no URI.
 */
package jp.co.sellafen.expo.downloads

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

data class DownloadResponse(
    @Field val cancelled: Boolean = false,
    @Field val uri: String? = null
) : Record
