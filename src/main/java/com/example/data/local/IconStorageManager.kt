package com.example.data.local

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.net.Uri

import java.io.File
import java.io.FileOutputStream
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object IconStorageManager {
    private const val ICON_DIRECTORY = "site_icons"
    private const val TARGET_ICON_SIZE = 256

    /**
     * Saves the image behind an external Uri as a PNG file inside the app's
     * local storage. Crops to a square from the center and scales it to
     * TARGET_ICON_SIZE. Returns the absolute path, or null on failure.
     */
    suspend fun saveIconFromUri(context: Context, uri: Uri): String? = withContext(Dispatchers.IO) {
        try {
            val iconDir = File(context.filesDir, ICON_DIRECTORY)
            if (!iconDir.exists()) {
                iconDir.mkdirs()
            }

            // Step 1: Decode options to determine bounds
            val opt = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // Only the bounds are read here and no pixels are allocated. The stream is used up, so
            // the Uri is opened again for the real decode.
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                BitmapFactory.decodeStream(inputStream, null, opt)
            }

            // Calculate scale down factor
            var scale = 1
            // Halve until one more halving would drop either side below TARGET_ICON_SIZE, so the
            // decoded image stays at least 256 px per side when the source is. For example,
            // 2000x1500 goes through scale 1, 2 and 4, then stops because 250 < 256, giving a
            // decode of about 500x375. If bounds decoding failed, outWidth is -1 and scale stays
            // 1.
            while ((opt.outWidth / 2) / scale >= TARGET_ICON_SIZE && (opt.outHeight / 2) / scale >= TARGET_ICON_SIZE) {
                scale *= 2
            }

            // Step 2: Decode actual sampled bitmap
            val optFull = BitmapFactory.Options().apply {
                inSampleSize = scale
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            
            // A Uri that cannot be opened or decoded makes the whole call return null.
            val scaledBmp = context.contentResolver.openInputStream(uri)?.use { inputStream ->
                BitmapFactory.decodeStream(inputStream, null, optFull)
            } ?: return@withContext null

            // Step 3: Crop to a centered square
            val croppedBmp = cropCenterSquare(scaledBmp)

            // Step 4: Scale to exact uniform size
            val scaledFinalBmp = Bitmap.createScaledBitmap(croppedBmp, TARGET_ICON_SIZE, TARGET_ICON_SIZE, true)

            // Step 5: Write to local PNG file
            val fileName = "icon_${UUID.randomUUID()}.png"
            // A random name per call means a new file every time, and a replaced icon stays on
            // disk until deleteIconFile removes it.
            val targetFile = File(iconDir, fileName)

            // PNG is lossless, so the quality value 95 has no effect.
            FileOutputStream(targetFile).use { outputStream ->
                scaledFinalBmp.compress(Bitmap.CompressFormat.PNG, 95, outputStream)
            }

            // Cleanup intermediate bitmaps
            if (scaledBmp != croppedBmp) croppedBmp.recycle()
            // createBitmap and createScaledBitmap can return their input unchanged, so only
            // instances distinct from scaledBmp are recycled here, and scaledBmp goes last.
            if (scaledBmp != scaledFinalBmp) scaledFinalBmp.recycle()
            scaledBmp.recycle()

            return@withContext targetFile.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Generates a fallback icon image containing the initial character
     * of the provided name with a custom background color. Saves it as a PNG.
     */
    suspend fun generateFallbackLetterIcon(context: Context, name: String, backgroundColorInt: Int): String = withContext(Dispatchers.IO) {
        try {
            val iconDir = File(context.filesDir, ICON_DIRECTORY)
            if (!iconDir.exists()) {
                iconDir.mkdirs()
            }

            // Configured 256px canvas
            val bmp = Bitmap.createBitmap(TARGET_ICON_SIZE, TARGET_ICON_SIZE, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bmp)

            // Draw background
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = backgroundColorInt
            paint.style = Paint.Style.FILL

            // Rounded square background
            val rect = RectF(0f, 0f, TARGET_ICON_SIZE.toFloat(), TARGET_ICON_SIZE.toFloat())
            // 52 px corners on a 256 px square. Pixels outside the rounded rectangle stay
            // transparent because a new ARGB_8888 bitmap starts cleared.
            canvas.drawRoundRect(rect, 52f, 52f, paint)

            // Extract name initial in uppercase
            val char = name.trim()
                .take(1)
                .uppercase()
                .let { if (it.isEmpty()) "W" else it }

            // Draw centered characters
            val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.WHITE
                textSize = 120f
                textAlign = Paint.Align.CENTER
                typeface = Typeface.DEFAULT_BOLD
            }

            // Center the baseline correctly
            val bounds = Rect()
            // char is the first character of the trimmed name in uppercase, or "W" when the name
            // is blank.
            textPaint.getTextBounds(char, 0, char.length, bounds)
            val xPos = TARGET_ICON_SIZE / 2f
            // Centers the glyph's ink bounds, not the font's ascent and descent. For example, with
            // top -87 and bottom 0, yPos = 128 + 43.5 - 0 = 171.5, so the glyph spans 84.5..171.5
            // around 128.
            val yPos = (TARGET_ICON_SIZE / 2f) + (bounds.height() / 2f) - bounds.bottom

            canvas.drawText(char, xPos, yPos, textPaint)

            // Write PNG
            val fileName = "icon_fallback_${UUID.randomUUID()}.png"
            val targetFile = File(iconDir, fileName)
            FileOutputStream(targetFile).use { outputStream ->
                bmp.compress(Bitmap.CompressFormat.PNG, 95, outputStream)
            }
            bmp.recycle()

            return@withContext targetFile.absolutePath
        } catch (e: Exception) {
            // Failure returns an empty string, not null, and deleteIconFile treats that as nothing
            // to delete.
            e.printStackTrace()
            ""
        }
    }

    /**
     * Deletes an existing icon file given its absolute path location.
     */
    fun deleteIconFile(path: String?) {
        if (path.isNullOrEmpty()) return
        try {
            val file = File(path)
            if (file.exists()) {
                // The delete result is not checked, so a file that cannot be removed stays without
                // notice.
                file.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ─── Internal Helpers ────────────────────────────────────────────────────────

    private fun cropCenterSquare(srcBmp: Bitmap): Bitmap {
        val width = srcBmp.width
        val height = srcBmp.height

        if (width >= height) {
            // Landscape -> crop left and right
            val xOffset = (width / 2) - (height / 2)
            // Integer halving: 500x375 gives xOffset 250 - 187 = 63, keeping columns 63..437.
            return Bitmap.createBitmap(srcBmp, xOffset, 0, height, height)
        } else {
            // Portrait -> crop top and bottom
            val yOffset = (height / 2) - (width / 2)
            return Bitmap.createBitmap(srcBmp, 0, yOffset, width, width)
        }
    }
}
