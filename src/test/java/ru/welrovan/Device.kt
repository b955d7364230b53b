package ru.welrovan

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import ru.welrovan.config.Config
import ru.welrovan.network.ApiService
import server.LauncherServer
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The phone's part under Robolectric, for the start and the tests: it answers permission requests,
 * has free storage, starts the activities and services that the app asks for, runs the main
 * looper and prints what each screen shows. The launcher server's stand-in serves [site].
 */
class Device(site: File, port: Int = 0, var grant: Boolean = true, freeMegabytes: Int = 4096) {
    val app = RuntimeEnvironment.getApplication()!!
    val server = LauncherServer(site, port)
    /** Intents for other apps: the browser, the package installer. */
    val others = mutableListOf<Intent>()
    private val pages = mutableListOf<ActivityController<out Activity>>()
    private var toasts = 0

    init {
        ShadowEnvironment.setExternalStorageDirectory(storage)
        Config.SERVER_URL = server.url()
        ApiService.instance = null
        File(Config.GAME_PATH).deleteRecursively()
        File(Config.PATH_DOWNLOADS).deleteRecursively()
        ShadowStatFs.registerStats("/", freeMegabytes * 256, freeMegabytes * 256, freeMegabytes * 256)
    }

    companion object {
        /** One external storage for the whole run, as Config's paths are fixed when it loads. */
        private val storage = Files.createTempDirectory("storage")
    }

    val top: Activity? get() = pages.lastOrNull { !it.get().isFinishing }?.get()

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T {
        val page = Robolectric.buildActivity(cls, intent).setup()
        pages += page
        println("[screen] " + cls.simpleName + texts(page.get().window.decorView))
        shadowOf(page.get()).lastRequestedPermission?.let {
            if (grant) shadowOf(app).grantPermissions(*it.requestedPermissions)
            val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            page.get().onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(it.requestedPermissions.size) { result })
        }
        return page.get()
    }

    /** Runs the phone until [done] or for [millis] at most; tells whether [done] came. */
    @Suppress("UNCHECKED_CAST")
    fun run(millis: Long = 20000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            shadowOf(app).nextStartedService?.let {
                Robolectric.buildService(Class.forName(it.component!!.className) as Class<Service>, it).create().startCommand(0, 0)
            }
            shadowOf(app).nextStartedActivity?.let {
                if (it.component?.packageName == app.packageName) launch(Class.forName(it.component!!.className) as Class<Activity>, it)
                else if (it.action != PackageManager.ACTION_REQUEST_PERMISSIONS) others += it
            }
            if (ShadowToast.shownToastCount() > toasts) println("[toast] " + ShadowToast.getTextOfLatestToast())
            toasts = ShadowToast.shownToastCount()
            if (done()) return true
            pages.removeAll { page -> page.get().isFinishing.also { if (it) page.pause().stop().destroy() } }
            Thread.sleep(5)
        }
        return false
    }

    fun stop() = server.stop()

    private fun texts(view: View): String = when {
        view.visibility != View.VISIBLE -> ""
        view is TextView -> " | " + view.text.also {
            view.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) = println("[screen] " + view.context.javaClass.simpleName + " | " + s)
            })
        }
        view is ViewGroup -> (0 until view.childCount).joinToString("") { texts(view.getChildAt(it)) }
        else -> ""
    }
}

/** The links JSON that the server serves: each URL key names its own path on [base]. */
fun links(base: String, version: Int?) = listOf(
    "url_servers", "url_site", "url_vk", "url_telegram", "url_discord", "url_tiktok", "url_client", "url_news",
    "url_help", "url_forum", "url_donate", "url_support", "url_game_files_json", "URL_GAME_GRAPH"
).joinToString(",", "{", if (version == null) "}" else ""","version":$version}""") { "\"$it\":\"$base$it\"" }

/** Writes a zip archive of the given names and contents. */
fun zip(file: File, vararg entries: Pair<String, String>) = ZipOutputStream(file.outputStream()).use { out ->
    for ((name, text) in entries) {
        out.putNextEntry(ZipEntry(name))
        out.write(text.toByteArray())
    }
}
