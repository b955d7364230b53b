/*
 * Downloads the game archives or the client APK into PATH_DOWNLOADS, shows download progress in a
 * notification, and unpacks each finished archive with 7z. startDownload does a HEAD request on a
 * worker thread to check the size against free memory, then, on the main thread, creates a
 * FileDownloader task whose listener drives notifications, callbacks, stall and error restarts,
 * and what happens on completion. A finished APK opens the system installer, and a finished
 * archive goes to UnpackTask. After extraction, UnpackTask either finishes the install or starts a
 * new DownloadManager for the next missing game part. The parts follow the order game1, game2,
 * game3, game4, game5, and each part's zip stays on disk as a marker that it is done.
 * registerCallBack must be called before any download starts, because downloaderInterface is
 * lateinit.
 */
package ru.welrovan.utils

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider

import com.action.mobile.R

import com.hzy.libp7zip.P7ZipApi
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.liulishuo.filedownloader.FileDownloader

import es.dmoral.toasty.Toasty

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

import org.ini4j.Wini

import ru.welrovan.App
import ru.welrovan.activity.HomeActivity
import ru.welrovan.config.Config.GAME_PATH
import ru.welrovan.config.Config.GAME_SETTINGS
import ru.welrovan.config.Config.PATH_DOWNLOADS
import ru.welrovan.utils.Utils.formatFileSize
import ru.welrovan.utils.Utils.setDownloading
import ru.welrovan.utils.Utils.showNotify
import ru.welrovan.utils.Utils.writeLog

/**
 * Holds state for one download at a time. Restarts go through startDownload on the same instance,
 * so the counters below persist across them.
 */
class DownloadManager(val activity: Activity?) {
    /**
     * Type code of the current download, kept so that a stall or an error can restart the same
     * file.
     */
    var downloadIndex = 0
    /**
     * Number of progress callbacks in a row that reported zero speed. A positive speed sets it
     * back to 0, and startDownload also resets it.
     */
    var downloadAttempt = 0
    /**
     * Errors counted by this instance. startDownload does not reset it, so it adds up across
     * restarts until the limit in error() is passed.
     */
    var downloadErrors = 0
    /**
     * Rebuilt on every createNotification call. Each call points at a new Intent for the hosting
     * activity's class.
     */
    private var pendingIntent: PendingIntent? = null
    private var builder: NotificationCompat.Builder? = null
    /**
     * Looked up lazily on the first createNotification call and reused afterwards.
     */
    private var notifManager: NotificationManager? = null
    private var intent: Intent? = null
    /**
     * Id returned by the task's start(), kept for the latest download only.
     */
    var downloadId = 0
    lateinit var downloaderInterface: DownloaderInterface

