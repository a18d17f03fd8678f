/*
 * Drives the add-or-edit stallion form. It fills the fields from an optional Stallion argument,
 * collects the photo, birth year, semen type and agent data, and saves through the activity-scoped
 * StallionViewModel. Saving runs validate first. If a photo was chosen, it uploads the file
 * through the fragment's own ImageUploadViewModel and waits for the image id; otherwise it posts
 * at once. Both paths end in attemptStallionPost, which picks add or update. Camera shots go into
 * a temp file and gallery picks into map.jpeg; both are downsampled and rewritten as JPEG. A
 * success message from the view model returns RESULT_OK to the caller and closes the activity.
 */
package com.velredor.app.ui.stallion.addstallion

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.NumberPicker
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.velredor.app.MyApplication
import com.velredor.app.R
import com.velredor.app.data.model.Stallion
import com.velredor.app.data.model.User
import com.velredor.app.ui.common.BaseFragment
import com.velredor.app.ui.common.ImageUploadViewModel
import com.velredor.app.ui.stallion.StallionViewModel
import com.velredor.app.util.Config
import com.velredor.app.util.UIUtils
import com.velredor.app.util.Utils
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import kotlinx.android.synthetic.main.fragment_new_stallion_home.view.*

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Calendar.getInstance
import java.util.Date

private const val ARG_PARAM1 = "param1"
/**
 * Back stack tags of the screens that the add forms open.
 */
const val FRAGMENT_SELECT_BREEDER = "param1_breeder_selection"
const val FRAGMENT_SELECT_SEED = "param1_seed_selection"
const val FRAGMENT_DETAILS_STALLION_ADD = "param1_stallion_details_edit"

class NewStallionHomeFragment : BaseFragment() {
    /**
     * Path of the image file to upload on save. It is set by createImageFile for camera shots and
     * to map.jpeg for gallery picks, and any non-empty value makes photoSelected true.
     */
    private var currentPhotoPath: String? = null
    /**
     * Birth year as text, taken from the edited stallion or from the year dialog. It only feeds
     * the date field; the post reads that field's text.
     */
    private var dateOfBirth: String? = null
    /**
     * Id reported by the photo upload. When editing, if it is still empty at post time, it takes
     * the existing stallion's photo value.
     */
    private var imageId: String? = null
    /**
     * Null in add mode and set from the launch argument when editing. After an update it is
     * replaced by the posted stallion, so the result intent carries the new values.
     */
    private var stallionExisting: Stallion? = null
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery pick.
     */
    private val REQUEST_IMAGE_CAPTURE = 1
    private val REQUEST_SELECT_PHOTO: Int = 2

