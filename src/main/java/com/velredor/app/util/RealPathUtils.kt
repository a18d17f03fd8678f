package com.velredor.app.util

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import java.net.URISyntaxException

class RealPathUtils {

    companion object {

        @SuppressLint("NewApi")
        @Throws(URISyntaxException::class)
        fun getPath(
            context: Context, uri: Uri
        ): String? {
            var absoluteUri = uri
            var selection: String? = null
            var selectionArgs: Array<String>? = null
            // DocumentProvider
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(
                    context.applicationContext,
                    absoluteUri
                )
            ) {
                // ExternalStorageProvider
                if (isExternalStorageDocument(absoluteUri)) {
                    val docId = DocumentsContract.getDocumentId(absoluteUri)
                    val split = docId.split(":".toRegex()).toTypedArray()
                    // Takes the part after the first colon of an id like "primary:DCIM/a.jpg" as
                    // the relative path, so "DCIM/a.jpg" is appended to the external storage root.
                    // An id with no colon throws here. Only the primary volume lies under that
                    // root; an id of another volume, such as a removable card, goes to the query below.
                    if ("primary".equals(split[0], ignoreCase = true)) return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                    // DownloadsProvider
                } else if (isDownloadsDocument(absoluteUri)) {
                    val id = DocumentsContract.getDocumentId(absoluteUri)
                    // The download id must parse as a long. A non-numeric id, such as the "raw:"
                    // or "msf:" ids of newer Android versions, gives a null path.
                    absoluteUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        id!!.toLongOrNull() ?: return null
                    )
                    // MediaProvider
                } else if (isMediaDocument(absoluteUri)) {
                    val docId = DocumentsContract.getDocumentId(absoluteUri)
                    val split = docId.split(":".toRegex()).toTypedArray()
                    // The id has the form "type:rowId", for example "image:42", which queries row
                    // 42 of the images table.
                    val type = split[0]
                    if ("image" == type) {
                        absoluteUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    } else if ("video" == type) {
                        absoluteUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    } else if ("audio" == type) {
                        absoluteUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }
                    // The _ID filter is applied whatever the type. For a type other than image,
                    // video or audio the original document uri is queried with this filter.
                    selection = MediaStore.Images.Media._ID + "=?"
                    selectionArgs = arrayOf(
                        split[1]
                    )
                }
            }


            // Returns null when the query throws, when the cursor has no rows, or when the scheme
            // is neither content nor file.
            if ("content".equals(absoluteUri.scheme, ignoreCase = true)) {
                val projection = arrayOf(
                    MediaStore.Images.Media.DATA
                )
                var cursor: Cursor? = null
                try {
                    cursor = context.contentResolver
                        .query(absoluteUri, projection, selection, selectionArgs, null)
                    // A null cursor throws here, and the catch turns that into a null result.
                    val column_index = cursor!!
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    // The cursor is closed on every path by the finally below.
                    if (cursor.moveToFirst()) {
                        return cursor.getString(column_index)
                    }
                } catch (e: Exception) {

                } finally {
                    cursor?.close()
                }
            } else if ("file".equals(absoluteUri.scheme, ignoreCase = true)) {
                return absoluteUri.path
            }

            return null
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is ExternalStorageProvider.
         */
        fun isExternalStorageDocument(uri: Uri): Boolean {
            return ("com.android.externalstorage.documents" == uri.authority)
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is DownloadsProvider.
         */
        fun isDownloadsDocument(uri: Uri): Boolean {
            return ("com.android.providers.downloads.documents" == uri.authority)
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is MediaProvider.
         */
        fun isMediaDocument(uri: Uri): Boolean {
            return ("com.android.providers.media.documents" == uri.authority)
        }
    }
}
