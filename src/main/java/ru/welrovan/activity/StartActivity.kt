/*
 * Shows the first-run screen: a nickname field filled from the saved preference and an install
 * button. A click with an empty field only shows an error toast. Otherwise the nickname is saved
 * under NICKNAME and the UPDATE page opens with type 3, which PagesTest follows through
 * downloading and unpacking the whole game.
 */
package ru.welrovan.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.action.mobile.databinding.ActivityStartBinding
import es.dmoral.toasty.Toasty
import ru.welrovan.utils.PagesManager
import ru.welrovan.utils.Preferences

/**
 * Asks for the nickname and starts the full game download.
 */
class StartActivity : AppCompatActivity() {

    private lateinit var binding: ActivityStartBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStartBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.editTextNickname.hint = "Никнейм"
        binding.editTextNickname.setText(Preferences.getString(this, "NICKNAME"))
        binding.buttonInstall.text = "Установить игру"
        binding.buttonInstall.setOnClickListener {
            val nickname = binding.editTextNickname.text.toString()
            if (nickname.isEmpty()) {
                Toasty.error(this, "Введите никнейм!").show()
                return@setOnClickListener
            }
            // This is saved before the page change; PagesTest then expects this nickname in
            // settings.ini once the install ends.
            Preferences.putString(this, "NICKNAME", nickname)
            val args = Bundle()
            args.putInt("type", 3)
            PagesManager.getInstance().startPage(this, PagesManager.Pages.UPDATE, args, true)
        }
    }
}
