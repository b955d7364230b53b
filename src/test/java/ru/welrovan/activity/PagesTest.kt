/*
 * Runs the start and home screens through the install and download pages on a device whose server
 * serves a temporary folder. Each test then checks files, settings, notifications and the page
 * reached. A fresh device per test wipes GAME_PATH and the download folder. installedGame writes
 * settings.ini, the file isGameInstalled looks for, so the game counts as installed. home types a
 * nickname and clicks one button on a newly launched HomeActivity.
 */
package ru.welrovan.activity

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.action.mobile.GTASA
import com.action.mobile.R
import org.ini4j.Wini
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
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
import ru.welrovan.zip
import java.io.File

/** The START and HOME pages, through InstallActivity to their results. */
@RunWith(RobolectricTestRunner::class)
class PagesTest {
    @get:Rule
    val site = TemporaryFolder()
    private lateinit var device: Device

    @Before
    fun start() {
        device = Device(site.root)
    }

    @After
    fun stop() = device.stop()

    private fun home(nickname: String, button: Int): HomeActivity {
        val home = device.launch(HomeActivity::class.java)
        home.findViewById<EditText>(R.id.editTextNickname).setText(nickname)
        home.findViewById<Button>(button).performClick()
        return home
    }

    private fun installedGame() = File(Config.GAME_SETTINGS).apply { parentFile!!.mkdirs() }.writeText("[client]\nname = old\n")

    @Test
    fun startInstallsTheGame() {
        val app = App.getInstance()
        // game1.zip carries settings.ini with an empty name, and game2 to game5 each carry one
        // data file. This lets the test check that all five archives were unpacked and the
        // nickname written in.
        zip(File(site.root, "game1.zip"), "SAMP/settings.ini" to "[client]\nname = \n")
        for (i in 2..5) zip(File(site.root, "game$i.zip"), "data/part$i.img" to "part $i")
        app.URL_GAME_FILES1 = device.server.url() + "game1.zip"
        app.URL_GAME_FILES2 = device.server.url() + "game2.zip"
        app.URL_GAME_FILES3 = device.server.url() + "game3.zip"
        app.URL_GAME_FILES4 = device.server.url() + "game4.zip"
        app.URL_GAME_FILES5 = device.server.url() + "game5.zip"
        val start = device.launch(StartActivity::class.java)
        start.findViewById<Button>(R.id.buttonInstall).performClick()
        // An empty field must stop at the toast without starting any page.
        assertEquals("Введите никнейм!", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).peekNextStartedActivity())

        start.findViewById<EditText>(R.id.editTextNickname).setText("Player")
        start.findViewById<Button>(R.id.buttonInstall).performClick()
        // Sixty seconds, longer than run's default, to cover five downloads and unpacks.
        assertTrue(device.run(60000) { device.top is HomeActivity })
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals("Игра установлена!", notifications.single().extras.getString(Notification.EXTRA_TEXT))
        for (i in 2..5) assertTrue(File(Config.GAME_PATH, "data/part$i.img").exists())
        assertEquals("Player", Wini(File(Config.GAME_SETTINGS)).get("client", "name"))
        // Downloaded archives are expected to be deleted after unpacking.
        assertTrue(File(Config.PATH_DOWNLOADS).list()!!.isEmpty())

        // A broken first archive makes a reinstall with type 3 end in the error toast.
        File(site.root, "game1.zip").writeText("not an archive")
        device.launch(InstallActivity::class.java, Intent(app, InstallActivity::class.java).putExtra("type", 3))
        assertTrue(device.run { ShadowToast.getTextOfLatestToast() == "Установка завершена с ошибкой." })
    }

    @Test
    fun graphicsButtonsDownloadTheirArchives() {
        zip(File(site.root, "graph.zip"), "texdb/hd.txd" to "hd")
        App.getInstance().URL_GAME_GRAPH = device.server.url() + "graph.zip"
        home("Player", R.id.buttonStandardGraphics)
        // nextStartedActivity takes this intent off the queue, so run never launches the
        // standard-graphics download; only its type extra is checked.
        assertEquals(9, shadowOf(device.app).nextStartedActivity.getIntExtra("type", 0))
        home("Player", R.id.buttonGraphics)
        assertTrue(device.run { device.top is HomeActivity && File(Config.GAME_PATH, "texdb/hd.txd").exists() })
    }

    @Test
    fun playChecksTheFilesAndStartsTheGame() {
        installedGame()
        File(Config.GAME_PATH, "data").mkdirs()
        File(Config.GAME_PATH, "data/gta3.img").writeText("img")
        // The hash is in upper-case hex, which checkMD5 accepts because it ignores case. The test
        // expects this listing to pass the file check and GTASA to open, with the nickname written
        // into settings.ini.
        File(site.root, "files.json").writeText("""[{"path":"data/gta3.img","md5":"B798ABE6E1B1318EE36B0DCB3FB9E4D3"}]""")
        App.getInstance().URL_FILES_DATA = device.server.url() + "files.json"
        home("Player", R.id.buttonPlay)
        assertTrue(device.run { device.top is GTASA })
        assertEquals("Player", Wini(File(Config.GAME_SETTINGS)).get("client", "name"))
    }

    @Test
    fun playStopsOnAnEmptyNicknameAChangedFileOrNoServer() {
        installedGame()
        home("", R.id.buttonPlay)
        assertEquals("Введите никнейм!", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(device.app).peekNextStartedActivity())

        // Here the test expects the listed hash not to match settings.ini, so play leads to a page
        // with type 3, the full install.
        File(site.root, "files.json").writeText("""[{"path":"SAMP/settings.ini","md5":"b798abe6e1b1318ee36b0dcb3fb9e4d3"}]""")
        App.getInstance().URL_FILES_DATA = device.server.url() + "files.json"
        home("Player", R.id.buttonPlay)
        assertTrue(device.run { device.top?.intent?.getIntExtra("type", 0) == 3 })

        // With the server stopped, fetching files.json fails and the connection-error toast is
        // expected.
        device.stop()
        home("Player", R.id.buttonPlay)
        assertTrue(device.run { ShadowToast.getTextOfLatestToast() == "Ошибка подключения к серверу. Сервер недоступен." })
    }
}
