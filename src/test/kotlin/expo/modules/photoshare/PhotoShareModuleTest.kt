/*
 * Checks that share starts a chooser wrapping an ACTION_SEND of image/jpeg. That intent must carry
 * the text, a FileProvider content Uri and a read grant, and the Uri must open to the photo's
 * bytes. With an activity the chooser starts from it; without one it starts from the Application
 * in a new task. The second share reuses the copy made by the first, so both halves stay in one
 * test.
 */
package expo.modules.photoshare

import android.app.Activity
import android.content.Intent
import android.net.Uri
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.exception.Exceptions
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhotoShareModuleTest {
  private val app = RuntimeEnvironment.getApplication()

  /**
   * Each share builds a fresh module around the given AppContext. It passes the file Uri string,
   * the text and the chooser title.
   */
  private fun share(appContext: AppContext, file: File) =
    PhotoShareModule().apply { this.appContext = appContext }.definition()
      .call("share", Uri.fromFile(file).toString(), "Look", "Share via")

  private fun sent(chooser: Intent): Intent {
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    // Unwraps the chooser's EXTRA_INTENT, and fails first if the outer intent is not a chooser.
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
  }

  // One test: FileProvider keeps its roots per authority for the process, and each test has other folders.
  @Test
  fun sharesACopyThatTheReceiverCanReadThenTheCopyAsItIs() {
    val bytes = byteArrayOf(-1, -40, -1, 1)
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    share(AppContext(app, activity), File(app.filesDir, "photo.jpg").apply { writeBytes(bytes) })

    val send = sent(shadowOf(activity).nextStartedActivity)
    assertEquals(listOf(Intent.ACTION_SEND, "image/jpeg", "Look"), listOf(send.action, send.type, send.getStringExtra(Intent.EXTRA_TEXT)))
    // Without this grant the receiving app could not open the content Uri.
    assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
    // The Uri points into the photo_share root, and the bytes read back show that it resolves to a
    // copy holding the original bytes.
    assertEquals("content://expo.modules.photoshare/photo_share/photo.jpg", uri.toString())
    assertArrayEquals(bytes, app.contentResolver.openInputStream(uri)!!.use { it.readBytes() })

    // Without an activity, the copy already in cache/photo-share is shared as it is, in a new task.
    val copy = File(app.cacheDir, "photo-share/photo.jpg")
    // Shares the file that the Uri already names, this time with no activity.
    share(AppContext(app), copy)
    val chooser = shadowOf(app).nextStartedActivity
    // Starting an activity from a non-activity Context needs FLAG_ACTIVITY_NEW_TASK.
    assertTrue(chooser.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    assertEquals(uri, sent(chooser).getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
    // The same Uri and a folder that still holds only photo.jpg show that no further copy was
    // made.
    assertEquals(listOf("photo.jpg"), copy.parentFile!!.list()!!.toList())
    assertArrayEquals(bytes, copy.readBytes())
  }

  @Test
  fun withoutReactContextTheContextIsLost() {
    // x.jpg does not exist, yet the failure must be ReactContextLost, caused by the missing
    // context.
    assertThrows(Exceptions.ReactContextLost::class.java) { share(AppContext(null), File("x.jpg")) }
  }
}
