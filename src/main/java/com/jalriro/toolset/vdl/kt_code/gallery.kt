/*
 * Queries the device's external video store for videos whose file path matches a folder pattern,
 * newest first, and turns each row into a Model_Video. Each call to fn_video replaces al_video
 * with a new list and returns it.
 */
package com.jalriro.toolset.vdl.kt_code

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.jalriro.toolset.vdl.adapters.Adapter_VideoFolder
import com.jalriro.toolset.vdl.models.Model_Video

class gallery {
    var recyclerView1: RecyclerView? = null
    var recyclerViewLayoutManager: RecyclerView.LayoutManager? = null
    var al_video: ArrayList<Model_Video> = java.util.ArrayList()
    var obj_adapter: Adapter_VideoFolder? = null

    fun fn_video(cn: Context, activity: FragmentActivity, f: Boolean):ArrayList<Model_Video> {
        // A new list is made on every call, so a list returned earlier is not changed by later
        // calls.
        al_video = java.util.ArrayList()
        val uri: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

        // Only videos whose path contains the downloader's folder name
        val selection = MediaStore.Video.Media.DATA + " like?"

        // The % signs on both sides make LIKE match the folder name anywhere in the path.
        val selectionArgs = arrayOf("%SmartSocialDownloader%")

        val projection = arrayOf(
            MediaStore.Video.VideoColumns._ID,
            MediaStore.Video.VideoColumns.BUCKET_ID,
            MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.Images.Media.DISPLAY_NAME
        )

        // The !! throws if the resolver returns null instead of a cursor. DATE_TAKEN DESC puts the
        // newest video first.
        val c: Cursor =
            cn.contentResolver.query(uri, projection, selection, selectionArgs, MediaStore.Video.Media.DATE_TAKEN + " DESC")!!

        // use closes the cursor when the loop ends, even if a column lookup or read throws.
        c.use {
            val column_index_data = c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
            val column_index_folder_name = c.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)
            val column_id = c.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
            // This is the same DATA column as the path, so each video's thumbnail value is its own
            // file path.
            val column_thu = c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
            val column_duration = c.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
            val column_name = c.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)
            var position = 0

            while (c.moveToNext()) {
                val model_video = Model_Video()
                model_video.setBoolean_selected(false)
                model_video.setStr_path(c.getString(column_index_data))

                Log.e("Column", c.getString(column_index_data))

                Log.e("Folder", c.getString(column_index_folder_name))

                Log.e("column_id", c.getString(column_id))
                Log.e("thum", c.getString(column_thu))
                Log.e("duration", c.getString(column_duration))
                Log.e("name", c.getString(column_name))

                model_video.setStr_thumb(c.getString(column_thu))
                // MediaStore reports duration in milliseconds, and it is read here as an Int.
                model_video.setDuration(c.getInt(column_duration))

                model_video.setName(c.getString(column_name))
                // The id is the row's place in the sorted result, not the MediaStore _ID. For
                // example, the three newest matches get 0, 1 and 2.
                model_video.setId(position)
                position++
                al_video.add(model_video)
            }
        }
        return al_video
    }
}
