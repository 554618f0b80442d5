/*
 * Gets one source image for an editing mode, either from a camera capture or from a gallery
 * picker, and forwards its file path to the editor chosen by that mode. The camera button opens
 * the in-app camera for the two portrait modes. For other modes it uses the system capture intent,
 * which writes into a file made by createImageFile, and onActivityResult then forwards that file's
 * path. The gallery button launches the image picker, whose callback checks each returned path
 * with isImageSupported before calling openActivity. Both buttons first check runtime permissions,
 * and onRequestPermissionsResult resumes the same action once they are granted.
 */
package com.telrania.policer.preview

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.telrania.policer.CustomImagePickerComponents
import com.telrania.policer.R
import com.telrania.policer.camera.activity.CameraActivity
import com.telrania.policer.effects.EffectsActivity
import com.telrania.policer.filters.FiltersActivity
import com.telrania.policer.freecrop.FreeCropActivity
import com.telrania.policer.main.MainActivity
import com.esafirm.imagepicker.features.ImagePickerComponentsHolder
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerLauncher
import com.esafirm.imagepicker.features.ImagePickerMode
import com.esafirm.imagepicker.features.ImagePickerSavePath
import com.esafirm.imagepicker.features.ReturnMode
import com.esafirm.imagepicker.features.registerImagePicker
import com.esafirm.imagepicker.model.Image
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Objects

/**
 * Lets the user pick a source image from the camera or the gallery, then hands its path to the
 * editor for the selected mode and finishes itself.
 */
class PreviewActivity : AppCompatActivity() {

    /**
     * Read from the SELECTED_MODE extra in onCreate; MODE_MEN and MODE_WOMEN use the in-app
     * camera, any other value the system capture intent.
     */
    private var mMode = MainActivity.MODE_MEN

    /**
     * Storage rights used for gallery access below API 33; permissions() picks between this array
     * and the API 33 one.
     */
    private var storage_permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * On API 33 and later, media reads need READ_MEDIA_IMAGES instead of the legacy storage pair.
     */
    var storage_permissions_33 = arrayOf(
        Manifest.permission.READ_MEDIA_IMAGES
    )

