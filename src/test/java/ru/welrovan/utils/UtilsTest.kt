/*
 * Checks Utils.checkMD5 against a temporary file holding "texture", using the Robolectric
 * application as its context.
 */
package ru.welrovan.utils

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun checkMD5MatchesTheFileInEitherCase() {
        val context = RuntimeEnvironment.getApplication()
        val file = folder.newFile().apply { writeText("texture") }
        // The same digest passes in both lower and upper case, so the comparison ignores case.
        assertTrue(Utils.checkMD5(context, "6d788fcb39cecfd54da7b065a8b75d1a", file))
        assertTrue(Utils.checkMD5(context, "6D788FCB39CECFD54DA7B065A8B75D1A", file))
        // Only the last hex digit differs here; an empty digest, a null digest and a missing file
        // must also give false.
        assertFalse(Utils.checkMD5(context, "6d788fcb39cecfd54da7b065a8b75d1b", file))
        assertFalse(Utils.checkMD5(context, "", file))
        assertFalse(Utils.checkMD5(context, null, file))
        assertFalse(Utils.checkMD5(context, "6d788fcb39cecfd54da7b065a8b75d1a", File(folder.root, "missing")))
    }
}
