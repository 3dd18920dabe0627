/*
 * Checks FileHelper under Robolectric: createDataUri gives a file Uri for a name under
 * liebaodaikuan/Data in external storage and deletes any file already there. The second test
 * checks FileProvider Uris: a file is turned into a content Uri under the provider's "data" root,
 * a content Uri passes through unchanged, and null gives null.
 */
package com.alnevex

import android.net.Uri
import android.os.Environment
import android.support.v4.content.FileProvider
import com.alnevex.helper.FileHelper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FileHelperTest {
    private val context = RuntimeEnvironment.getApplication()

    /** FileProvider keeps its roots across tests, while each test gets a new storage folder. */
    @Before
    fun clearFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @Test
    fun createDataUriGivesTheDataFileAndRemovesAnOlderOne() {
        val file = File(Environment.getExternalStorageDirectory(), "liebaodaikuan/Data/a.png")
        assertEquals(Uri.fromFile(file), FileHelper.createDataUri(context, "a.png"))
        // Writing the file makes the second call meet an existing file, and the next assertion
        // expects that call to have deleted it.
        file.writeText("older")
        assertEquals(Uri.fromFile(file), FileHelper.createDataUri(context, "a.png"))
        assertFalse(file.exists())
    }

    @Test
    fun fileUrisBecomeFileProviderUris() {
        val fileUri = FileHelper.createDataUri(context, "b.png")
        // The expected Uri keeps only Data/b.png after the provider's "data" root, so this pins
        // where the data folder sits below that root.
        assertEquals(Uri.parse("content://com.alnevex.fileprovider/data/Data/b.png"),
            FileHelper.getUriForFile(context, File(fileUri.path!!)))
        assertEquals(Uri.parse("content://com.alnevex.fileprovider/data/Data/b.png"),
            FileHelper.convertFileUriToFileProviderUri(context, fileUri))
        val contentUri = Uri.parse("content://media/external/images/1")
        // assertSame demands the very same instance back, not just an equal Uri, when the Uri is
        // already a content Uri.
        assertSame(contentUri, FileHelper.convertFileUriToFileProviderUri(context, contentUri))
        assertNull(FileHelper.convertFileUriToFileProviderUri(context, null))
    }
}