    // From API 33 WRITE_EXTERNAL_STORAGE is never granted, so the camera asks for CAMERA alone.
    private val camera_permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        arrayOf(Manifest.permission.CAMERA)
    else arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * A null context yields true, as does an empty permission list; otherwise the first permission
     * not granted returns false.
     */
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(
                        context,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
        }
        return true
    }


    /**
     * EXTRA_IMAGE_PATH serves as both the saved-state key for the capture path and the extra that
     * carries the image path to the editor.
     */
    companion object {
        private const val REQUEST_CODE_OPEN_CAMERA = 1
        private const val REQUEST_CODE_CAMERA_PERMISSION = 2
        private const val REQUEST_CODE_READ_PERMISSION = 3

        const val EXTRA_IMAGE_PATH = "android.intent.extra.IMAGE_PATH"

        /**
         * Results with this code are handled in onActivityResult: OK closes this screen, a cancel
         * shows the face-detection message.
         */
        private const val RC_EDIT_ACTIVITY = 4
    }

    /**
     * Holds the capture file path between openCameraIntent and the camera result; it stays null
     * until createImageFile runs.
     */
    private var mImageFilePath: String? = null
    /**
     * Shared with the picker config as its selectedImages, and refilled by each picker result.
     */
    val images = arrayListOf<Image>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A window feature must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_preview)
        // The capture file's path outlives the process while the camera app is in front.
        mImageFilePath = savedInstanceState?.getString(EXTRA_IMAGE_PATH)

        // On first launch this asks for the storage or media read rights; the answer comes back
        // under REQUEST_CODE_OPEN_CAMERA.
        if(!hasPermissions(this,*permissions())){
            ActivityCompat.requestPermissions(
                this,
                permissions(),
                REQUEST_CODE_OPEN_CAMERA
            )
        }

        // Any exception thrown while setting up the buttons is only logged, so the screen stays
        // open, possibly with no click listeners.
        try {
            mMode = intent.getIntExtra("android.intent.extra.SELECTED_MODE", MainActivity.MODE_MEN)

            findViewById<FloatingActionButton>(R.id.fab_camera).setOnClickListener {
                if (isPermissionsGranted(camera_permissions)) {
                    when (mMode) {
                        MainActivity.MODE_MEN, MainActivity.MODE_WOMEN -> {
                            openCameraActivity()
                        }
                        else -> {
                            openCameraIntent()
                        }
                    }
                } else {
                    requestForPermissions(camera_permissions, REQUEST_CODE_CAMERA_PERMISSION)
                }
            }

            findViewById<FloatingActionButton>(R.id.fab_gallery).setOnClickListener {
                if (isPermissionsGranted(permissions())) {
                    openGallery()
                } else {
                    requestForPermissions(permissions(), REQUEST_CODE_READ_PERMISSION)
                }
            }
        } catch (e: Exception) {
            Log.e("Error", e.message.toString())
        }
    }

    /**
     * Example: on API 33 this returns only READ_MEDIA_IMAGES; on API 32 it returns
     * READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE.
     */
    fun permissions() : Array<String> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            storage_permissions_33
        } else storage_permissions
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Saving a null path is allowed, and onCreate then restores null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(EXTRA_IMAGE_PATH, mImageFilePath)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // mImageFilePath is set by createImageFile (and restored with the saved state), so a
        // camera result without a prepared file is dropped.
        if (requestCode == REQUEST_CODE_OPEN_CAMERA && resultCode == RESULT_OK && mImageFilePath != null) {
            // The result intent is ignored because EXTRA_OUTPUT made the camera write straight
            // into the prepared file.
            openActivity(mImageFilePath!!)
        }

        if (requestCode == RC_EDIT_ACTIVITY) {
            when (resultCode) {
                RESULT_OK -> {
                    finish()
                }
                RESULT_CANCELED -> {
                    showPopUp("Failed to detect face, Please select other image")
                }
            }
        }
    }

    /**
     * Finishing right after the start means Back from the camera does not return to this screen.
     */
    private fun openCameraActivity() {
        startActivity(
            Intent(this, CameraActivity::class.java).putExtra(
                "android.intent.extra.SELECTED_MODE",
                mMode
            )
        )
        finish()
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }


    /**
     * MODE_MEN and MODE_WOMEN go to FreeCropActivity, MODE_EDIT to FiltersActivity, and
     * MODE_EFFECTS or any other value to EffectsActivity. The mode is passed on, and CAMERA_MODE
     * is always false here. This screen then finishes.
     */
    private fun openActivity(path: String) {
        startActivity(
            Intent(
                this,
                when (mMode) {
                    MainActivity.MODE_MEN -> FreeCropActivity::class.java
                    MainActivity.MODE_WOMEN -> FreeCropActivity::class.java
                    MainActivity.MODE_EFFECTS -> EffectsActivity::class.java
                    MainActivity.MODE_EDIT -> FiltersActivity::class.java
                    else -> EffectsActivity::class.java
                }
            ).putExtra(
                EXTRA_IMAGE_PATH,
                path
            ).putExtra(
                "android.intent.extra.SELECTED_MODE",
                mMode
            ).putExtra(
                "android.intent.extra.CAMERA_MODE",
                false
            )
        )
        finish()
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }


    /**
     * super is not called, so Back never closes the screen directly; it leaves only through the
     * Yes card.
     */
    override fun onBackPressed() {
        val alertBuilder = AlertDialog.Builder(this)
        val viewGroup: ViewGroup = findViewById(android.R.id.content)
        val dialogView: View =
            LayoutInflater.from(this).inflate(R.layout.dialog_custom, viewGroup, false)
        alertBuilder.setView(dialogView)
        val cardYes: CardView = dialogView.findViewById(R.id.cv_yes)
        val cardNo: CardView = dialogView.findViewById(R.id.cv_no)
        val alertDialog = alertBuilder.create()
        // A non-cancelable dialog ignores outside taps and Back, so it closes only through one of
        // its two cards.
        alertDialog.setCancelable(false)
        // The transparent window background leaves only the inflated custom layout visible.
        Objects.requireNonNull(alertDialog.window)!!.setBackgroundDrawableResource(android.R.color.transparent)
        alertDialog.show()
        cardYes.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            alertDialog.cancel()
        }
        cardNo.setOnClickListener { alertDialog.cancel() }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the first result is checked. On API 33 that is the single media permission; below
        // it, READ_EXTERNAL_STORAGE, the first entry of storage_permissions.
        if (requestCode == REQUEST_CODE_READ_PERMISSION && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery()
            }
        }
        // Once the camera rights are granted, the camera button's action runs.
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION && isPermissionsGranted(camera_permissions)) {
            findViewById<FloatingActionButton>(R.id.fab_camera).performClick()
        }
    }

    /**
     * Declared as a property initializer so the launcher is registered while the activity is being
     * constructed, before it starts, as activity result registration requires.
     */
    private val imagePickerLauncher: ImagePickerLauncher = registerImagePicker {
        images.clear()
        images.addAll(it)
        // Every returned image is checked in turn, and each supported one calls openActivity,
        // which starts an editor and finishes this activity.
        for (img in images) {
            try {
                if(isImageSupported(img.path)){
                    openActivity(img.path)
                }else {
                    showPopUp("Unsupported image")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this, "" + e.localizedMessage, Toast.LENGTH_SHORT).show()
            }catch (e: OutOfMemoryError) {
                e.printStackTrace()
                Toast.makeText(this, "" + e.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun openGallery() {
        imagePickerLauncher.launch(createConfig())
    }

    private fun createConfig(): ImagePickerConfig {
        // The picker's internal components are replaced globally before each launch, so this must
        // run before launch() in openGallery.
        ImagePickerComponentsHolder.setInternalComponent(
            CustomImagePickerComponents(
                this,
                true
            )
        )
        return ImagePickerConfig {
            mode = ImagePickerMode.SINGLE
            language = "en" // Set image picker language
            theme = R.style.AppTheme
            returnMode = ReturnMode.NONE
            isFolderMode = true
            isIncludeVideo = false
            isOnlyVideo = false
            arrowColor = Color.WHITE
            folderTitle = "Folder" // Folder title
            imageTitle = "Tap to select" // Image title
            doneButtonText = "DONE" // Done button title
            isShowDoneButtonAlways = true // Always show done button
            limit = 8 // Max images can be selected
            isShowCamera = false // Show camera button
            savePath =
                ImagePickerSavePath("Camera") // Image capture folder name
            // This second assignment replaces the one above, so the picker's save path is the
            // absolute external storage root.
            savePath = ImagePickerSavePath(
                Environment.getExternalStorageDirectory().path,
                isRelative = false
            )
            // Passing the shared list preselects the images from the previous pick.
            selectedImages = images
        }
    }

    private fun showPopUp(text: String){
        // R.id.cl_root must exist in activity_preview, or the Snackbar has no view to attach to.
        Snackbar.make(findViewById<FrameLayout>(R.id.cl_root),text,Snackbar.LENGTH_SHORT).show()
    }

    private fun openCameraIntent() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // If no app handles ACTION_IMAGE_CAPTURE, the tap does nothing at all.
        if (intent.resolveActivity(packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()

                if (photoFile != null) {
                    // The authority must match a FileProvider declared in the manifest; a mismatch
                    // or an uncovered path throws, and the generic catch below turns that into the
                    // failure message.
                    val photoUri = FileProvider.getUriForFile(
                        this,
                        "$packageName.provider", photoFile
                    )
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                    startActivityForResult(intent, REQUEST_CODE_OPEN_CAMERA)
                }
            } catch (ex: IOException) {
                showPopUp("Failed to launch camera")
            }catch (e: Exception){
                showPopUp("Failed to launch camera")
            }
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // The stamp uses the device's default locale; createTempFile adds random characters
        // between this prefix and ".jpg", so two captures in the same second still get different
        // names.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "IMG_${timeStamp}_"
        // App-specific external storage needs no storage permission. If it is unavailable and this
        // returns null, createTempFile falls back to the system temp directory.
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(imageFileName, ".jpg", storageDir)
        // The path is stored as a side effect, because onActivityResult reads it once the camera
        // returns.
        mImageFilePath = image.absolutePath
        return image
    }

    private fun isImageSupported(path: String): Boolean {
        // At API 19 (KitKat) and below, every path is accepted without a check.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return true
        }

        // The check uses the last three characters, case-insensitively. Example: "/sdcard/a.GIF"
        // gives "GIF" and returns false, while "/sdcard/a.jpeg" gives "peg" and goes on to the
        // decode check.
        val extension = path.substring(path.length - 3)
        if (extension.equals("gif", ignoreCase = true)) {
            return false
        }

        return try {
            val options = BitmapFactory.Options()
            BitmapFactory.decodeFile(path, options)
            // decodeFile fills outWidth and outHeight when it reads the image; a file it can't
            // decode leaves them non-positive, so this returns false.
            options.outWidth > 0 && options.outHeight > 0
        } catch (e : Exception) {
            false
        }
    }

    /**
     * The same check as hasPermissions but with this activity as the context; an empty array
     * returns true.
     */
    private fun isPermissionsGranted(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            )
                return false
        }
        return true
    }

    private fun requestForPermissions(permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(
            this,
            permissions,
            requestCode
        )
    }
}
