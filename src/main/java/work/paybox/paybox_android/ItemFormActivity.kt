/*
 * Runs a form that creates a new item in a category or edits an existing one, with the mode and
 * starting values taken from the launching intent's extras. A picture can come from the camera or
 * the gallery. onActivityResult turns the chosen image into bytes in selectedFileData. On submit,
 * those bytes are uploaded first and the returned URL replaces pictureUrl. Only then is the create
 * or update request sent, on a background thread. Each result is handed back to the UI thread,
 * which closes the form on success or shows an alert on failure.
 */
package work.paybox.paybox_android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.design.widget.TextInputEditText
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.github.kittinunf.result.Result

import java.io.ByteArrayOutputStream
import java.io.InputStream

import org.jetbrains.anko.activityUiThreadWithContext
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.selector
import org.jetbrains.anko.sdk25.coroutines.onClick

import work.paybox.paybox_android.api.Api
import work.paybox.paybox_android.model.ItemCreateRequest
import work.paybox.paybox_android.model.ItemUpdateRequest

class ItemFormActivity : AppCompatActivity() {

    /**
     * Request code matched in onRequestPermissionsResult; SELECT_FILE and IMAGE_CAPTURE are
     * matched separately in onActivityResult.
     */
    private val READ_EXTERNAL_STORAGE = 1
    private val SELECT_FILE = 1
    private val IMAGE_CAPTURE = 2

    companion object {
        val MODE_CREATE = 0
        var MODE_UPDATE = 1

        val MODE = "mode"
        val CATEGORY_ID = "category_id"
        val ITEM_ID = "item_id"
        val ITEM_NAME = "item_name"
        val ITEM_PICTURE_URL = "item_picture_url"
        val ITEM_ARRANGE = "item_arrange"
    }

    internal var mode = MODE_CREATE
    /**
     * Read from the intent only on first use, falling back to 0 when the extra is absent; only the
     * create request sends it.
     */
    internal val categoryId: Long by lazy { intent.getLongExtra(CATEGORY_ID, 0) }
    internal var itemId = 0.toLong()
    /**
     * An empty string means no picture. In update mode it starts from the intent, and a successful
     * upload in submitForm replaces it.
     */
    internal var pictureUrl: String = ""

