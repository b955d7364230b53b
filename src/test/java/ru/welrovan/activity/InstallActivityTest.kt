/*
 * Drives InstallActivity on a Robolectric device whose server serves a temporary folder, filled by
 * each test before or while the page runs. install builds the device with the chosen free space,
 * points URL_GAME_GRAPH at graph.zip and launches the page with a type extra. The first test
 * starts from SplashActivity instead. The After method stops the device's server, so every test
 * must create a device.
 */
package ru.welrovan.activity

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.action.mobile.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.welrovan.App
import ru.welrovan.Device
import ru.welrovan.config.Config
import ru.welrovan.links
import ru.welrovan.zip
import java.io.File

@RunWith(RobolectricTestRunner::class)
class InstallActivityTest {
    @get:Rule
    val site = TemporaryFolder()
    private lateinit var device: Device

    @After
    fun stop() = device.stop()

    private fun install(type: Int, freeMegabytes: Int = 4096): InstallActivity {
        device = Device(site.root, freeMegabytes = freeMegabytes)
        // Set after the device exists, since only then is the server's URL known.
        App.getInstance().URL_GAME_GRAPH = device.server.url() + "graph.zip"
        return device.launch(InstallActivity::class.java, Intent(device.app, InstallActivity::class.java).putExtra("type", type))
    }

    @Test
    fun newerVersionDownloadsAndInstallsTheClient() {
        device = Device(site.root)
        // links.json carries version 67, which the test expects to make the splash page choose a
        // client download. url_client serves 8 shl 20 zero bytes, which formatFileSize shows as
        // 8.0 МБ.
        File(site.root, "links.json").writeText(links(device.server.url(), 67))
        File(site.root, "url_client").writeBytes(ByteArray(8 shl 20))
        device.launch(SplashActivity::class.java)
        val notifications = device.app.getSystemService(NotificationManager::class.java)
        var notified = false
        // Notifications are polled on every step rather than once at the end, so one shown during
        // the download counts even if it is gone later.
        assertTrue(device.run {
            notified = notified || shadowOf(notifications).allNotifications.isNotEmpty()
            device.others.isNotEmpty()
        })
        val page = device.top as InstallActivity
        assertEquals(2, page.intent.getIntExtra("type", 0))
        assertTrue(page.findViewById<TextView>(R.id.textViewProgress).text.matches(Regex(".+ из 8.0 МБ")))
        assertTrue(notified)
        val intent = device.others.single()
        // The APK goes to the package installer through a content URI of the app's provider, not a
        // file path, and the whole 8 MB must be on disk.
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, intent.action)
        assertEquals("content", intent.data!!.scheme)
        assertEquals("com.action.mobile.provider", intent.data!!.authority)
        assertTrue(File(Config.PATH_DOWNLOADS, "client.apk").length() == 8L shl 20)
    }

    @Test
    fun lowStorageGoesHome() {
        // A 2 MB archive against 1 MB of free storage: the test expects the low-storage toast and
        // a return to HomeActivity.
        File(site.root, "graph.zip").writeBytes(ByteArray(2 shl 20))
        install(5, freeMegabytes = 1)
        assertTrue(device.run { device.top is HomeActivity })
        assertEquals("У вас мало памяти. Установка невозможна.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun failedDownloadRestarts() {
        // graph.zip does not exist yet, so the download fails and the page retries; the number in
        // parentheses marks the second attempt. The archive is written only then, and a following
        // attempt unpacks it into GAME_PATH.
        install(5)
        assertTrue(device.run { ShadowToast.getTextOfLatestToast()?.endsWith("Перезапускаем скачивание... (2)") == true })
        zip(File(site.root, "graph.zip"), "texture.txd" to "hd")
        assertTrue(device.run { device.top is HomeActivity })
        assertTrue(File(Config.GAME_PATH, "texture.txd").exists())

        // For type 9, a missing archive is expected to end in the install-failed toast.
        App.getInstance().URL_GAME_NON_GRAPH = device.server.url() + "missing.zip"
        device.launch(InstallActivity::class.java, Intent(device.app, InstallActivity::class.java).putExtra("type", 9))
        assertTrue(device.run { ShadowToast.getTextOfLatestToast() == "Установка завершена с ошибкой." })
    }

    @Test
    fun warnTextOpensTechSupport() {
        // With URL_TECH_SUPPORT unset, a click on the warning opens nothing. Once it is set, the
        // click sends an ACTION_VIEW intent for that address to another app.
        val page = install(0)
        page.findViewById<TextView>(R.id.warnText).performClick()
        device.run(1000) { false }
        assertTrue(device.others.isEmpty())

        App.getInstance().URL_TECH_SUPPORT = "https://support.example/"
        page.findViewById<TextView>(R.id.warnText).performClick()
        assertTrue(device.run { device.others.isNotEmpty() })
        assertEquals(Intent.ACTION_VIEW, device.others[0].action)
        assertEquals(Uri.parse("https://support.example/"), device.others[0].data)
    }

    @Test
    fun destroyCancelsNotifications() {
        val page = install(0)
        val notifications = page.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A notification made through DownloadManager must be gone once the page finishes, because
        // run then destroys finishing pages.
        ru.welrovan.utils.DownloadManager(page).createNotification("Идет скачивание...")
        assertEquals(1, shadowOf(notifications).size())
        page.finish()
        device.run(200) { false }
        assertEquals(0, shadowOf(notifications).size())
    }
}
