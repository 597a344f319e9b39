/*
 * Shows a form for creating or editing a category with a name, an ordering number and an optional
 * picture, and sends it to the server through Api. onCreate reads the mode from the launching
 * intent and, in update mode, fills the fields from its extras. Tapping the photo opens the camera
 * or a gallery picker, and onActivityResult turns the result into bytes held in selectedFileData.
 * On submit, a background task uploads those bytes if there are any, then sends a create or update
 * request, and either closes the screen or shows an alert.
 */
package work.paybox.paybox_android

import android.Manifest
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
import work.paybox.paybox_android.model.CategoryCreateRequest
import work.paybox.paybox_android.model.CategoryUpdateRequest
import java.io.ByteArrayOutputStream
import java.io.InputStream

class CategoryFormActivity : AppCompatActivity() {

  /**
   * Intent extra keys and mode values. The caller passes MODE, and for MODE_UPDATE it also passes
   * all four CATEGORY_ extras.
   */
  companion object {
    val MODE = "mode"
    val MODE_CREATE = 0
    val MODE_UPDATE = 1

    val CATEGORY_ID = "category_id"
    val CATEGORY_NAME = "category_name"
    val CATEGORY_PICTURE_URL = "category_picture_url"
    val CATEGORY_ARRANGE = "category_arrange"
  }