    /**
     * Stays null until an image is picked or captured. A non-null value makes submitForm upload it
     * before saving the item.
     */
    internal var selectedFileData: ByteArray? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_form)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }

        val bundle = intent.extras
        // Any value other than MODE_CREATE takes the edit path below.
        mode = bundle.getInt(MODE)

        if (mode == MODE_CREATE) {
            actionBar?.setTitle(R.string.title_item_form_add)
            findViewById<Button>(R.id.submit).setText(R.string.action_item_create)
        } else {
            actionBar?.setTitle(R.string.title_item_form_edit)
            findViewById<Button>(R.id.submit).setText(R.string.action_item_edit)

            itemId = bundle.getLong(ITEM_ID)

            findViewById<TextInputEditText>(R.id.name).setText(bundle.getString(ITEM_NAME))
            pictureUrl = bundle.getString(ITEM_PICTURE_URL)
            // The arrange number is shown as decimal text, and submitForm parses it back to an
            // Int.
            findViewById<TextInputEditText>(R.id.arrange).setText(bundle.getInt(ITEM_ARRANGE).toString())

            // The existing picture is loaded only when a URL was passed, so an empty string leaves
            // the image view as it is.
            if (pictureUrl.length > 0) {
                Glide.with(this).load(pictureUrl).into(findViewById<ImageView>(R.id.photoView))
            }
        }

        findViewById<ImageView>(R.id.photoView).onClick {
            openImageDialog()
        }

        findViewById<Button>(R.id.submit).onClick {
            submitForm()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Shows a progress dialog, then does all network work inside doAsync. Every outcome dismisses
     * the dialog on the UI thread.
     */
    private fun submitForm() {
        val progressDialog = indeterminateProgressDialog(R.string.loading)

        doAsync {
            if (selectedFileData != null) {
                // The upload must finish before the item request, because the request carries
                // pictureUrl; a new image is therefore saved under its uploaded URL.
                val uploadResult = Api.uploadPicture(selectedFileData!!, "item")
                when (uploadResult) {
                    is Result.Success -> {
                        pictureUrl = uploadResult.value
                    }
                    is Result.Failure -> {
                        activityUiThreadWithContext {
                            progressDialog.dismiss()
                            alert("Error ${uploadResult.error}").show()
                        }

                        // Leaves the background block, so no item request is sent.
                        // selectedFileData is kept, so a later submit tries the upload again.
                        return@doAsync
                    }
                }
            }

            val arrangeSt = findViewById<TextInputEditText>(R.id.arrange).text.toString()
            // Text that is not a whole number falls back to 0; for example, "12" gives 12, while
            // "" or "1.5" gives 0.
            val arrangeInst = arrangeSt.toIntOrNull() ?: 0

            if (mode == MODE_CREATE) {
                val createResult = Api.createItem(ItemCreateRequest(
                        categoryId,
                        findViewById<TextInputEditText>(R.id.name).text.toString(),
                        pictureUrl,
                        arrangeInst
                ))

                when (createResult) {
                    is Result.Success -> {
                        // On success the dialog is dismissed and the form finishes, returning to
                        // the caller.
                        activityUiThreadWithContext {
                            progressDialog.dismiss()
                            finish()
                        }
                    }

                    is Result.Failure -> {
                        activityUiThreadWithContext {
                            progressDialog.dismiss()
                            alert("Error ${createResult.error}").show()
                        }
                    }
                }
            } else {
                val updateResult = Api.updateItem(ItemUpdateRequest(
                        itemId,
                        findViewById<TextInputEditText>(R.id.name).text.toString(),
                        pictureUrl,
                        arrangeInst
                ))

                when (updateResult) {
                    is Result.Success -> {
                        activityUiThreadWithContext {
                            progressDialog.dismiss()
                            finish()
                        }
                    }

                    is Result.Failure -> {
                        activityUiThreadWithContext {
                            progressDialog.dismiss()
                            alert("Error ${updateResult.error}").show()
                        }
                    }
                }
            }
        }
    }

    private fun openImageDialog() {
        val options = listOf("Camera", "Gallery")

        // The selector index follows the options list: 0 opens the camera and 1 opens the gallery.
        selector("Choose Image Source", options) { _, i ->
            when (i){
                0 -> openCamera()
                1 -> requestImageUpload()
            }
        }
    }

    /**
     * On API 23 and later without storage permission, this asks for it and returns. The gallery
     * then opens from onRequestPermissionsResult once access is granted. On older versions the
     * gallery opens at once.
     */
    private fun requestImageUpload() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)

                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), READ_EXTERNAL_STORAGE)

                return
            }
        }

        openImageUpload()
    }

    private fun openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 2)

                return
            }
        }

        // The camera app returns a small Bitmap in the "data" extra, which is handled under
        // IMAGE_CAPTURE in onActivityResult.
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), IMAGE_CAPTURE)
    }

    private fun openImageUpload() {
        // The action is replaced with ACTION_GET_CONTENT below, so the chooser lists apps that can
        // supply any image type.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT

        startActivityForResult(Intent.createChooser(intent, "Select Photo"), SELECT_FILE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == READ_EXTERNAL_STORAGE) {
            // An empty result array or a denial leaves the form unchanged.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImageUpload()
            }
        }
    }

    /**
     * Results that are not RESULT_OK leave both the preview and selectedFileData as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SELECT_FILE) {
            if (resultCode == Activity.RESULT_OK) {
                val uri = data!!.data
                findViewById<ImageView>(R.id.photoView).setImageURI(uri)

                val byteArrayOutputStream = ByteArrayOutputStream()
                // The whole picked file is copied into memory, and those bytes are what submitForm
                // uploads.
                getContentFile(uri).use { it.copyTo(byteArrayOutputStream) }
                selectedFileData = byteArrayOutputStream.toByteArray()
            }
        } else if (requestCode == IMAGE_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                val photo = data!!.extras.get("data") as Bitmap
                findViewById<ImageView>(R.id.photoView).setImageBitmap(photo)

                val byteArrayOutputStream = ByteArrayOutputStream()
                photo.setHasAlpha(true)
                // PNG is lossless, so the quality value of 100 has no effect.
                photo.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
                selectedFileData = byteArrayOutputStream.toByteArray()
            }
        }
    }

    /**
     * Opens the picked content URI through the content resolver; the caller reads it to the end
     * and closes it.
     */
    private fun getContentFile(uri: Uri): InputStream {
        return contentResolver.openInputStream(uri)
    }
}
