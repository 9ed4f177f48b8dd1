/*
 * Exposes a synchronous JS function "share" that sends one image through the Android share sheet.
 * It turns the given URI or path into a file, copies that file into the app's cache/photo-share
 * folder unless it is already there, and turns it into a content URI through the FileProvider
 * registered as packageName + ".photoshare". It then starts a chooser that grants read access to
 * that URI.
 */
package expo.modules.photoshare

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.File

class PhotoShareModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("PhotoShare")

    Function("share") { uri: String, text: String, dialogTitle: String ->
      val ctx = appContext.reactContext
        ?: throw Exceptions.ReactContextLost()

      // mkdirs() returns false when the folder already exists, and that result is ignored.
      val cacheDir = File(ctx.cacheDir, "photo-share").apply { mkdirs() }

      // FileProvider.getUriForFile требует файл в сконфигурированных paths —
      // копируем файл в наш cache/photo-share, если он лежит в другом месте
      val src = File(Uri.parse(uri).path ?: uri)
      // Canonical paths are compared so that ".." segments or symlinks still match. For example,
      // cache/photo-share/a.jpg is shared as is and not copied.
      val destFile = if (src.parentFile?.canonicalPath == cacheDir.canonicalPath) {
        src
      } else {
        // The copy keeps the source file name and overwrites, so a later file with the same name
        // replaces an earlier one.
        File(cacheDir, src.name).also { dest ->
          src.copyTo(dest, overwrite = true)
        }
      }

      val streamUri: Uri = FileProvider.getUriForFile(
        ctx,
        "${ctx.packageName}.photoshare",
        destFile
      )

      val intent = Intent(Intent.ACTION_SEND).apply {
        type = "image/jpeg"
        putExtra(Intent.EXTRA_STREAM, streamUri)
        putExtra(Intent.EXTRA_TEXT, text)
        // ClipData — чтобы FLAG_GRANT_READ_URI_PERMISSION распространялся на URI
        clipData = ClipData.newRawUri(null, streamUri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
      }

      // Chooser дополнительно предоставляет permission при передаче выбранному приложению
      val chooser = Intent.createChooser(intent, dialogTitle).apply {
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
      }

      val activity = appContext.currentActivity
      if (activity != null) {
        activity.startActivity(chooser)
      } else {
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        ctx.startActivity(chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
      }
    }
  }
}
