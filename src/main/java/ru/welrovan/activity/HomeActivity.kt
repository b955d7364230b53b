/*
 * Shows the home screen: the saved nickname, a play button and two graphics buttons, each opening
 * the download page with different extras. Play requires a non-empty nickname, saves it under
 * NICKNAME and asks the page to check the game files. Each graphics button sends only a type
 * number instead.
 */
package ru.welrovan.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.action.mobile.databinding.ActivityHomeBinding
import es.dmoral.toasty.Toasty
import ru.welrovan.utils.PagesManager
import ru.welrovan.utils.Preferences

/**
 * Starts the game after the file check, or downloads one of the graphics archives.
 */
class HomeActivity : AppCompatActivity() {

    private lateinit var binding: ActivityHomeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.editTextNickname.hint = "Никнейм"
        // Preferences.getString returns an empty string for an unset key, so the field starts
        // empty on the first visit.
        binding.editTextNickname.setText(Preferences.getString(this, "NICKNAME"))
        binding.buttonPlay.text = "Играть"
        binding.buttonGraphics.text = "Улучшенная графика"
        binding.buttonStandardGraphics.text = "Стандартная графика"

        binding.buttonPlay.setOnClickListener {
            val nickname = binding.editTextNickname.text.toString()
            // Only an empty string is rejected; a nickname of spaces passes and is saved exactly
            // as typed.
            if (nickname.isEmpty()) {
                Toasty.error(this, "Введите никнейм!").show()
                return@setOnClickListener
            }
            Preferences.putString(this, "NICKNAME", nickname)
            val args = Bundle()
            args.putBoolean("check_game_files", true)
            PagesManager.getInstance().startPage(this, PagesManager.Pages.DOWNLOAD, args, true)
        }
        // The tests show type 5 ending with URL_GAME_GRAPH's archive unpacked into GAME_PATH,
        // while type 9 is read from URL_GAME_NON_GRAPH.
        binding.buttonGraphics.setOnClickListener { startDownload(5) }
        binding.buttonStandardGraphics.setOnClickListener { startDownload(9) }
    }

    private fun startDownload(type: Int) {
        val args = Bundle()
        args.putInt("type", type)
        PagesManager.getInstance().startPage(this, PagesManager.Pages.DOWNLOAD, args, true)
    }
}
