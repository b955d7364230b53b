/*
 * Robolectric tests drive SplashActivity end to end. Each test starts with splash(), which writes
 * links.json pointing at device.server.url() and launches the activity. The test then checks the
 * latest toast, Preferences and the activity that device.top reports. Later launches in the same
 * test reuse that Device, so what one launch stores, whether Preferences keys or files, is seen by
 * the next.
 */
package ru.welrovan.activity

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import ru.welrovan.App
import ru.welrovan.Device
import ru.welrovan.config.Config
import ru.welrovan.links
import ru.welrovan.utils.Preferences
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @get:Rule
    val site = TemporaryFolder()
    private lateinit var device: Device

    @After
    fun stop() = device.stop()

    private fun splash(version: Int? = 66, grant: Boolean = true): SplashActivity {
        device = Device(site.root, grant = grant)
        File(site.root, "links.json").writeText(links(device.server.url(), version))
        return device.launch(SplashActivity::class.java)
    }

    @Test
    fun permissionsGateTheStart() {
        val splash = splash(grant = false)
        assertTrue(splash.isFinishing)
        assertEquals("Приложению необходимо иметь все разрешения, которое оно запрашивает!!!", ShadowToast.getTextOfLatestToast())
        assertFalse(Preferences.getBoolean(splash, "FIRST_START"))

        // The grant is changed before the second launch, so the same Device now gets past the
        // permission gate to StartActivity.
        device.grant = true
        device.launch(SplashActivity::class.java)
        assertTrue(device.run { device.top is StartActivity })
    }

    @Test
    fun onlyTheFirstStartAsksForTheToken() {
        val splash = splash()
        device.run { device.top is StartActivity }
        assertTrue(Preferences.getBoolean(splash, "FIRST_START"))
        assertTrue(Preferences.getString(splash, "USER_FCM_REG_KEY").isNotEmpty())

        // Blanking the key and relaunching checks that a second start leaves it empty instead of
        // storing a new token.
        Preferences.putString(splash, "USER_FCM_REG_KEY", "")
        device.launch(SplashActivity::class.java)
        device.run { device.top is StartActivity }
        assertEquals("", Preferences.getString(splash, "USER_FCM_REG_KEY"))
    }

    @Test
    fun serverLinksFillTheAppFields() {
        val splash = splash()
        device.run { device.top is StartActivity }
        val app = App.getInstance()
        val base = device.server.url()
        assertEquals("100%", splash.findViewById<android.widget.TextView>(com.action.mobile.R.id.textViewPercent).text.toString())
        assertEquals(66, app.targetClientVersion)
        for ((key, value) in listOf(
            "url_help" to app.URL_HELP, "url_servers" to app.URL_SERVERS, "url_news" to app.URL_NEWS,
            "url_game_files_json" to app.URL_FILES_DATA, "url_client" to app.URL_CLIENT, "URL_GAME_GRAPH" to app.URL_GAME_GRAPH,
            "url_forum" to app.URL_FORUM, "url_donate" to app.URL_DONATE, "url_vk" to app.URL_VK, "url_tiktok" to app.URL_TIKTOK,
            "url_telegram" to app.URL_TELEGRAM, "url_discord" to app.URL_DISCORD, "url_site" to app.URL_SITE,
            "url_support" to app.URL_TECH_SUPPORT
        )) assertEquals(base + key, value)
        // The two archive URLs are checked only by their file-name suffix.
        assertTrue(app.URL_GAME_FILES5.endsWith("game5.zip") && app.URL_GAME_NON_GRAPH.endsWith("non_graph.zip"))
    }

    @Test
    fun serverErrorsShowAToastAndOpenNoPage() {
        splash()
        // With links.json removed, the next launch must toast a message starting "Не получается".
        // Once device.stop() has run, the message starts "Ошибка подключения" instead and
        // SplashActivity stays on top.
        File(site.root, "links.json").delete()
        device.launch(SplashActivity::class.java)
        assertTrue(device.run { ShadowToast.getTextOfLatestToast()?.startsWith("Не получается") == true })

        device.stop()
        device.launch(SplashActivity::class.java)
        assertTrue(device.run { ShadowToast.getTextOfLatestToast()?.startsWith("Ошибка подключения") == true })
        assertTrue(device.top is SplashActivity)
    }

    @Test
    fun routesByInstallStateWhenVersionIsAbsent() {
        splash(version = null)
        assertTrue(device.run { device.top is StartActivity })
        // With no version, the route depends on the game settings file: absent gives
        // StartActivity, present with a [client] section gives HomeActivity. mkdirs runs first
        // because writeText does not create parent folders.
        File(Config.GAME_SETTINGS).apply { parentFile!!.mkdirs() }.writeText("[client]\nname=\n")
        device.launch(SplashActivity::class.java)
        assertTrue(device.run { device.top is HomeActivity })
        assertEquals(66, App.getInstance().targetClientVersion)
    }
}