    /**
     * Scoped to the activity, so this fragment, SelectTypeOfSeedFragment and the activity share
     * one instance and its semen type.
     */
    val viewModel: StallionViewModel by viewModels({ requireActivity() })
    /**
     * Scoped to this fragment; it uploads the photo file and reports the image id, errors and a
     * loading flag.
     */
    private val imageViewModel: ImageUploadViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            stallionExisting = it.getParcelable(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_new_stallion_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initOnClick()
        initObservers()
        initImageUploadObservers()
        this.view!!.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.new_stallion)
        // Fields are prefilled only when editing; in add mode they keep their layout defaults.
        stallionExisting?.let {
            updateFields()
        }
    }

    private fun updateFields() {

        stallionExisting?.let {
            view!!.et_stallion_name.setText(it.name)
            view!!.et_stallion_date_of_brith.setText(it.birth_year)
            view!!.et_stallion_race.setText(it.race)
            view!!.et_stallion_mantle.setText(it.mantle)
            view!!.et_stallion_document_no.setText(it.document)
            view!!.et_agent_email.setText(it.agent_email)
            view!!.et_agent_name.setText(it.agent_name)
            view!!.et_agent_phone.setText(it.agent_phone)

            // Hands the stallion's semen type to the shared view model, where the seed screen also
            // stores its choice and the post reads it.
            it.semen_type?.let { viewModel.setSemenType(it) }
            // updateDateLabel then writes dateOfBirth back into the same date field.
            it.birth_year?.let { dateOfBirth = it }
            updateDateLabel()

            if (!TextUtils.isEmpty(it.photo)) {
                Glide.with(MyApplication.context)
                    .load(it.photo)
                    .fallback(R.mipmap.ic_add_stallion_placeholder)
                    .placeholder(R.mipmap.ic_add_stallion_placeholder)
                    .into(view!!.iv_new_stallion)
            }
        }

    }

    /**
     * The image id observer is what continues a save after an upload: each id it emits sets
     * imageId and posts the stallion.
     */
    private fun initImageUploadObservers() {
        imageViewModel.loadingVisibility.observe(
            viewLifecycleOwner,
            { progress -> toggleProgressVisibility(progress) })
        imageViewModel.imageIdLiveData.observe(viewLifecycleOwner, { imageId ->
            this.imageId = imageId
            attemptStallionPost()
        })
        imageViewModel.errorMessage.observe(viewLifecycleOwner, { message -> Toast.makeText(activity, message, Toast.LENGTH_LONG).show() })
    }

    private fun toggleProgressVisibility(progress: Boolean) {
        if (progress) {
            view!!.findViewById<FrameLayout>(R.id.fl_new_stallion_progress)
                .visibility = View.VISIBLE
            view!!.findViewById<ScrollView>(R.id.sl_new_stallion)
                .visibility = View.GONE
        } else {
            view!!.findViewById<FrameLayout>(R.id.fl_new_stallion_progress)
                .visibility = View.GONE
            view!!.findViewById<ScrollView>(R.id.sl_new_stallion)
                .visibility = View.VISIBLE
        }
    }

    private fun initObservers() {
        // Same swap as toggleProgressVisibility, except that the progress frame is hidden through
        // UIUtils.hideView.
        viewModel.loadingVisibility.observe(
            viewLifecycleOwner,
            { progress ->

                if (progress) {
                    view!!.findViewById<FrameLayout>(R.id.fl_new_stallion_progress)
                        .visibility = View.VISIBLE
                    view!!.findViewById<ScrollView>(R.id.sl_new_stallion)
                        .visibility = View.GONE
                } else {

                    view!!.findViewById<ScrollView>(R.id.sl_new_stallion)
                        .visibility = View.VISIBLE

                    UIUtils.hideView(view!!.findViewById<FrameLayout>(R.id.fl_new_stallion_progress))
                }
            })
        viewModel.errorMessage.observe(
            viewLifecycleOwner,
            { errorMessage -> Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show() })
        // Runs after an add or update succeeds. It returns RESULT_OK with the stallion under the
        // extra "stallion" (only when editing), then finishes the activity.
        viewModel.successMessage.observe(viewLifecycleOwner, Observer<String> { message ->
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            val intent = Intent()

            stallionExisting?.let {
                intent.putExtra("stallion", it)
            }

            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        })

        // The handler is empty; the semen type is read from semenTypeLiveData.value when the
        // stallion is posted.
        viewModel.semenTypeLiveData.observe(viewLifecycleOwner, Observer {

        })
    }

    private fun initOnClick() {
        view!!.findViewById<Button>(R.id.btn_type_of_seeds)
            .setOnClickListener(View.OnClickListener { gotoSelectSeedTypeFragment() })

        view!!.btn_stallion.setOnClickListener { gotoStallionAgentInfoFragment() }
        view!!.btn_save_stallion.setOnClickListener { proceedStallionSaveAction() }
        // Tapping the photo offers camera or gallery, and the result arrives in onActivityResult.
        view!!.iv_new_stallion.setOnClickListener { showImportImageOption() }
        view!!.et_stallion_date_of_brith.setOnClickListener { showDateDialog() }
        view!!.iv_back.setOnClickListener { requireActivity().finish() }
    }

    /**
     * Picks a birth year only, with no month or day, and writes it to the date field on OK.
     */
    private fun showDateDialog() {
        val mDPView = layoutInflater.inflate(R.layout.custom_date_picker, null)
        val yearpicker = mDPView.findViewById<NumberPicker>(R.id.datePicker)
        // The range runs from 1997 up to the current calendar year, inclusive.
        yearpicker.maxValue = getInstance().get(Calendar.YEAR)
        yearpicker.minValue = 1997

        val builder = AlertDialog.Builder(activity!!)
        builder.setView(mDPView)
        builder.setTitle(R.string.year_of_birth)
        builder.setPositiveButton(
            R.string.ok
        ) { dialog, id ->
            dateOfBirth = "${yearpicker.value}"
            updateDateLabel()
        }.setNegativeButton(
            R.string.cancel,
        ) { dialog, id -> dialog.dismiss() }

        builder.create()
        builder.show()
    }

    private fun updateDateLabel() {
        view!!.et_stallion_date_of_brith.setText(dateOfBirth)
    }

    /**
     * Entry point for saving. Nothing happens if validation fails. With a photo, the post waits
     * for the upload's image id; otherwise it runs at once.
     */
    private fun proceedStallionSaveAction() {
        if (validate()) {
            if (photoSelected()) {
                val imgFile = File(currentPhotoPath!!)
                imageViewModel.uploadPhoto(imgFile)
            } else {
                attemptStallionPost()
            }
        }
    }

    /**
     * Builds the Stallion from the form's current text, so agent fields edited on the details
     * screen and the year from the dialog are included.
     */
    private fun attemptStallionPost() {
        val name = view!!.et_stallion_name.text.toString()
        val race = view!!.et_stallion_race.text.toString()
        val mantle = view!!.et_stallion_mantle.text.toString()
        val documentNo = view!!.et_stallion_document_no.text.toString()
        val dateOfBirth = view!!.et_stallion_date_of_brith.text.toString()
        val agentName = view!!.et_agent_name.text.toString()
        val agentEmail = view!!.et_agent_email.text.toString()
        val agentPhone = view!!.et_agent_phone.text.toString()

        val user: User = Utils.getUser()

        // Add mode sends id "0", the user's team id (or "0" when the user has none) and the user's
        // id as owner; user.id must not be null.
        var id: String = "0"
        var teamId: String =
            if (user.team_id != null) user.team_id!! else "0"
        var owner: String = user.id!!

        // Editing keeps the stallion's id, team and owner, each of which must be non-null. It also
        // reuses the stallion's photo when no new image was uploaded.
        stallionExisting?.let {
            id = it.id!!
            teamId = it.team_id!!
            owner = it.owner!!

            if (TextUtils.isEmpty(imageId)) {
                imageId = it.photo
            }
        }

        val semenType = viewModel.semenTypeLiveData.value
        // Dose counts are not editable here: they carry over from the edited stallion, or start at
        // 0 for a new one.
        val stallion = Stallion(
            id,
            owner,
            teamId,
            name,
            dateOfBirth,
            race,
            mantle,
            semenType,
            stallionExisting?.available_semen_doses ?: 0,
            stallionExisting?.used_semen_doses ?: 0,
            documentNo,
            agentName,
            agentPhone,
            agentEmail,
            imageId
        )
        // Whether to add or update depends only on whether a stallion argument was given.
        if (stallionExisting == null)
            viewModel.addStallion(stallion)
        else {
            // Replaced before the call so that, on success, the result intent holds what was sent.
            stallionExisting = stallion
            viewModel.updateStallion(stallion)
        }

    }

    /**
     * True once any file path is recorded, whether from the camera or the gallery.
     */
    private fun photoSelected(): Boolean {
        return !TextUtils.isEmpty(currentPhotoPath)
    }

    /**
     * Only the name is required. An empty name sets an error on that field, focuses it and returns
     * false; the other values read here are not checked.
     */
    private fun validate(): Boolean {
        var valid = false
        var focusView: View? = null
        val name = view!!.et_stallion_name.text.toString()
        val race = view!!.et_stallion_race.text.toString()
        val mantle = view!!.et_stallion_mantle.text.toString()
        val documentNo = view!!.et_stallion_document_no.text.toString()
        val dateOfBirth = view!!.et_stallion_date_of_brith.text.toString()
        val agentName = view!!.et_agent_name.text.toString()
        val agentEmail = view!!.et_agent_email.text.toString()
        val agentPhone = view!!.et_agent_phone.text.toString()

        if (TextUtils.isEmpty(name)) {
            view!!.et_stallion_name.error = getString(R.string.empty_field)
            focusView = view!!.et_stallion_name
        }

        if (focusView != null)
            focusView.requestFocus()
        else
            valid = true
        return valid
    }

    /**
     * Opens the agent screen under the back stack name FRAGMENT_DETAILS_STALLION_ADD; that screen
     * edits this form's agent fields directly.
     */
    private fun gotoStallionAgentInfoFragment() {
        doFragmentTransaction(
            NewStallionDetailsFragment.newInstance(""),
            R.id.fl_new_stallion_holder,
            FRAGMENT_DETAILS_STALLION_ADD
        )
    }

    private fun gotoSelectSeedTypeFragment() {
        doFragmentTransaction(
            SelectTypeOfSeedFragment.newInstance(""),
            R.id.fl_new_stallion_holder,
            FRAGMENT_SELECT_SEED
        )
    }

    private fun showImportImageOption() {
        AlertDialog.Builder(context)
            .setTitle(R.string.add_photo)
            .setPositiveButton(R.string.take_photo) { _, _ -> takePhoto() }
            .setNegativeButton(R.string.gallery) { _, _ -> openGallery() }
            .setIcon(R.mipmap.ic_launcher)
            .show()
    }

    private fun openGallery() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_SELECT_PHOTO)
    }

    /**
     * Asks for the camera permission first. When it is denied nothing happens, and in the
     * rationale case the request simply continues.
     */
    private fun takePhoto() {
        Dexter.withContext(context)
            .withPermission(Manifest.permission.CAMERA)
            .withListener(object : PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                    dispatchTakePictureIntent()
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse) {
                }

                override fun onPermissionRationaleShouldBeShown(
                    permission: PermissionRequest?,
                    token: PermissionToken?
                ) {
                    token?.continuePermissionRequest()
                }
            }).check()
    }

    /**
     * The camera app writes the full image into the file passed as EXTRA_OUTPUT, so the capture is
     * later read from that file rather than from the returned intent.
     */
    private fun dispatchTakePictureIntent() {
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            // Ensure that there's a camera activity to handle the intent
            takePictureIntent.resolveActivity(requireActivity().packageManager)?.also {
                // Create the File where the photo should go
                val photoFile: File? = try {
                    createImageFile()
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    null
                }
                // Continue only if the File was successfully created
                photoFile?.also {

                    // The FileProvider URI under Config.FILE_PROVIDER_AUTHORITY lets the camera
                    // app write into this app-specific file.
                    val photoURI: Uri = FileProvider.getUriForFile(
                        requireActivity(),
                        Config.FILE_PROVIDER_AUTHORITY,
                        it
                    )
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)

                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
                }
            }
        }
    }

    /**
     * Creates an empty, uniquely named .jpg in the app's external pictures folder. It records the
     * path in currentPhotoPath before the camera runs, which setCapturedImage relies on.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir: File? = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            "JPEG_${timeStamp}_", /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        ).apply {
            // Remember where the camera will write the photo
            currentPhotoPath = absolutePath
        }
    }

    /**
     * Camera results are read from currentPhotoPath. Gallery results need a non-null data intent
     * carrying the picked URI. Cancelled and other results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == AppCompatActivity.RESULT_OK) {
            setCapturedImage()
        } else if (requestCode == REQUEST_SELECT_PHOTO && resultCode == AppCompatActivity.RESULT_OK && data != null) {
            val uri = data.data
            val inputStream: InputStream
            try {
                val contentResolver: ContentResolver = activity!!.contentResolver
                // This stream is kept for the final decode, because the bounds pass and the EXIF
                // read each open their own.
                inputStream = contentResolver.openInputStream(uri!!)!!
                val opts = BitmapFactory.Options()
                opts.inJustDecodeBounds = true
                // With inJustDecodeBounds set, this call only fills outWidth and outHeight of the
                // picked image, read from a stream of its own.
                BitmapFactory.decodeStream(contentResolver.openInputStream(uri), null, opts)
                val width: Int = opts.outWidth
                val height: Int = opts.outHeight

                // The downsampling factor comes from integer division. A 4000x3000 picture with a
                // 1000x1000 target gives min(4, 3) = 3. A picture smaller than the target gives 0,
                // which is raised to 1 so it is decoded at full size.
                val factor = Math.max(1, Math.min(width / Config.IMAGE_WIDTH, height / Config.IMAGE_HEIGHT))

                opts.inJustDecodeBounds = false
                // The decoder treats inSampleSize as a power of two and rounds 3 down to 2, so
                // each side is halved.
                opts.inSampleSize = factor

                var bitmapSelected = BitmapFactory.decodeStream(inputStream, null, opts)

                if (bitmapSelected != null) {
                    // The first stream has been consumed by decoding, so read EXIF from a fresh one
                    val exifStream: InputStream = contentResolver.openInputStream(uri) ?: inputStream
                    bitmapSelected = modifyOrientation(bitmapSelected, exifStream)

                    // Every gallery pick overwrites the same map.jpeg in internal storage, and its
                    // path becomes the file to upload.
                    val mapFile: File = File(requireContext().filesDir, "map.jpeg")
                    writeBitmap(
                        mapFile, bitmapSelected!!, Bitmap.CompressFormat.JPEG,
                        Config.PHOTO_QUALITY
                    )

                    currentPhotoPath = mapFile.absolutePath
                    view!!.iv_new_stallion.setImageBitmap(bitmapSelected)
                }

            } catch (e: FileNotFoundException) {
                // A missing or unreadable URI ends here with a toast, leaving currentPhotoPath and
                // the preview as they were.
                e.printStackTrace()
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_LONG).show()
            }

        }
    }

    /**
     * Reads the EXIF orientation from the stream, treating a missing tag as normal. It returns the
     * bitmap rotated by 90, 180 or 270 degrees, or mirrored horizontally or vertically, to match.
     * Any other value returns the input bitmap unchanged.
     */
    @Throws(IOException::class)
    fun modifyOrientation(bitmap: Bitmap, inputStream: InputStream): Bitmap? {

        val ei: ExifInterface = ExifInterface(inputStream)
        val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                return rotate(bitmap, 90f)
            }
            ExifInterface.ORIENTATION_ROTATE_180 -> {
                return rotate(bitmap, 180f)
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                return rotate(bitmap, 270f)
            }
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> {
                return flip(bitmap, true, false)
            }
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                return flip(bitmap, false, true)
            }
            else -> return bitmap
        }
    }

    /**
     * Builds a new bitmap through the rotation matrix with filtering on; for 90 and 270 degrees,
     * the result's width and height are swapped.
     */
    private fun rotate(bitmap: Bitmap, degrees: Float): Bitmap? {
        val matrix = Matrix()
        matrix.postRotate(degrees)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * A scale of -1 on an axis mirrors the image along that axis, and createBitmap places the
     * mirrored result back at the origin.
     */
    private fun flip(bitmap: Bitmap, horizontal: Boolean, vertical: Boolean): Bitmap? {
        val matrix = Matrix()
        matrix.preScale((if (horizontal) -1 else 1).toFloat(), (if (vertical) -1 else 1).toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Downsamples the camera file with the same factor rule as gallery picks. It then overwrites
     * that same file with the recompressed JPEG, so the upload sends the smaller image.
     */
    private fun setCapturedImage() {
        var opts = BitmapFactory.Options()
        opts.inJustDecodeBounds = true
        BitmapFactory.decodeFile(currentPhotoPath, opts)
        val width: Int = opts.outWidth
        val height: Int = opts.outHeight

        val factor = Math.max(1, Math.min(width / Config.IMAGE_WIDTH, height / Config.IMAGE_HEIGHT))

        opts.inJustDecodeBounds = false
        opts.inSampleSize = factor
        opts.inPurgeable = true

        val bitmap = BitmapFactory.decodeFile(currentPhotoPath, opts)
        val mapFile: File = File(currentPhotoPath)
        writeBitmap(
            mapFile, bitmap, Bitmap.CompressFormat.JPEG,
            Config.PHOTO_QUALITY
        )
        view!!.iv_new_stallion.setImageBitmap(bitmap)
    }

    private fun writeBitmap(
        f: File,
        bitmap: Bitmap,
        format: Bitmap.CompressFormat,
        quality: Int
    ) {
        // use closes the stream even if compress throws; opening the stream truncates the file, so
        // each call rewrites it.
        FileOutputStream(f).use { os ->
            bitmap.compress(format, quality, os)
            os.flush()
        }
    }

    companion object {

        private const val ARG_PARAM1 = "param1"

        /**
         * A null Stallion puts the form in add mode; a non-null one is prefilled and updated on
         * save.
         */
        @JvmStatic
        fun newInstance(param1: Stallion?) =
            NewStallionHomeFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_PARAM1, param1)
                }
            }
    }
}
