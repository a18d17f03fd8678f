/*
 * Edits or creates a broodmare record from a form, and can attach a photo taken with the camera or
 * picked from the gallery. Saving first validates the form. When a local photo path is set, it
 * uploads the photo through ImageUploadViewModel, and the returned image id then triggers the add
 * or update on AddBroodmareViewModel. That view model's success message sets the activity result
 * and finishes the activity. Photos are downsampled and rewritten to a local JPEG whose path is
 * kept in currentPhotoPath, and that path alone decides whether an upload runs before the save.
 * The breeder and reproductive state come from LiveData on the activity-scoped view model, not
 * from this fragment's own inputs.
 */
package com.velredor.app.ui.addmare

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.viewModels
import com.bumptech.glide.Glide
import com.velredor.app.R
import com.velredor.app.data.PreferenceManager
import com.velredor.app.data.model.Broodmare
import com.velredor.app.data.model.User
import com.velredor.app.ui.common.BaseFragment
import com.velredor.app.ui.common.ImageUploadViewModel
import com.velredor.app.util.Config
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class AddBroodMareHomeFragment : BaseFragment() {
    /**
     * Set only from the "param1" argument. When non-null the form is in edit mode, and
     * getBroodMareWithData mutates and returns this same instance.
     */
    private var broodmareEdit: Broodmare? = null
    /**
     * Year as text, for example "2015", set from the year picker or from the edited mare. It can
     * stay null for a new mare if no year is picked.
     */
    private var dateOfBirth: String? = null
    private var breederDate: Date? = null
    /**
     * Copy of the view model's reproductiveState, kept current by the observer registered in
     * initDataObserver.
     */
    private var reProductiveState: String? = null
    /**
     * Path of the local JPEG to upload. A non-empty value makes performSaveAction upload before
     * saving.
     */
    private var currentPhotoPath: String? = null
    // The camera's file, taken as the photo only once the camera returns OK.
    private var capturedPhotoPath: String? = null
    /**
     * Id returned by the image upload and written to the broodmare's photo field. For edits it is
     * written only when non-empty, so an existing photo is kept.
     */
    private var imageId:String?=null
    /**
     * Scoped to the host activity, so its LiveData values are shared across that activity's
     * fragments instead of being tied to this one.
     */
    private val broodmareViewModel: AddBroodmareViewModel by viewModels({ requireActivity() })
    private val imageViewModel:ImageUploadViewModel by viewModels()
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * camera result from a gallery result.
     */
    val REQUEST_IMAGE_CAPTURE:Int=1
    val REQUEST_SELECT_PHOTO:Int=2
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(arguments!=null) {
            broodmareEdit = arguments?.getParcelable("param1")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_mare_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners and observers are wired before updateViews pushes the edited mare's
        // reproductive state, so the observer that copies it into reProductiveState is already
        // registered.
        initActions()
        initMessageObservers()
        initProgressbarObservers()
        initDataObserver()
        initImageUploadObservers()
        broodmareEdit?.let {
            updateViews(it)
        }
        requireView().findViewById<TextView>(R.id.txtTitle).text=getString(if (broodmareEdit == null) R.string.new_broodmare else R.string.edit)

    }

    private fun initImageUploadObservers() {
        imageViewModel.loadingVisibility.observe(viewLifecycleOwner){
            toggleProgressView(it)
        }
        // A finished upload continues the save. The new id is stored first so that
        // getBroodMareWithData can put it into the record.
        imageViewModel.imageIdLiveData.observe(viewLifecycleOwner){
           imageId=it
            postBroodmare()

        }
        imageViewModel.errorMessage.observe(viewLifecycleOwner){
            Toast.makeText(activity, it, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Fills the form from an existing broodmare. reproductive_status must be non-null, or the !!
     * below throws.
     */
    private fun updateViews(broodmare: Broodmare) {
        requireView().findViewById<EditText>(R.id.et_first_name).setText(broodmare.name)
        dateOfBirth=broodmare.birth_year
        updateDateLabel()
        requireView().findViewById<EditText>(R.id.et_race).setText(broodmare.race)
        requireView().findViewById<EditText>(R.id.et_mantle).setText(broodmare.mantle)
        requireView().findViewById<EditText>(R.id.et_document_no).setText(broodmare.document)
        requireView().findViewById<EditText>(R.id.et_no_of_pregnancies).setText(broodmare.pregnancies)
        requireView().findViewById<EditText>(R.id.et_body_condition_score).setText(broodmare.body_condition_score)
        // The photo is loaded only when it is a non-empty, valid URL. Otherwise the layout's own
        // image stays.
        if(!TextUtils.isEmpty(broodmare.photo)&&URLUtil.isValidUrl(broodmare.photo)) {
            Glide.with(this@AddBroodMareHomeFragment).load(broodmare.photo).placeholder(R.mipmap.horse)
                .into(requireView().findViewById(R.id.iv_horse))
        }
        // The state goes into the shared view model rather than the field, so the
        // reproductiveState observer sets reProductiveState from the same source a selection
        // screen would use.
        broodmareViewModel.setReproductiveState(broodmare.reproductive_status!!)


    }

    private fun initDataObserver() {
        broodmareViewModel.selectedBreeder.observe(viewLifecycleOwner){
            requireView().findViewById<TextView>(R.id.tv_selected_breeder).text=it.name
        }
        broodmareViewModel.reproductiveState.observe(viewLifecycleOwner){
            reProductiveState=it
        }
    }

    private fun initProgressbarObservers() {
        broodmareViewModel.loadingVisibility.observe(viewLifecycleOwner){
            toggleProgressView(it)
        }
    }

    private fun initMessageObservers() {
        broodmareViewModel.errorMessage.observe(viewLifecycleOwner){
            Toast.makeText(context, it, Toast.LENGTH_LONG).show()
        }
        // A success ends the activity with RESULT_OK. For edits the mutated broodmare is returned
        // under the "broodmare" extra; for a new mare the intent carries no extra.
        broodmareViewModel.successMessageLiveData.observe(viewLifecycleOwner){
            Toast.makeText(context, it, Toast.LENGTH_LONG).show()
            val intent = Intent()
            broodmareEdit?.let {
                intent.putExtra("broodmare", it)
            }
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }

    /**
     * Both view models' loading flags call this, so either request swaps the form for the progress
     * overlay, and whichever reports false last restores the form.
     */
    private fun toggleProgressView(loading: Boolean) {
        if(loading){
            requireView().findViewById<RelativeLayout>(R.id.rl_progress).visibility=View.VISIBLE
            requireView().findViewById<ScrollView>(R.id.sl_new_mare).visibility=View.GONE
        }else{
            requireView().findViewById<RelativeLayout>(R.id.rl_progress).visibility=View.GONE
            requireView().findViewById<ScrollView>(R.id.sl_new_mare).visibility=View.VISIBLE
        }
    }

    private fun initActions() {
        requireView().findViewById<Button>(R.id.btn_breeder).setOnClickListener {
            showBreederSelectionFragment()
        }
        requireView().findViewById<Button>(R.id.btn_reproductive_state).setOnClickListener {
            showReproductiveStateSelectionFragment()
        }
        requireView().findViewById<Button>(R.id.btn_save_broodmare).setOnClickListener {
            performSaveAction()
        }
        requireView().findViewById<ImageView>(R.id.iv_horse).setOnClickListener {
            showImportImageOption()
        }
        // The date field opens a year picker instead of taking typed input.
        requireView().findViewById<EditText>(R.id.et_date_of_brith).setOnClickListener{
            showDateDialog()
        }
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            activity?.finish()
        }
    }

    /**
     * Shows a year-only picker bounded from 1997 to the current calendar year. OK stores the
     * chosen year as text in dateOfBirth and copies it into the field; Cancel leaves both
     * unchanged.
     */
    private fun showDateDialog() {
        val dialogView=layoutInflater.inflate(R.layout.custom_date_picker, null)
        val picker =  dialogView.findViewById<NumberPicker>(R.id.datePicker)
        picker.maxValue = Calendar.getInstance().get(Calendar.YEAR)
        picker.minValue=1997;
        // activity!! throws if the fragment is not attached.
        val dialogBuilder = AlertDialog.Builder(activity!!)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setTitle(
            R.string.year_of_birth)
        dialogBuilder.setPositiveButton(R.string.ok) { dialog, whichButton ->
            dateOfBirth=picker.value.toString()
            updateDateLabel()
        }.setNegativeButton(R.string.cancel
        ) { dialog, whichButton -> dialog.dismiss() }
        dialogBuilder.create()
        dialogBuilder.show()
    }

    /**
     * With a photo path the save runs in two steps. The upload runs first, and postBroodmare is
     * then called from the imageIdLiveData observer, so the record can carry the returned id.
     */
    private fun performSaveAction() {
        if(validate()){
            if(photoSelected()){
                postPhoto()
            }else{
                postBroodmare()
            }
        }
    }

    private fun postPhoto() {
        // Non-null here, because performSaveAction calls this only after photoSelected returned
        // true.
        val file=File(currentPhotoPath!!)
        imageViewModel.uploadPhoto(file)
    }

    private fun postBroodmare() {
        val broodmare=getBroodMareWithData()
        // getBroodMareWithData gives a new record the id -1, which selects add. An edited mare
        // keeps its own id and is updated.
        if(broodmare.id==-1){
            broodmareViewModel.addBroodmare(broodmare)
        }else{
            broodmareViewModel.updateBroodmare(broodmare)
        }
    }

    private fun photoSelected(): Boolean {
        return !TextUtils.isEmpty(currentPhotoPath)
    }

    /**
     * Builds the record to send from the stored user, the form fields and the selections. The user
     * JSON from PreferenceManager must contain an id, or the !! throws; a missing team_id becomes
     * "0".
     */
    private fun getBroodMareWithData():Broodmare{
        val user = Gson().fromJson(
            PreferenceManager.instance.getUserData(),
            User::class.java
        )
        val user_id = user.id!!
        var team_id = "0"
        if (user.team_id != null) {
            team_id = user.team_id!!
        }
        // An edit keeps the mare's breeder unless another one was picked.
        val breeder_id=broodmareViewModel.selectedBreeder.value?.id ?: broodmareEdit?.breeder
        val name=requireView().findViewById<EditText>(R.id.et_first_name).text.toString()
        val date_of_brith=dateOfBirth
        val race=requireView().findViewById<EditText>(R.id.et_race).text.toString()
        val attitude="bb"
        val mantle=requireView().findViewById<EditText>(R.id.et_mantle).text.toString()
        val document_no=requireView().findViewById<EditText>(R.id.et_document_no).text.toString()
        val no_of_pregnancies=requireView().findViewById<EditText>(R.id.et_no_of_pregnancies).text.toString()
        val body_condition_score=requireView().findViewById<EditText>(R.id.et_body_condition_score).text.toString()
        // If no reproductive state was ever selected, "reprod_state_maiden" is used.
        var reproductiveState=reProductiveState?:"reprod_state_maiden"
        // In edit mode the existing object is overwritten in place and returned, so the instance
        // later put into the activity result holds the saved values. Notes are cleared to an empty
        // string on each save.
        broodmareEdit?.let {
            it.breeder=breeder_id
            it.name=name
            it.birth_year=date_of_brith
            it.race=race
            it.attitude=attitude
            it.mantle=mantle
            it.document=document_no
            it.pregnancies=no_of_pregnancies
            it.body_condition_score=body_condition_score
            it.notes=""
            it.reproductive_status=reproductiveState
            if(!TextUtils.isEmpty(imageId)){
                it.photo=imageId
            }
            return it
        }
        // A new record gets id -1, an empty string in the slot after breeder_id, empty notes, and
        // imageId, which is null when no photo was uploaded.
        return Broodmare(-1,user_id,team_id,breeder_id,"",name,date_of_brith,race,attitude,mantle,document_no,no_of_pregnancies,body_condition_score,"",reproductiveState,imageId)
    }

    private fun updateDateLabel() {
        requireView().findViewById<EditText>(R.id.et_date_of_brith).setText(dateOfBirth)
    }

    /**
     * Both selection screens are placed in fl_new_broodmare_holder through doFragmentTransaction,
     * each under its own tag.
     */
    private fun showReproductiveStateSelectionFragment() {
        doFragmentTransaction(AddReproductiveStateFragment.newInstance(""),
            R.id.fl_new_broodmare_holder,"param1_seed_selection")
    }

    private fun showBreederSelectionFragment() {
        doFragmentTransaction(SelectBreederListFragment.newInstance(),
            R.id.fl_new_broodmare_holder,"param1_breeder_selection")
    }

    /**
     * Only the name is required. An empty name sets an error on its field, moves focus there and
     * blocks the save; the other values read here do not affect the result.
     */
    private fun validate(): Boolean {
        val selectedBreeder=broodmareViewModel.selectedBreeder.value
        val name=requireView().findViewById<EditText>(R.id.et_first_name).text.toString()
        val race=requireView().findViewById<EditText>(R.id.et_race).text.toString()
        val document_no=requireView().findViewById<EditText>(R.id.et_document_no).text.toString()
        val body_condition_score=requireView().findViewById<EditText>(R.id.et_body_condition_score).text.toString()
        val no_of_pregnancies=requireView().findViewById<EditText>(R.id.et_no_of_pregnancies).text.toString()
        var view:View?=null
        var valid =true
        if(TextUtils.isEmpty(name)){
            valid = false
            requireView().findViewById<EditText>(R.id.et_first_name).error=getString(R.string.empty_field)
            view=requireView().findViewById<EditText>(R.id.et_first_name)
        }
        view?.requestFocus()
        return valid
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The camera writes to the file made in createImageFile. Only an OK result promotes that
        // path to currentPhotoPath, after which setPic shrinks the file in place.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            currentPhotoPath = capturedPhotoPath
            setPic()
        }else if (requestCode == REQUEST_SELECT_PHOTO && resultCode == Activity.RESULT_OK && data!=null) {
            try {
                val imageUri = data.data
                val imageStream: InputStream = activity!!.contentResolver.openInputStream(imageUri!!)!!
                // Step 1: Decode bounds (we need metadata for the first sampling)
                val bmOptions = BitmapFactory.Options().apply {
                    inJustDecodeBounds = true
                }
                activity!!.contentResolver.openInputStream(imageUri)?.use { BitmapFactory.decodeStream(it, null, bmOptions) }
                // Step 2: Calculate inSampleSize for further reuse
                val (width: Int, height: Int) = bmOptions.run { outWidth to outHeight }
                // Integer division keeps the sample a whole number. For example, a 4000x3000 image
                // with limits of 1000x1000 gives min(4, 3) = 3, which BitmapFactory rounds down to
                // the power of two 2. An image smaller than the limits, or a failed bounds decode
                // that leaves -1, gives 1.
                val inSampleSize=Math.max(1, Math.min(width / Config.IMAGE_WIDTH, height / Config.IMAGE_HEIGHT))
                // Step 3: Decode bitmap with needed inSampleSize

                val decodeFromStreamOptions = BitmapFactory.Options().apply {
                    inJustDecodeBounds = false
                    this.inSampleSize = inSampleSize
                }
                // A null bitmap, from data that cannot be decoded, skips the block below and
                // leaves the previous photo and path in place.
                var bitmap = imageStream.use { BitmapFactory.decodeStream(it, null, decodeFromStreamOptions) }
                if (bitmap != null) {
                    // The decode has used up imageStream: EXIF is read from a fresh one.
                    bitmap=activity!!.contentResolver.openInputStream(imageUri)!!.use { modifyOrientation(bitmap, it) }
                    val file = File(requireContext().filesDir, "map.jpeg")
                    writeBitmap(file, bitmap!!, Bitmap.CompressFormat.JPEG, Config.PHOTO_QUALITY)
                    currentPhotoPath = file.absolutePath
                    requireView().findViewById<ImageView>(R.id.iv_horse).setImageBitmap(bitmap)
                }

            } catch (e: IOException) {
                e.printStackTrace()
                Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Reads the EXIF orientation from the stream and returns a corrected copy. Transpose,
     * transverse and undefined orientations return the input bitmap unchanged.
     */
    @Throws(IOException::class)
    fun modifyOrientation(bitmap: Bitmap, inputStream: InputStream): Bitmap? {
        val ei = ExifInterface(inputStream)
        val orientation: Int = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                rotate(bitmap, 90f)
            }
            ExifInterface.ORIENTATION_ROTATE_180 -> {
                rotate(bitmap, 180f)
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                rotate(bitmap, 270f)
            }
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> {
                flip(bitmap, true, false)
            }
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                flip(bitmap, false, true)
            }
            else -> bitmap
        }
    }

    /**
     * postRotate turns the whole image, so 90 and 270 degrees swap width and height in the result.
     * createBitmap with filtering returns a new bitmap.
     */
    private fun rotate(bitmap: Bitmap, degrees: Float): Bitmap? {
        val matrix = Matrix()
        matrix.postRotate(degrees)
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        return rotated
    }

    private fun flip(bitmap: Bitmap, horizontal: Boolean, vertical: Boolean): Bitmap? {
        val matrix = Matrix()
        // A scale of -1 on an axis mirrors the image across that axis; the other axis keeps scale
        // 1.
        matrix.preScale(if (horizontal) -1f else 1f, if (vertical) -1f else 1f)
        val flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        return flipped
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {

    }


    /**
     * The positive button takes a photo with the camera and the negative button opens the gallery.
     * Both paths finish in onActivityResult.
     */
    private fun showImportImageOption() {
        AlertDialog.Builder(getContext())
            .setTitle(R.string.add_photo)
            .setPositiveButton(R.string.take_photo
            ) { dialog, which -> takePhoto() }
            .setNegativeButton(R.string.gallery
            ) { dialog, which ->
                openGallery()
            }
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show()
    }

    private fun openGallery() {
        val pickPhoto = Intent(Intent.ACTION_PICK)
        pickPhoto.setType("image/*");
        startActivityForResult(pickPhoto, REQUEST_SELECT_PHOTO)
    }

    private fun takePhoto() {
        // Dexter checks the CAMERA permission before starting the camera. When a rationale is due,
        // the request simply continues without showing one, and a denial does nothing.
        Dexter.withContext(getContext()).withPermission(Manifest.permission.CAMERA)
            .withListener(object : PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                    dispatchTakePictureIntent()
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse) {}
                override fun onPermissionRationaleShouldBeShown(
                    permission: PermissionRequest?,
                    token: PermissionToken?
                ) {
                    token?.continuePermissionRequest()
                }

            }).check()
    }

    /**
     * Starts the camera with an output Uri from FileProvider. Nothing happens when no camera app
     * resolves the intent or when the file cannot be created.
     */
    private fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(activity!!.packageManager) != null) {
            // Create the File where the photo should go
            var photoFile:File?=null
            try {
               photoFile= createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match a FileProvider declared in the manifest, and the file's
                // directory must be covered by its paths, or getUriForFile throws
                // IllegalArgumentException.
                val photoURI = FileProvider.getUriForFile(activity!!,
                    Config.FILE_PROVIDER_AUTHORITY,
                    photoFile
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
            }
        }
    }

    /**
     * createTempFile appends random characters to the prefix, so names stay unique within the same
     * second. If getExternalFilesDir returns null, Java's default temp directory is used.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp:String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir:File? = activity!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            "JPEG_${timeStamp}_", /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        ).apply {
            // Remember the path of the captured photo
            capturedPhotoPath = absolutePath
        }
    }

    /**
     * Shrinks the captured photo in place. It reads the image size, decodes with the sample
     * factor, and rewrites the same file as JPEG at Config.PHOTO_QUALITY, replacing the full-size
     * camera file. A failed decode returns before writing and leaves the file untouched.
     */
    @Throws(IOException::class)
    private fun setPic() {
        var imageWidth: Int = 0
        var imageHeight: Int = 0
        var scaleFactor: Int = 0

        // Get the dimensions of the bitmap
        val bmOptions = BitmapFactory.Options().apply {
            inJustDecodeBounds = true

            // A bounds-only decode returns null but fills outWidth and outHeight.
            BitmapFactory.decodeFile(currentPhotoPath, this)
            imageWidth = outWidth
            imageHeight = outHeight
        }
        // Same rule as the gallery path: the whole-number ratio to the configured size, never
        // below 1.
        scaleFactor = Math.max(1, Math.min(imageWidth / Config.IMAGE_WIDTH, imageHeight / Config.IMAGE_HEIGHT))

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.apply {
            inJustDecodeBounds = false
            inSampleSize = scaleFactor
            inPurgeable = true
        }
        val bitmap: Bitmap = BitmapFactory.decodeFile(currentPhotoPath, bmOptions) ?: return
        val file = File(currentPhotoPath!!)
        writeBitmap(file, bitmap, Bitmap.CompressFormat.JPEG, Config.PHOTO_QUALITY)

        requireView().findViewById<ImageView>(R.id.iv_horse).setImageBitmap(bitmap)

    }

    /**
     * Compresses the bitmap into the file, replacing its contents. use closes the stream even if
     * compress throws, and a failure to open or write propagates as IOException.
     */
    @Throws(IOException::class)
    private fun writeBitmap(
        file: File?, bitmap: Bitmap,
        format: Bitmap.CompressFormat?, quality: Int
    ) {
        FileOutputStream(file).use { out ->
            bitmap.compress(format, quality, out)
            out.flush()
        }
    }


    companion object {

        /**
         * The broodmare is stored under "param1", the key onCreate reads. Passing null creates the
         * fragment in add mode with an empty argument Bundle.
         */
        @JvmStatic
        fun newInstance(param1: Broodmare?) = AddBroodMareHomeFragment().apply {
            arguments = Bundle().apply {
                if (param1 != null) {
                    putParcelable("param1", param1)
                }
            }
        }

    }
}