  /**
   * Set only in update mode, so it stays 0 while creating.
   */
  private var categoryId: Long = 0L
  private var mode: Int = MODE_CREATE

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_category_form);

    val toolbar = findViewById(R.id.toolbar) as Toolbar
    this.setSupportActionBar(toolbar)

    val actionBar = supportActionBar
    if (actionBar != null) {
      actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
      actionBar.setDisplayHomeAsUpEnabled(true)
      actionBar.setDisplayShowHomeEnabled(true)
    }

    val extras = intent.extras
    // A missing MODE extra reads as 0, which is MODE_CREATE.
    mode = extras.getInt(MODE)
    if (mode == MODE_CREATE) {
      actionBar?.setTitle(R.string.title_category_form_add)
      (findViewById(R.id.submit) as Button).setText(R.string.action_category_create)
    } else {
      actionBar?.setTitle(R.string.title_category_form_edit)
      (findViewById(R.id.submit) as Button).setText(R.string.action_category_edit)
      categoryId = extras.getLong(CATEGORY_ID)
      (findViewById(R.id.name) as TextInputEditText).setText(extras.getString(CATEGORY_NAME))
      pictureUrl = extras.getString(CATEGORY_PICTURE_URL)
      (findViewById(R.id.arrange) as TextInputEditText).setText(extras.getInt(CATEGORY_ARRANGE).toString())

      // An empty URL means the category has no picture, so Glide is not asked to load anything.
      if (pictureUrl.length > 0) {
        Glide
          .with(this)
          .load(pictureUrl)
          .into(findViewById(R.id.photoView) as ImageView)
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

  private fun submitForm() {
    // The dialog stays up until one of the UI-thread blocks below dismisses it, and each branch
    // ends in exactly one dismiss.
    val progressDialog = indeterminateProgressDialog(R.string.loading)
    doAsync {
      // A newly chosen image is uploaded first so that the category request carries the server's
      // URL for it. Without a new image, the current pictureUrl is sent unchanged, which is empty
      // when creating.
      if (selectedFileData != null) {
        val result = Api.uploadPicture(selectedFileData!!, "category")
        when (result) {
          is Result.Success -> pictureUrl = result.value
          is Result.Failure -> {
            activityUiThreadWithContext {
              progressDialog.dismiss()
              alert("Error ${result.error}").show()
            }
            // Ends the whole task, so no category is saved after a failed upload.
            return@doAsync
          }
        }
      }

      // Blank or non-numeric input falls back to 0. For example, "12" gives 12, but "" or "abc"
      // gives 0.
      val arrange = (findViewById(R.id.arrange) as TextInputEditText).text.toString().toIntOrNull() ?: 0
      if (mode == MODE_CREATE) {
        val result = Api.createCategory(
          CategoryCreateRequest(
            (findViewById(R.id.name) as TextInputEditText).text.toString(),
            pictureUrl,
            arrange
          )
        )
        when (result) {
          is Result.Success -> {
            activityUiThreadWithContext {
              progressDialog.dismiss()
              // The screen closes only after the server reports success, and the typed values are
              // kept on failure.
              finish()
            }
          }
          is Result.Failure -> {
            activityUiThreadWithContext {
              progressDialog.dismiss()
              alert("Error ${result.error}").show()
            }
          }
        }
      } else {
        // Carries the categoryId read from the extras in onCreate.
        val result = Api.updateCategory(
          CategoryUpdateRequest(
            categoryId,
            (findViewById(R.id.name) as TextInputEditText).text.toString(),
            pictureUrl,
            arrange
          )
        )
        when (result) {
          is Result.Success -> {
            activityUiThreadWithContext {
              progressDialog.dismiss()
              finish()
            }
          }
          is Result.Failure -> {
            activityUiThreadWithContext {
              progressDialog.dismiss()
              alert("Error ${result.error}").show()
            }
          }
        }
      }
    }
  }

  private fun openImageDialog() {
    // Index 0 and index 1 follow the order of this list.
    selector("Choose Image Source", listOf("Camera", "Gallery")) { _, i ->
      when (i) {
        0 -> openCamera()
        1 -> requestImageUpload()
      }
    }
  }

  /**
   * READ_EXTERNAL_STORAGE is a permission request code, while SELECT_FILE and IMAGE_CAPTURE are
   * activity result codes. They are matched in different callbacks, so sharing the value 1 does
   * not mix them up.
   */
  private val READ_EXTERNAL_STORAGE = 1
  private val SELECT_FILE = 1
  private val IMAGE_CAPTURE = 2

  /**
   * Holds the existing URL in update mode and is replaced by a successful upload in submitForm.
   */
  private var pictureUrl = ""

  private fun requestImageUpload() {
    // The runtime permission check applies only from Android M onward; earlier versions open the
    // picker directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
        }
        // The answer arrives in onRequestPermissionsResult, which opens the picker once the
        // permission is granted.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), READ_EXTERNAL_STORAGE)
      } else {
        openImageUpload()
      }
    } else {
      openImageUpload()
    }
  }

  private fun openCamera() {
    // When the camera permission is missing, it is only requested and the camera does not open in
    // this call.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      requestPermissions(arrayOf(Manifest.permission.CAMERA), 2)
    } else {
      val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
      startActivityForResult(intent, IMAGE_CAPTURE)
    }
  }

  private fun openImageUpload() {
    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    intent.type = "image/*"
    intent.action = Intent.ACTION_GET_CONTENT
    startActivityForResult(Intent.createChooser(intent, "Select Photo"), SELECT_FILE)
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    when (requestCode) {
      READ_EXTERNAL_STORAGE -> {
        // An empty result array means the request was cancelled, and a denial leaves the picker
        // closed.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          openImageUpload()
        }
      }
    }
  }

  /**
   * Bytes of the most recently chosen picture, or null if none has been chosen. submitForm uploads
   * them.
   */
  private var selectedFileData: ByteArray? = null
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    when (requestCode) {
      SELECT_FILE -> {
        if (resultCode == RESULT_OK) {
          // The picker returns a content URI, and its raw bytes are copied unchanged, keeping the
          // file's own format.
          val selectedImage = data!!.data
          (findViewById(R.id.photoView) as ImageView).setImageURI(selectedImage)

          val stream = ByteArrayOutputStream()
          getContentFile(selectedImage).use { it.copyTo(stream) }
          selectedFileData = stream.toByteArray()
        }
      }

      IMAGE_CAPTURE -> {
        if (resultCode == RESULT_OK) {
          // Because no output URI is given, the camera app returns only a small bitmap under the
          // "data" extra.
          val bitmap = data!!.extras.get("data") as Bitmap
          (findViewById(R.id.photoView) as ImageView).setImageBitmap(bitmap)

          val stream = ByteArrayOutputStream()
          bitmap.setHasAlpha(true)
          // PNG is lossless, so the quality value 100 does not change the output.
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
          selectedFileData = stream.toByteArray()
        }
      }
    }
  }

  /**
   * Opens the stream through the content resolver, and the caller reads it to the end and closes it.
   */
  private fun getContentFile(uri: Uri): InputStream {
    return contentResolver.openInputStream(uri)
  }
}