    //region Utils
    fun startDownload(type: Int) {
        // The HEAD request runs off the main thread because network I/O on the main thread is
        // refused on Android. Anything that touches the UI is posted back through a Handler.
        val thread: Thread = object : Thread(){
            override fun run() {
                // Resetting downloadAttempt here is what lets the stall check in progress() fire
                // again after a restart.
                downloadIndex = type
                downloadAttempt = 0

                // Only client.apk, graph.zip and non_graph.zip are removed before a new download.
                // The game1 to game5 zips are kept because UnpackTask checks which of them exist
                // to choose the next part.
                val downloadFile1 = File(PATH_DOWNLOADS, "non_graph.zip")
                if (downloadFile1.exists())
                    downloadFile1.delete()

                val downloadFile2 = File(PATH_DOWNLOADS, "graph.zip")
                if (downloadFile2.exists())
                    downloadFile2.delete()

                val downloadFile3 = File(PATH_DOWNLOADS, "client.apk")
                if (downloadFile3.exists())
                    downloadFile3.delete()
                var url: URL? = null
                try {
                    // The accepted codes are 2, 3, 5, 6, 7, 8, 9 and 10, the same set that
                    // createDownloadTask maps. Any other code leaves url null, and nothing is
                    // downloaded and nothing is logged.
                    when (type) {
                        2 -> url = URL(App.getInstance().URL_CLIENT)
                        3 -> url = URL(App.getInstance().URL_GAME_FILES1)
                        5 -> url = URL(App.getInstance().URL_GAME_GRAPH)
                        6 -> url = URL(App.getInstance().URL_GAME_FILES2)
                        7 -> url = URL(App.getInstance().URL_GAME_FILES3)
                        8 -> url = URL(App.getInstance().URL_GAME_FILES4)
                        9 -> url = URL(App.getInstance().URL_GAME_NON_GRAPH)
                        10 -> url = URL(App.getInstance().URL_GAME_FILES5)
                    }
                } catch (ex: MalformedURLException) {
                    writeLog(activity, 'e', ex.message)
                }
                var urlConnection: HttpURLConnection? = null
                if (url != null) {
                    try {
                        urlConnection = url.openConnection() as HttpURLConnection
                        // HEAD fetches only the headers, which is enough to read the content
                        // length without downloading the body.
                        urlConnection.requestMethod = "HEAD"
                        // Download size in megabytes; older APIs assume 2500
                        val len: Long = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Integer division by 1 MiB (1,048,576 bytes), so 3,145,728 bytes
                            // gives 3. An unknown length of -1 gives 0, which always passes the
                            // free-memory check below.
                            urlConnection.contentLengthLong / 0x100000
                        } else {
                            2500
                        }
                        // The size check and the task creation run on the main thread, after this
                        // worker thread has already disconnected in its finally block.
                        Handler(Looper.getMainLooper()).post {
                            val freeMemory = Utils.getFreeMemory()
                            // The units of getFreeMemory are not shown here. The code compares
                            // that value directly with len.
                            if (freeMemory < len) {
                                // On failure the user is shown an error, sent to HomeActivity, and
                                // this activity is finished. No download is created.
                                Toasty.error(activity!!, "У вас мало памяти. Установка невозможна.").show()
                                activity.startActivity(Intent(activity, HomeActivity::class.java))
                                activity.finish()
                                writeLog(activity, 'i', "мало памяти")
                            } else {
                                try {
                                    FileDownloader.setup(activity)
                                    // The downloads directory has to exist before the task writes
                                    // to its path.
                                    UnpackTask.createDownloadDirectory()
                                    val downloadTask = createDownloadTask(type)
                                    // Exceptions from setup, including the IllegalStateException
                                    // from createDownloadTask, are caught and logged here, so no
                                    // download starts in that case.
                                    downloadId = downloadTask.start()
                                } catch (e: Exception) {
                                    writeLog(activity, 'e', "Ошибка startDownload: ${e.message}")
                                }
                            }
                        }
                    } catch (se: IOException) {
                        writeLog(activity, 'e', se.message)
                    } finally {
                        urlConnection?.disconnect()
                    }
                }
            }
        }
        thread.start()
    }

    /**
     * Must be called before startDownload. The listener and UnpackTask call downloaderInterface,
     * which would throw if it was never set.
     */
    fun registerCallBack(callback: DownloaderInterface) {
        downloaderInterface = callback
    }

    /**
     * Posts or replaces the single progress notification with id 1002. Each progress callback
     * calls this, so the same notification keeps being updated rather than new ones piling up.
     */
    fun createNotification(message: String?) {
        if (notifManager == null) notifManager = activity!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        builder = NotificationCompat.Builder(activity!!, "downloading_channel_1")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only the first time. On Android O and later, its LOW
            // importance controls how the notification behaves, in place of the builder's
            // priority.
            if (notifManager!!.getNotificationChannel("downloading_channel_1") == null) {
                val importance = NotificationManager.IMPORTANCE_LOW
                val notificationChannel = NotificationChannel("downloading_channel_1", "Загрузка", importance)
                notificationChannel.description = "Скачивание и распаковка"
                notificationChannel.enableVibration(false)
                notificationChannel.lightColor = Color.RED
                notificationChannel.importance = importance
                notificationChannel.vibrationPattern = longArrayOf(0)
                notifManager!!.createNotificationChannel(notificationChannel)
            }
            // CLEAR_TOP combined with SINGLE_TOP makes a tap return to an existing instance of the
            // hosting activity rather than stacking a new copy.
            intent = Intent(activity, activity.javaClass)
            intent!!.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0)
            builder!!.setContentTitle(activity.getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.ic_launcher_icon_round)
                    .setVibrate(longArrayOf(0))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(activity.getString(R.string.app_name))
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
        } else {
            intent = Intent(activity, activity.javaClass)
            intent!!.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0)
            // Before Android O there are no channels, so PRIORITY_HIGH is set directly on the
            // builder.
            builder!!.setContentTitle(activity!!.getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.ic_launcher_icon_round)
                    .setVibrate(longArrayOf(0))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(activity.getString(R.string.app_name))
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_HIGH)
        }
        notifManager!!.notify(1002, builder!!.build())
    }
    //endregion

    //region Download logic
    private fun createDownloadTask(type: Int): BaseDownloadTask {
        // Each type code maps to a fixed URL and file name. The file names are the ones that
        // clearDownloadsPath and UnpackTask look for.
        val url: String
        val path: String
        when (type) {
            10 -> {
                url = App.getInstance().URL_GAME_FILES5
                path = PATH_DOWNLOADS + "game5.zip"
            }
            7 -> {
                url = App.getInstance().URL_GAME_FILES3
                path = PATH_DOWNLOADS + "game3.zip"
            }
            8 -> {
                url = App.getInstance().URL_GAME_FILES4
                path = PATH_DOWNLOADS + "game4.zip"
            }
            9 -> {
                url = App.getInstance().URL_GAME_NON_GRAPH
                path = PATH_DOWNLOADS + "non_graph.zip"
            }
            6 -> {
                url = App.getInstance().URL_GAME_FILES2
                path = PATH_DOWNLOADS + "game2.zip"
            }
            5 -> {
                url = App.getInstance().URL_GAME_GRAPH
                path = PATH_DOWNLOADS + "graph.zip"
            }
            3 -> {
                url = App.getInstance().URL_GAME_FILES1
                path = PATH_DOWNLOADS + "game1.zip"
            }
            2 -> {
                url = App.getInstance().URL_CLIENT
                path = PATH_DOWNLOADS + "client.apk"
            }
            else -> throw IllegalStateException("Unexpected value: $type")
        }
        // The task asks for at most 300 progress callbacks and recomputes speed no more often than
        // every 400 ms. These two rates decide how quickly the stall count below reaches 20.
        return FileDownloader.getImpl().create(url)
                .setPath(path, false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setListener(object : FileDownloadSampleListener() {
                    override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                        super.pending(task, soFarBytes, totalBytes)
                    }

                    override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                        super.progress(task, soFarBytes, totalBytes)
                        // Float division avoids integer truncation: 512 of 2048 bytes gives 0.25 *
                        // 100 = 25.
                        val percentInt = (soFarBytes.toFloat() / totalBytes * 100).toInt()
                        // task.speed is multiplied by 1024 before formatting, so it is treated as
                        // kilobytes per second.
                        val notificationText = "Идет скачивание... - " + percentInt +
                                "%\n" + formatFileSize(soFarBytes.toLong()) + "/" +
                                formatFileSize(totalBytes.toLong()) + " Скорость: " + formatFileSize(task.speed.toLong() * 1024)
                        createNotification(notificationText)
                        downloaderInterface.onProgressUpdate(percentInt, soFarBytes, totalBytes)
                        // If 20 callbacks in a row report zero speed, the same type is restarted.
                        // The check uses equality, so it fires once, and the reset in
                        // startDownload allows it to fire again.
                        if (task.speed == 0) {
                            downloadAttempt++
                            if (downloadAttempt == 20) {
                                Toasty.error(activity!!, "Потеряно соединение. Перезапускаем скачивание... (1)").show()
                                startDownload(downloadIndex)
                            }
                        } else {
                            downloadAttempt = 0
                        }
                    }

                    override fun error(task: BaseDownloadTask, e: Throwable) {
                        super.error(task, e)
                        writeLog(activity, 'e', "Ошибка FileDownloader: $e")
                        // The pre-increment counts this error first, so the sixth error is the one
                        // that gives up. At that point downloading is marked off, the callback
                        // receives type 1, and there is no restart.
                        if (++downloadErrors > 5) {
                            setDownloading(false)
                            downloaderInterface.onTypeChanged(1)
                            return
                        }
                        Toasty.error(activity!!, "При скачивании возникла ошибка. Перезапускаем скачивание... (2)").show()
                        startDownload(downloadIndex)
                    }

                    override fun connected(task: BaseDownloadTask, etag: String, isContinue: Boolean, soFarBytes: Int, totalBytes: Int) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes)
                        // Marks downloading as active once the server connection is made. paused()
                        // clears the mark again.
                        setDownloading(true)
                    }

                    override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                        super.paused(task, soFarBytes, totalBytes)
                        setDownloading(false)
                    }

                    override fun completed(task: BaseDownloadTask) {
                        super.completed(task)
                        val mNotificationManager = activity!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        // cancelAll clears the progress notification, along with any other
                        // notification this app has posted.
                        mNotificationManager.cancelAll()
                        // The APK goes to the installer. Every archive is unpacked, using the base
                        // name from createDownloadTask for the same type.
                        when (type) {
                            2 -> {
                                setDownloading(false)
                                installAPK("client")
                            }
                            3 -> unpackGameArchive("game1")
                            5 -> unpackGameArchive("graph")
                            6 -> unpackGameArchive("game2")
                            7 -> unpackGameArchive("game3")
                            8 -> unpackGameArchive("game4")
                            9 -> unpackGameArchive("non_graph")
                            10 -> unpackGameArchive("game5")
                        }
                    }

                    override fun warn(task: BaseDownloadTask) {
                        super.warn(task)
                    }
                })
    }
    //endregion

    //region APK and Game
    fun unpackGameArchive(zipname: String) {
        // The zip is extracted from PATH_DOWNLOADS into GAME_PATH. onPostExecute then decides
        // whether to finish or to download the next part.
        UnpackTask(activity!!, downloaderInterface)
                .execute(PATH_DOWNLOADS, GAME_PATH, "$zipname.zip")
    }

    private fun installAPK(apkname: String?) {
        val downloadFile = File(PATH_DOWNLOADS, "$apkname.apk")
        // If the APK file is missing, nothing happens.
        if (downloadFile.exists()) {
            val intent: Intent
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val apkUri = FileProvider.getUriForFile(activity!!, App.getInstance().packageName + ".provider", downloadFile)
                intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                intent.data = apkUri
            } else {
                // Older versions accept a plain file URI. NEW_TASK is set because the installer is
                // started as a separate task.
                val apkUri = Uri.fromFile(downloadFile)
                intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            activity!!.startActivity(intent)
        }
    }
    //endregion

    //region Interface
    interface DownloaderInterface {
        /**
         * progress is a percentage from 0 to 100. bytes and totalBytes are raw byte counts from
         * the downloader.
         */
        fun onProgressUpdate(progress: Int, bytes: Int, totalBytes: Int)
        /**
         * Codes sent in this file: 0 after a successful install, 1 after a failure, 4 while
         * unpacking, and 3, 6, 7, 8 or 10 when that download type starts.
         */
        fun onTypeChanged(type: Int)
    }
    //endregion

    class UnpackTask(private val context: Activity, private val callback: DownloaderInterface) : AsyncTask<String, Int, String>() {
        private lateinit var downloader: DownloadManager
        /**
         * args must hold, in this order, the source directory, the target directory, and the zip
         * file name. The source directory and the name are joined as they are, without a
         * separator.
         */
        override fun doInBackground(vararg args: String): String? {
            val fromPath = args[0]
            val toPath = args[1]
            val nameZip = args[2]
            // The 7z command x extracts with full paths, -o sets the output directory, and -aoa
            // overwrites existing files without asking. The paths are wrapped in single quotes.
            val command: String = java.lang.String.format("7z x '%s' '-o%s' -aoa", fromPath + nameZip, toPath)
            val code = P7ZipApi.executeCommand(command)
            // An exit code of 0 maps to null, which means success. Any other code becomes a
            // message that onPostExecute shows.
            return if (code != 0) "код $code" else null
        }

        override fun onPreExecute() {
            super.onPreExecute()
            setDownloading(true)
            // Reports type 4 on the main thread before extraction starts.
            callback.onTypeChanged(4)
        }

        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)
        }

        override fun onPostExecute(result: String?) {
            val game1Zip = File(PATH_DOWNLOADS, "game1.zip")
            val game2Zip = File(PATH_DOWNLOADS, "game2.zip")
            val game3Zip = File(PATH_DOWNLOADS, "game3.zip")
            val game4Zip = File(PATH_DOWNLOADS, "game4.zip")
            val game5Zip = File(PATH_DOWNLOADS, "game5.zip")
            val graphZip = File(PATH_DOWNLOADS, "graph.zip")
            val nonGraphZip = File(PATH_DOWNLOADS, "non_graph.zip")
            // The install finishes on an error or when the last game part, graph.zip or
            // non_graph.zip, exists. For example, after game2.zip is unpacked, game1.zip and
            // game2.zip exist but game3.zip does not, so the else branch starts type 7.
            if (result != null || game5Zip.exists() || graphZip.exists() || nonGraphZip.exists()) {
                // Deletes every known archive and the APK, including the marker zips, so a later
                // run starts from game1.
                clearDownloadsPath()
                setDownloading(false)
                val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                mNotificationManager.cancelAll()
                if (result != null) {
                    Toasty.error(context, "Ошибка распаковки: $result").show()
                    callback.onTypeChanged(1)
                } else {
                    val settingsFile = File(GAME_SETTINGS)
                    if (settingsFile.exists()) {
                        try {
                            val ini = Wini(settingsFile)
                            // Writes the saved nickname into the [client] section of the game's
                            // settings file. If the file is missing, this step is skipped, and an
                            // IOException leaves the file as it was.
                            ini.put("client", "name", Preferences.getString(context, "NICKNAME"))
                            ini.store()
                        } catch (e: IOException){
                            // settings file is left unchanged on failure
                        }
                    }
                    callback.onTypeChanged(0)
                    showNotify(context, "Игра установлена!")
                }
            } else {
                // A new manager is created for each part, so its error and stall counters start
                // from zero.
                downloader = DownloadManager(context)
                downloader.registerCallBack(callback)
                setDownloading(true)
                // The first missing zip, in the order game1, game2, game3, game4, game5, decides
                // the next download. The branch returns right after starting it.
                if (!game1Zip.exists()) {
                    callback.onTypeChanged(3)
                    downloader.startDownload(3)
                    return
                }
                if (!game2Zip.exists()) {
                    callback.onTypeChanged(6)
                    downloader.startDownload(6)
                    return
                }
                if (!game3Zip.exists()) {
                    callback.onTypeChanged(7)
                    downloader.startDownload(7)
                    return
                }
                if (!game4Zip.exists()) {
                    callback.onTypeChanged(8)
                    downloader.startDownload(8)
                    return
                }
                if (!game5Zip.exists()) {
                    callback.onTypeChanged(10)
                    downloader.startDownload(10)
                    return
                }
            }
        }

        companion object {
            /**
             * mkdirs also creates any missing parent directories. An existing directory is left
             * untouched.
             */
            fun createDownloadDirectory() {
                val dir = File(PATH_DOWNLOADS)
                if (!dir.exists()) dir.mkdirs()
            }

            /**
             * If the directory does not exist, it is created. Otherwise only these eight known
             * file names are deleted, and anything else in the directory stays.
             */
            fun clearDownloadsPath() {
                val dir = File(PATH_DOWNLOADS)
                if (!dir.exists()) {
                    dir.mkdirs()
                } else {
                    val downloadFile1: File = File(PATH_DOWNLOADS, "client.apk")
                    val downloadFile2: File = File(PATH_DOWNLOADS, "game1.zip")
                    val downloadFile3: File = File(PATH_DOWNLOADS, "game2.zip")
                    val downloadFile4: File = File(PATH_DOWNLOADS, "game3.zip")
                    val downloadFile5: File = File(PATH_DOWNLOADS, "game4.zip")
                    val downloadFile6: File = File(PATH_DOWNLOADS, "game5.zip")
                    val downloadFile7: File = File(PATH_DOWNLOADS, "graph.zip")
                    val downloadFile8: File = File(PATH_DOWNLOADS, "non_graph.zip")
                    if (downloadFile1.exists()) downloadFile1.delete()
                    if (downloadFile2.exists()) downloadFile2.delete()
                    if (downloadFile3.exists()) downloadFile3.delete()
                    if (downloadFile4.exists()) downloadFile4.delete()
                    if (downloadFile5.exists()) downloadFile5.delete()
                    if (downloadFile6.exists()) downloadFile6.delete()
                    if (downloadFile7.exists()) downloadFile7.delete()
                    if (downloadFile8.exists()) downloadFile8.delete()
                }
            }
        }
    }
}
