/*
 * Runs the screen that installs, updates or checks the game files. On creation it reads the intent
 * extras and does one of two things: it checks the local files against a server list, or it starts
 * a DownloadManager job of type 3, 5, 9 or, by default, 2. The activity registers itself as the
 * downloader's callback, so byte progress comes in through onProgressUpdate and stage changes
 * through onTypeChanged. Those stage changes switch between the progress bar and the unpacking
 * indicator. When the check passes or an install completes, the saved nickname is written into the
 * game settings INI before the next screen opens.
 */
package ru.welrovan.activity

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.action.mobile.GTASA
import com.action.mobile.databinding.ActivityInstallBinding

import es.dmoral.toasty.Toasty

import java.io.File
import java.io.IOException

import kotlin.system.exitProcess

import org.ini4j.Wini

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ru.welrovan.App
import ru.welrovan.config.Config
import ru.welrovan.network.ApiService
import ru.welrovan.network.Files
import ru.welrovan.utils.DownloadManager
import ru.welrovan.utils.PagesManager
import ru.welrovan.utils.Preferences
import ru.welrovan.utils.Utils

class InstallActivity : AppCompatActivity(), DownloadManager.DownloaderInterface {

    /**
     * Set in onCreate before anything else reads it, so every later handler can use it without a
     * null check.
     */
    private lateinit var binding: ActivityInstallBinding
    /**
     * Created in onCreate with this activity registered as its callback before any startDownload
     * call.
     */
    private lateinit var downloader: DownloadManager


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityInstallBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The tap plays the animation first and then opens the support URL in a viewer only when
        // that URL is set. With no URL the tap just animates.
        binding.warnText.setOnClickListener {
            Utils.loadAnimation(it) {
                if (App.getInstance().URL_TECH_SUPPORT != null)
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(App.getInstance().URL_TECH_SUPPORT)
                        )
                    )
            }
        }

        // check_game_files set to true takes priority over type. Type 3, 5 or 9 starts the
        // matching download. With no extras, or any other type, getInt returns that value or 0 and
        // the code falls through to the client update of type 2.
        val extras = intent.extras

        downloader = DownloadManager(this)

        downloader.registerCallBack(this)

        if (extras != null) {
            if (extras.getBoolean("check_game_files", false)) {

                binding.textViewProgress.setText("Проверка файлов игры")

                checkGameFiles()

                // Each branch returns so it does not also start the default type 2 update below.
                return
            } else {
                if (extras.getInt("type") == 3) {

                    binding.textViewProgress.setText("Скачивание файлов игры")

                    downloader.startDownload(3) // начать загрузку

                    return
                } else if (extras.getInt("type") == 5) {

                    binding.textViewProgress.setText("Скачивание улучшенной графики")

                    downloader.startDownload(5) // начать загрузку

                    return
                } else if (extras.getInt("type") == 9) {

                    binding.textViewProgress.setText("Скачивание стандартной графики")

                    downloader.startDownload(9) // начать загрузку

                    return
                }
            }
        }

        binding.textViewProgress.setText("Обновление клиента")

        downloader.startDownload(2) // начать загрузку

    }

    /**
     * Shows the indeterminate indicator while the server file list is fetched. After that, each
     * listed file is checked and the code either launches the game or sends the user to the update
     * page.
     */
    private fun checkGameFiles(){
        binding.progressBar.visibility = View.GONE
        binding.unzipPB.visibility = View.VISIBLE

        // Kept in a local because inside the anonymous Callback, this refers to the callback, not
        // the activity.
        val activity: Activity = this

        val service = ApiService.getInstance().getApiService().getFiles(App.getInstance().URL_FILES_DATA)

        service.enqueue(object : Callback<ArrayList<Files?>?> {
            override fun onResponse(
                call: Call<ArrayList<Files?>?>,
                response: Response<ArrayList<Files?>?>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    // Reading and hashing every file happens on a plain background thread, so the
                    // UI stays responsive. All view and navigation work is posted back to the main
                    // looper.
                    Thread {

                        // проверка наличия и контрольной суммы каждого файла
                        for (i in 0..response.body()!!.size) {

                            // Once the index reaches the list size, every file has passed, so the
                            // game is launched on the main thread.
                            if (i == response.body()!!.size) {
                                // Example: with 3 entries that all match, i reaches 3, the
                                // nickname goes into the client name key, and the game activity
                                // starts. An IOException while writing the INI is swallowed, so
                                // the launch still happens.
                                Handler(Looper.getMainLooper()).post {

                                    val paramsFile = File(Config.GAME_SETTINGS)

                                    if(paramsFile.exists()) {
                                        try
                                        {
                                            val ini = Wini(paramsFile)

                                            ini.put("client", "name", Preferences.getString(activity, "NICKNAME"))

                                            ini.store()
                                        }
                                        catch (e: IOException) {}
                                    }
                                    startActivity(Intent(activity, GTASA::class.java))
                                }

                                break
                            }

                            // The local path is built by plain string concatenation, so
                            // Config.GAME_PATH and each entry's path must together form the
                            // correct separator.
                            val file = File(
                                Config.GAME_PATH + response.body()!![i]!!.path
                            )

                            // The first missing or mismatched file ends the scan. Example: with 3
                            // entries where index 1 fails its MD5 check, the update page opens and
                            // index 2 is never checked.
                            if (!file.exists() || !Utils.checkMD5(
                                    activity,
                                    response.body()!![i]!!.md5,
                                    file
                                )
                            ) {
                                Handler(Looper.getMainLooper()).post {
                                    val args = Bundle()

                                    // Type 3 is the same code onCreate maps to the full game-file
                                    // download.
                                    args.putInt("type", 3)

                                    binding.progressBar.visibility = View.VISIBLE
                                    binding.unzipPB.visibility = View.GONE

                                    PagesManager.getInstance()
                                        .startPage(activity, PagesManager.Pages.UPDATE, args, true)
                                }
                                break
                            }
                        }
                    }.start()
                }
            }

            // A network failure only shows an error toast. The unpacking indicator stays visible
            // and there is no retry.
            override fun onFailure(call: Call<ArrayList<Files?>?>, t: Throwable) {
                Toasty.error(
                    activity,
                    "Ошибка подключения к серверу. Сервер недоступен."
                ).show()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        val nManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // cancelAll removes every notification this app has posted, not only the ones from this
        // screen.
        nManager.cancelAll()
    }

    /**
     * DownloadManager calls this to report progress. downloadProgress goes straight to the bar,
     * and the two sizes are formatted into a "current of total" label.
     */
    override fun onProgressUpdate(
        downloadProgress: Int,
        currentFileSize: Int,
        totalFileSize: Int
    ) {
        binding.textViewProgress.setText(
            Utils.formatFileSize(currentFileSize) + " из " + Utils.formatFileSize(
                totalFileSize
            )
        )

        binding.progressBar.setProgress(downloadProgress)
    }

    /**
     * Stage codes from DownloadManager work as follows. Code 0 means done: the nickname is written
     * and the home page opens. Code 1 means failure: an error toast shows and the process exits.
     * Codes 3, 6, 7, 8 and 10 are download stages 1/5 to 5/5. Code 4 means unpacking. Any other
     * code leaves the screen unchanged.
     */
    override fun onTypeChanged(type: Int) {
        if (type == 0) {

            val paramsFile = File(Config.GAME_SETTINGS)

            if(paramsFile.exists()) {
                try
                {
                    val ini = Wini(paramsFile)

                    ini.put("client", "name", Preferences.getString(this, "NICKNAME"))

                    ini.store()
                }
                catch (e: IOException) {}
            }

            PagesManager.getInstance().setPage(this, PagesManager.Pages.HOME, true)
        } else if (type == 1) {

            Toasty.error(
                this,
                "Установка завершена с ошибкой."
            ).show()

            // The process ends once the toast has been shown.
            Handler(Looper.getMainLooper()).postDelayed({ exitProcess(0) }, 3500)
        } else if (type == 3) {

            binding.textViewProgress.setText("Скачивание файлов игры 1/5")
            binding.progressBar.visibility = View.VISIBLE
            // The bar is reset at each stage so a new download starts empty instead of at the last
            // stage's final value. The same reset is repeated for each of the five download
            // stages.
            binding.progressBar.progress = 0
            binding.unzipPB.visibility = View.GONE

        } else if (type == 4) {

            binding.textViewProgress.setText("Распаковка файлов игры")
            binding.progressBar.visibility = View.GONE
            // Unpacking reports no byte progress, so the indeterminate indicator replaces the bar.
            binding.unzipPB.visibility = View.VISIBLE

        } else if (type == 6) {

            binding.textViewProgress.setText("Скачивание файлов игры 2/5")
            binding.progressBar.visibility = View.VISIBLE
            binding.progressBar.progress = 0
            binding.unzipPB.visibility = View.GONE

        } else if (type == 7) {

            binding.textViewProgress.setText("Скачивание файлов игры 3/5")
            binding.progressBar.visibility = View.VISIBLE
            binding.progressBar.progress = 0
            binding.unzipPB.visibility = View.GONE

        } else if (type == 8) {

            binding.textViewProgress.setText("Скачивание файлов игры 4/5")
            binding.progressBar.visibility = View.VISIBLE
            binding.progressBar.progress = 0
            binding.unzipPB.visibility = View.GONE

        } else if (type == 10) {

            binding.textViewProgress.setText("Скачивание файлов игры 5/5")
            binding.progressBar.visibility = View.VISIBLE
            binding.progressBar.progress = 0
            binding.unzipPB.visibility = View.GONE
        }
    }
}
