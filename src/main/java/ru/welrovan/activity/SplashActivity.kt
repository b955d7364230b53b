/*
 * Drives the launcher's startup screen: it checks the permissions listed in
 * Config.main_permissions, fetches and stores the Firebase messaging token on first start, then
 * downloads a Links record from the server and copies its URLs into the App singleton before
 * choosing the next page. Control runs from onCreate to init (directly, or after the permission
 * grant callback), then to loadData, whose asynchronous callback calls startLauncher. The
 * percentage text is the only progress shown and steps through 10, 50, 75 and 100 as those stages
 * are reached. Server errors show a toast and leave the activity where it is.
 */
package ru.welrovan.activity

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.action.mobile.databinding.ActivitySplashBinding
import com.google.firebase.messaging.FirebaseMessaging
import es.dmoral.toasty.Toasty
import pub.devrel.easypermissions.EasyPermissions
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ru.welrovan.App
import ru.welrovan.config.Config
import ru.welrovan.network.ApiService
import ru.welrovan.network.Links
import ru.welrovan.utils.PagesManager
import ru.welrovan.utils.Preferences
import ru.welrovan.utils.Utils

class SplashActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {

    private lateinit var binding: ActivitySplashBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.textViewPercent.text = "10%"

        // When any permission is missing, init waits for the result callback; the request code 300
        // here must match the checks in onPermissionsGranted and onPermissionsDenied.
        if (!EasyPermissions.hasPermissions(this, *Config.main_permissions)) {
            EasyPermissions.requestPermissions(
                this,
                "приложению требуется разрешение на доступ к файлам и микрофону",
                300,
                *Config.main_permissions
            )
        } else {
            init()
        }
    }

    private fun init() {
        // The FIRST_START flag is set right after the token request starts, so the token is
        // requested only on the first launch; both branches call loadData, which does not wait for
        // the token.
        if (!Preferences.getBoolean(this, "FIRST_START")) {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    // A failed token task leaves USER_FCM_REG_KEY unwritten.
                    return@addOnCompleteListener
                }
                Preferences.putString(App.getInstance(), "USER_FCM_REG_KEY", task.result)
            }

            Preferences.putBoolean(this, "FIRST_START", true)
            loadData()
        } else {
            loadData()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the raw result to EasyPermissions, which reports back to this activity through
        // onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (requestCode == 300) {
            init()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (requestCode == 300) {
            Toasty.error(
                this,
                "Приложению необходимо иметь все разрешения, которое оно запрашивает!!!"
            ).show()
            // On denial the splash screen closes without loading any data.
            finish()
        }
    }

    private fun loadData() {
        binding.textViewPercent.text = "50%"
        ApiService.getInstance().apiService.getLinks()
            .enqueue(object : Callback<Links> {
                override fun onResponse(call: Call<Links>, response: Response<Links>) {
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            binding.textViewPercent.text = "75%"
                            // Later screens read these URLs from App, so they must be filled
                            // before startLauncher runs; the game archive and non-graph URLs are
                            // fixed strings rather than server values.
                            App.getInstance().targetClientVersion = response.body()!!.getTargetClientVersion()
                            App.getInstance().URL_HELP = response.body()!!.getUrlHelp()
                            App.getInstance().URL_SERVERS = response.body()!!.getUrlServers()
                            App.getInstance().URL_NEWS = response.body()!!.getUrlNews()
                            App.getInstance().URL_FILES_DATA = response.body()!!.getUrlFilesData()
                            App.getInstance().URL_CLIENT = response.body()!!.getUrlClient()
                            App.getInstance().URL_GAME_FILES1 = "https://cdn.launcher.example/_/3f97182341bd154bbedb912cebe227b3/mobile/launcher/game1.zip"
                            App.getInstance().URL_GAME_FILES2 = "https://cdn.launcher.example/_/3f97182341bd154bbedb912cebe227b3/mobile/launcher/game2.zip"
                            App.getInstance().URL_GAME_FILES3 = "https://cdn.launcher.example/_/3f97182341bd154bbedb912cebe227b3/mobile/launcher/game3.zip"
                            App.getInstance().URL_GAME_FILES4 = "https://cdn.launcher.example/_/3f97182341bd154bbedb912cebe227b3/mobile/launcher/game4.zip"
                            App.getInstance().URL_GAME_FILES5 = "https://cdn.launcher.example/_/3f97182341bd154bbedb912cebe227b3/mobile/launcher/game5.zip"
                            App.getInstance().URL_GAME_GRAPH = response.body()!!.getUrlGraph()
                            App.getInstance().URL_GAME_NON_GRAPH = "https://cdn.launcher.example/_/3f97182341bd154bbedb912cebe227b3/mobile/launcher/non_graph.zip"
                            App.getInstance().URL_FORUM = response.body()!!.getUrlForum()
                            App.getInstance().URL_DONATE = response.body()!!.getUrlDonate()
                            App.getInstance().URL_VK = response.body()!!.getUrlVKontakte()
                            App.getInstance().URL_TIKTOK = response.body()!!.getUrlTikTok()
                            App.getInstance().URL_TELEGRAM = response.body()!!.getUrlTelegram()
                            App.getInstance().URL_DISCORD = response.body()!!.getUrlDiscord()
                            App.getInstance().URL_SITE = response.body()!!.URL_SITE
                            App.getInstance().URL_TECH_SUPPORT = response.body()!!.URL_TECH_SUPPORT

                            // Activity.runOnUiThread runs startLauncher at once when already on
                            // the main thread and posts it otherwise, so the view update and page
                            // change happen on the UI thread.
                            runOnUiThread { startLauncher() }
                        }
                    } else Toasty.error(
                        this@SplashActivity,
                        "Не получается установить соединение с сервером. Попробуйте позднее.",
                        Toast.LENGTH_LONG
                    ).show()
                }

                // Network or parsing failures land here; as in the unsuccessful-response branch,
                // no page is opened.
                override fun onFailure(call: Call<Links>, th: Throwable) {
                    Toasty.error(
                        this@SplashActivity,
                        "Ошибка подключения к серверу. Сервер недоступен."
                    ).show()
                }
            })
    }

    private fun startLauncher() {
        binding.textViewPercent.text = "100%"
        // A version above 66 takes priority over the install check: 67 opens UPDATE with type 2,
        // while 66 falls through to START when the game is not installed and to HOME when it is.
        if (App.getInstance().targetClientVersion > 66) {
            val args = Bundle()
            args.putInt("type", 2)
            PagesManager.getInstance().startPage(this, PagesManager.Pages.UPDATE, args, true)
        } else if (!Utils.isGameInstalled()) {
            PagesManager.getInstance().setPage(this, PagesManager.Pages.START, true)
        } else {
            PagesManager.getInstance().setPage(this, PagesManager.Pages.HOME, true)
        }
    }
}
