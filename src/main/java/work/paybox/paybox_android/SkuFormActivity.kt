/*
 * Shows a form for creating a new SKU or editing an existing one, picked by the MODE intent extra,
 * and sends it to the Api. An image from the camera or the gallery is shown in the photo view and
 * kept in memory as raw bytes. On submit, those bytes are uploaded first and the returned URL
 * replaces pictureUrl. The create or update request is then sent on a background thread. UI
 * results are posted back to the activity thread, and the activity finishes on success.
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
import org.jetbrains.anko.activityUiThreadWithContext
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.selector
import org.jetbrains.anko.sdk25.coroutines.onClick
import work.paybox.paybox_android.api.Api
import work.paybox.paybox_android.model.SkuCreateRequest
import work.paybox.paybox_android.model.SkuUpdateRequest
import java.io.ByteArrayOutputStream
import java.io.InputStream

class SkuFormActivity : AppCompatActivity() {
    /**
     * Permission request code for storage access. It shares the value 1 with SELECT_FILE, but
     * permission results and activity results come back through separate callbacks.
     */
    private val READ_EXTERNAL_STORAGE = 1
    private val SELECT_FILE = 1
    private val IMAGE_CAPTURE = 2

    /**
     * Bytes of a newly picked or captured image. When this is non-null, submitForm uploads it
     * before saving; when it is null, the current pictureUrl is sent unchanged.
     */
    var selectedFileData: ByteArray? = null
    /**
     * Holds MODE_CREATE or MODE_UPDATE. Any value other than MODE_CREATE takes the update path in
     * both onCreate and submitForm.
     */
    var mode = 0
    var skuId = 0L
    /**
     * Read from the launching intent on first access and used only when creating; it is 0 when the
     * extra is absent.
     */
    val itemId by lazy {
        intent.getLongExtra(ITEM_ID, 0)
    }
    /**
     * Starts as the SKU's existing URL in update mode and is overwritten by the upload result once
     * a new image is submitted.
     */
    var pictureUrl = ""

    /**
     * Extra keys that callers must put in the launching intent. MODE is always read, and the SKU_*
     * keys are read only in update mode to prefill the form.
     */
    companion object {
        val MODE_CREATE = 0
        val MODE_UPDATE = 1

        val MODE = "mode"
        val ITEM_ID = "item_id"
        val SKU_ID = "sku_id"
        val SKU_NAME = "sku_name"
        val SKU_PICTURE_URL = "sku_picture_url"
        val SKU_PRICE = "sku_price"
        val SKU_CODE = "sku_code"
        val SKU_ARRANGE = "sku_arrange"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sku_form)

        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        val extras = intent.extras
        // An absent MODE extra reads as 0, which equals MODE_CREATE.
        mode = extras.getInt(MODE)

        if (mode == MODE_CREATE) {
            supportActionBar?.setTitle(R.string.title_sku_form_add)
            (findViewById(R.id.submit) as Button).setText(R.string.action_sku_create)
        } else {
            supportActionBar?.setTitle(R.string.title_sku_form_edit)
            (findViewById(R.id.submit) as Button).setText(R.string.action_sku_edit)
            // skuId is set only here, so a create request never carries it.
            skuId = extras.getLong(SKU_ID)
            (findViewById(R.id.name) as TextInputEditText).setText(extras.getString(SKU_NAME))
            // Glide below loads this into the photo view only when a URL was passed. Picking a new
            // image later replaces what is shown.
            pictureUrl = extras.getString(SKU_PICTURE_URL)
            (findViewById(R.id.price) as TextInputEditText).text?.append(extras.getLong(SKU_PRICE).toString())
            (findViewById(R.id.code) as TextInputEditText).setText(extras.getString(SKU_CODE))
            (findViewById(R.id.arrange) as TextInputEditText).setText(extras.getInt(SKU_ARRANGE).toString())

            if (pictureUrl.length > 0) {
                Glide.with(this)
                    .load(pictureUrl)
                    .into((findViewById(R.id.photoView) as ImageView))
            }
        }

        (findViewById(R.id.photoView) as ImageView).onClick {
            openImageDialog()
        }

        (findViewById(R.id.submit) as Button).onClick {
            submitForm()
        }
    }

    /**
     * The close icon in the toolbar leaves the form without saving anything.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()

        return true
    }

    private fun submitForm() {
        // An empty or non-numeric price can't be saved, so the form says so and stays open as typed.
        val price = (findViewById(R.id.price) as TextInputEditText).text.toString().toLongOrNull()
        if (price == null) {
            alert("Error: the price must be a number").show()
            return
        }

        // The dialog is dismissed on every exit path of the background block: upload failure,
        // request failure or success.
        val progress = this.indeterminateProgressDialog(R.string.loading)

        doAsync {
            // The upload has to finish before the save request because its URL becomes the SKU's
            // picture. For example, a new gallery image uploads to a returned URL, which is then
            // passed as pictureUrl in SkuCreateRequest.
            if (selectedFileData != null) {
                val uploadResult = Api.uploadPicture(selectedFileData!!, "sku")

                when (uploadResult) {
                    is Result.Failure -> {
                        val ex = uploadResult.error

                        activityUiThreadWithContext {
                            progress.dismiss()

                            alert("Error " + ex.toString()).show()
                        }

                        // Stops the whole background block, so a failed upload never creates or
                        // updates the SKU.
                        return@doAsync
                    }
                    is Result.Success -> {
                        pictureUrl = uploadResult.value
                    }
                }
            }

            // An empty or non-numeric arrange field falls back to 0.
            val arrange = (findViewById(R.id.arrange) as TextInputEditText)
                .text.toString()
                .toIntOrNull() ?: 0

            // Both branches send the same field values. Create sends itemId and update sends
            // skuId, and both finish the activity only on success.
            if (mode == MODE_CREATE) {
                val createResult = Api.createSku(SkuCreateRequest(
                    itemId,
                    (findViewById(R.id.name) as TextInputEditText).text.toString(),
                    pictureUrl,
                    price,
                    (findViewById(R.id.code) as TextInputEditText).text.toString(),
                    arrange
                ))

                when (createResult) {
                    is Result.Failure -> {
                        val ex = createResult.error

                        activityUiThreadWithContext {
                            progress.dismiss()

                            alert("Error " + ex.toString()).show()
                        }
                    }
                    is Result.Success -> {
                        // Dismissing the dialog and finishing must run on the UI thread, so they
                        // are posted there from the worker.
                        activityUiThreadWithContext {
                            progress.dismiss()

                            finish()
                        }
                    }
                }
            } else {
                val updateResult = Api.updateSku(SkuUpdateRequest(
                    skuId,
                    (findViewById(R.id.name) as TextInputEditText).text.toString(),
                    pictureUrl,
                    price,
                    (findViewById(R.id.code) as TextInputEditText).text.toString(),
                    arrange
                ))

                when (updateResult) {
                    is Result.Failure -> {
                        val ex = updateResult.error

                        activityUiThreadWithContext {
                            progress.dismiss()

                            alert("Error " + ex.toString()).show()
                        }
                    }
                    is Result.Success -> {
                        activityUiThreadWithContext {
                            progress.dismiss()

                            finish()
                        }
                    }
                }
            }
        }
    }

    private fun openImageDialog() {
        // Index 0 is the first list entry, Camera, and index 1 is Gallery, so the when cases below
        // must follow the list's order.
        selector(
            "Choose Image Source",
            listOf("Camera", "Gallery"),
            { _, them ->
                when(them) {
                    0 -> {
                        openCamera()
                    }
                    1 -> {
                        requestImageUpload()
                    }
                }
            }
        )
    }

    private fun requestImageUpload() {
        // Before Android M, permissions are granted at install time, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
            // Requests storage access; the picker opens from onRequestPermissionsResult only if
            // access is granted.
            ActivityCompat.requestPermissions(
                this,
                arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE),
                READ_EXTERNAL_STORAGE
            )
        } else {
            openImageUpload()
        }
    }

    private fun openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                arrayOf<String>(Manifest.permission.CAMERA),
                2
            )
        } else {
            // Without an output URI, the camera app returns only a small bitmap in the result's
            // "data" extra. onActivityResult reads that bitmap.
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), IMAGE_CAPTURE)
        }
    }

    private fun openImageUpload() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, "Select Photo"), SELECT_FILE)
    }

    /**
     * Only the storage request code is acted on. A denial or an empty grant array leaves the form
     * unchanged.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == READ_EXTERNAL_STORAGE
            && grantResults.size > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openImageUpload()
        }
    }

    private fun getContentFile(uri: Uri): InputStream = contentResolver.openInputStream(uri)

    /**
     * Results other than RESULT_OK are ignored, so cancelling a pick keeps the previous image and
     * bytes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            SELECT_FILE -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val imageUri = data!!.data
                        (findViewById(R.id.photoView) as ImageView).setImageURI(imageUri)

                        // The whole content stream is copied into memory, and those bytes are
                        // later sent by Api.uploadPicture.
                        val outputStream = ByteArrayOutputStream()

                        getContentFile(imageUri).use { it.copyTo(outputStream) }

                        selectedFileData = outputStream.toByteArray()
                    }
                }
            }

            IMAGE_CAPTURE -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val imageBitmap = data!!.extras.get("data") as Bitmap
                        (findViewById(R.id.photoView) as ImageView).setImageBitmap(imageBitmap)

                        val stream = ByteArrayOutputStream()
                        // The camera bitmap is re-encoded as PNG, which is lossless, so the
                        // quality value of 100 has no effect on the output.
                        imageBitmap.setHasAlpha(true)
                        imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)

                        selectedFileData = stream.toByteArray()
                    }
                }
            }
        }
    }
}
