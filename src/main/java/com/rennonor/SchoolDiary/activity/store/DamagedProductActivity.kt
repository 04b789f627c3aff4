/*
 * Lets the user report one damaged store product from the selection held in
 * StoreExchangeReturnPreferenceManager. The user attaches images from the gallery or the camera
 * and writes a mandatory remark, then the activity returns them to the caller as an activity
 * result. Picked image URIs go into the shared `uri` list, which DamagedProductAdapter displays.
 * On confirm each image is compressed, re-encoded as Base64 into DamageMedia objects and sent back
 * with the product and the remark. Callers start it through the companion's navigate, which
 * supplies the child and the product index. onCreate reads that index before init, because the
 * lazy product lookup depends on it.
 */
package com.rennonor.SchoolDiary.activity.store

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.StoreExchangeReturnPreferenceManager
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.adapter.DamagedProductAdapter
import com.rennonor.SchoolDiary.pojo.ProductSkus
import com.rennonor.SchoolDiary.services.models.DamageAttachment
import com.rennonor.SchoolDiary.services.models.DamageMedia

import com.rennonor.SchoolDiary.tasks.IEcommerceStoreTask
import com.rennonor.SchoolDiary.util.BitmapUtils
import com.rennonor.SchoolDiary.util.StorageUtil

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar
import java.util.Random

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Acts as a CoroutineScope on the main dispatcher, bound to sJob.
 */
class DamagedProductActivity : BaseActivity(), CoroutineScope {
    private var adapter: DamagedProductAdapter? = null
    private var toolbar: androidx.appcompat.widget.Toolbar? = null
    private var img_click: ImageView? = null
     /**
      * Shows the camera thumbnail; showDialog makes it visible only while galleryList is hidden,
      * and the reverse.
      */
     var captureImg: ImageView? = null
    private var comment: EditText? = null
    /**
     * Fixed at true, so showDialog always runs its image branches.
     */
    private val isImage = true
    private var child: com.rennonor.SchoolDiary.pojo.Child? = null
    private val RC_HANDLE_CAMERA_PERM = 20
    private lateinit var context: Context
    private var currentIndex: Int = 0
    private val multipleAttachments = ArrayList<String>()
    /**
     * This same list instance is handed to DamagedProductAdapter, so adding or clearing here and
     * then calling notifyDataSetChanged redraws the gallery strip.
     */
    var uri: ArrayList<Uri>? = java.util.ArrayList()
     var galleryList: RecyclerView? = null
    private var imageFilePath: String? = null
    var baseImagePath: ArrayList<String> = ArrayList()
    /**
     * Absolute path returned by saveImage for the last camera shot, or empty; confirm checks it
     * only when `uri` is empty.
     */
    var imageSelected=""
    var damageAttachments: ArrayList<DamageMedia> = ArrayList()

   /**
    * The getter is evaluated on each access, so it can refer to sJob declared below it; the
    * supervisor job keeps one failing child from cancelling the others.
    */
   override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob
    val sJob: CompletableJob = SupervisorJob()

    private val storePref:StoreExchangeReturnPreferenceManager by lazy {
        StoreExchangeReturnPreferenceManager(this)
    }
    /**
     * Finds the product attribute whose type is "size", then takes the value of the attribute with
     * the same id in the first SKU. For example, attribute id 7 of type "size" and SKU attribute
     * id 7 with value "M" give "M". The result is null with no SKUs or no match. The break leaves
     * only the inner loop, so a later size attribute overwrites an earlier one.
     */
    private val productSize:String? by lazy {
        var size: String? = null
        if(currentProduct.skus.size > 0){
            for(p in currentProduct.attributes){
                if(p.type !=null && p.type =="size"){
                    val sku=currentProduct.skus.get(0)
                    for(s in sku.attributes){
                        if(s.id ==p.id){
                            size=s.value
                            break
                        }
                    }
                }
            }
        }
        size
    }
    /**
     * Resolved on first use, so currentIndex must already be read from the intent; an index
     * outside the stored selection throws.
     */
    private val currentProduct:com.rennonor.SchoolDiary.pojo.StoreProduct by lazy {
        storePref.selectedProducts.get(currentIndex)
    }
    private val storeTask: IEcommerceStoreTask by lazy { DamagedProductStoreTask() }
    private var skus: List<ProductSkus>? = null


    /**
     * At this point toolbar is still null; init assigns it and repeats the action bar setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.activity_damaged_product)
        context = this
        setSupportActionBar(toolbar)
        val ab = this.supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setHomeAsUpIndicator(R.drawable.btn_back)
        }
        intent
        // The cast throws if the launching intent carries no child extra, so this activity expects
        // to be started through navigate.
        child = getIntent().getSerializableExtra(INTENT_CHILD) as com.rennonor.SchoolDiary.pojo.Child
        currentIndex = intent.getIntExtra(INTENT_PRODUCT_INDEX, 0)

        init()


    }

    /**
     * Runs again after returning from a picker. More than two selected URIs clears the whole
     * selection instead of trimming it to two.
     */
    override fun onResume() {
        super.onResume()
        if(uri!!.size>2){
            Toast.makeText(context,"Maximum image selection limit is two",Toast.LENGTH_SHORT).show()
            uri!!.clear()
            adapter?.notifyDataSetChanged()
        }

    }
    private fun init() {

        galleryList = findViewById<RecyclerView>(R.id.imgList)
        toolbar = findViewById<androidx.appcompat.widget.Toolbar> (com.rennonor.R.id.toolbar)
        img_click = findViewById<ImageView>(R.id.img_click)
        captureImg = findViewById<ImageView>(R.id.captureImg)
        comment = findViewById<EditText>(R.id.addComent)

        // The third argument reverses the layout, so the first item is drawn at the end edge of
        // the horizontal strip.
        val horizontalLayoutManagaer = LinearLayoutManager(
            this.context, LinearLayoutManager.HORIZONTAL,true)
        adapter = DamagedProductAdapter(uri,this)

        galleryList!!.layoutManager = horizontalLayoutManagaer
        galleryList!!.adapter = adapter
        adapter!!.notifyDataSetChanged()
        setSupportActionBar(toolbar)
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar!!.setHomeAsUpIndicator(R.drawable.btn_back)

        supportActionBar?.apply {
            // For example, currentIndex 0 with noOfItems 3 gives "Processing 1/3 items selected".
            title = "Processing ${currentIndex + 1}/${storePref.noOfItems} items selected"
            // A null productSize is rendered by the string template as "null", e.g. "Shirt
            // (null)".
            subtitle = "${currentProduct.title} ($productSize)"
        }


        // Asks for read-storage access up front, since gallery URIs are later read by
        // BitmapUtils.compressImage; the request uses READ_PERMISSION as its code.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission
                    .READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), READ_PERMISSION)
        }

        img_click!!.setOnClickListener(View.OnClickListener {

            showDialog()
        })

    }

    /**
     * Item index 0 launches the gallery picker and shows the list; index 1 launches the camera and
     * shows the single preview. Both dismiss the dialog.
     */
    private fun showDialog() {
        val builder = AlertDialog.Builder(context)
        if (isImage)
            builder.setTitle(resources.getString(R.string.choose_image_source))
        builder.setItems(R.array.choose_profile_pic) { dialog, item ->
            when (item) {
                0 -> {
                    if (isImage) {
                        attachmentGalleryImageFunction()
                        galleryList!!.visibility=View.VISIBLE
                        captureImg!!.visibility=View.GONE
                    } else {
                        captureImg!!.visibility=View.VISIBLE
                        galleryList!!.visibility=View.GONE
                    }
                    dialog.dismiss()
                }
                1 -> {
                    if (isImage) {
                        cameraFunction()
                        captureImg!!.visibility=View.VISIBLE
                        galleryList!!.visibility=View.GONE
                    } else {
                        if (ContextCompat.checkSelfPermission(
                                context,
                                Manifest.permission.CAMERA
                            )
                            != PackageManager.PERMISSION_GRANTED
                        ) {
                            requestPermissions(
                                arrayOf(Manifest.permission.CAMERA),
                                RC_HANDLE_CAMERA_PERM
                            )
                        }

                        captureImg!!.visibility=View.GONE
                        galleryList!!.visibility=View.VISIBLE

                    }
                    dialog.dismiss()
                }
            }
        }
        val dialog = builder.create()
        dialog.show()
    }
    /**
     * Request code 1 is matched in onActivityResult; no output URI is supplied, so the result
     * carries only a small bitmap under the "data" extra.
     */
    private fun cameraFunction() {
        val i = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(i,1)
    }
    /**
     * Request code 6 is matched in onActivityResult; EXTRA_ALLOW_MULTIPLE lets the picker return
     * several images through clipData.
     */
    private fun attachmentGalleryImageFunction() {
        val intent = Intent()
        intent.type = "image/*"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            uri!!.clear()
        }
        intent.action = Intent.ACTION_GET_CONTENT

        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 6)
        // The clear runs right after the launch, before any result arrives, so the new picks
        // replace the earlier selection.
        uri!!.clear()

    }
    /**
     * Only RESULT_OK is handled; a cancelled picker or camera leaves the current selection and
     * preview unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    val extras = data!!.extras
                    var bitmap: Bitmap? = null
                    bitmap = extras!!.get("data") as Bitmap?
                    captureImg!!.setImageBitmap(bitmap)
                    // Writes the thumbnail to storage and stores its path, which confirm's last
                    // branch uses.
                    imageSelected=saveImage(bitmap)
                    // Any URIs on the camera result are also appended, from clipData if present or
                    // otherwise from data.data.
                    if (data.clipData != null) {
                        val count = data.clipData!!.itemCount
                        for (i in 0 until count) {
                            val imageUri = data.clipData!!.getItemAt(i).uri
                            uri!!.add(imageUri)
                        }
                        adapter!!.notifyDataSetChanged()

                    } else {
                        val imageUri = data.data
                        if (imageUri != null) {
                            uri!!.add(imageUri)
                        }

                    }
                    adapter!!.notifyDataSetChanged()
                }


                // Several picked images arrive as clipData items; a single pick arrives as
                // data.data.
                6 -> {
                    if (data!!.clipData != null) {
                        val count = data.clipData!!.itemCount
                        for (i in 0 until count) {
                            val imageUri = data.clipData!!.getItemAt(i).uri
                            uri!!.add(imageUri)
                        }
                        adapter!!.notifyDataSetChanged()
                    } else {
                        val imageUri = data.data
                        uri!!.add(imageUri)
                    }
                    adapter!!.notifyDataSetChanged()
                }

            }

        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 90 in memory, then writes it to a file named after the
     * current time in milliseconds. It returns the file's absolute path, or "" if writing throws
     * IOException.
     */
    private fun saveImage(myBitmap: Bitmap?): String {
        val bytes = ByteArrayOutputStream()
        myBitmap!!.compress(Bitmap.CompressFormat.JPEG, 90, bytes)

        val random = Random()
        // The random part ranges from 0 to 99999, e.g. 4242 gives ".../School Diary
        // Images/4242.jpg".
        imageFilePath = StorageUtil.getExternalFilesDir().toString() +
        "/School Diary/Media/School Diary Images/" + random.nextInt(100000) + ".jpg"

        val f = File(imageFilePath)
        // On API 24 and above, the path's file URI string is scanned directly. Below that, the
        // path is first passed through compressImage and the returned path is scanned. Both steps
        // run before any bytes are written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            BitmapUtils.scanFile(context, Uri.fromFile(f).toString())
        } else {
            imageFilePath = BitmapUtils.compressImage(Uri.fromFile(f).toString(), context)
            BitmapUtils.scanFile(context, imageFilePath)
        }

        // The folder of the generated path is created if needed, and the image is saved there as
        // "<millis>.jpg".
        val wallpaperDirectory = f.parentFile!!
        // have the object build the directory structure, if needed.
        if (!wallpaperDirectory.exists()) {

            wallpaperDirectory.mkdirs()
        }


        try {

            val calender = Calendar.getInstance()
            val tmpT = calender.timeInMillis.toString()+".jpg"
            val f = File(
                wallpaperDirectory, tmpT
            )
            f.createNewFile()
            FileOutputStream(f).use { fo ->
            fo.write(bytes.toByteArray())
            MediaScannerConnection.scanFile(this, arrayOf(f.path), arrayOf("image/jpeg"), null)
            }
            Log.d("TAG", "File Saved::---&gt;" + f.absolutePath)

            return f.absolutePath
        } catch (e1: IOException) {
            e1.printStackTrace()
        }

        return ""
    }
    /**
     * Checks run in order: a blank remark only shows a toast. With selected URIs or a camera path,
     * the activity builds and returns the result, including the camera image. With no URIs and no
     * camera path, it asks for an image.
     */
    fun confirm(view: View?) {
        if (comment!!.text.toString().length == 0) {
            Toast.makeText(context, "Please add some comments.Field is mandatory", Toast.LENGTH_SHORT).show()
        } else if ((uri!!.isNotEmpty() && uri != null) || imageSelected.isNotEmpty()) {
            // Each URI is compressed through BitmapUtils. The resulting path is recorded in both
            // multipleAttachments and baseImagePath, and only baseImagePath feeds the Base64 step.
            for(i in 0 until uri!!.size){
                val compressedPath = BitmapUtils.compressImage(uri!!.get(i).toString(), context)
                imageFilePath = compressedPath
                multipleAttachments.add(compressedPath)
                BitmapUtils.scanFile(context, imageFilePath)
                baseImagePath.add(compressedPath)
            }
            if (uri!!.isEmpty() && imageSelected.isNotEmpty()) {
                baseImagePath.add(imageSelected)
            }
            damageAttachments = convertToBase64(baseImagePath)
            Log.d("DamagedProductActivity","base64Image==="+multipleAttachments.size)
            Log.d("DamagedProductActivity","base64Image==2="+baseImagePath.size)
            var i= Intent()
            // The caller reads these three extras by the companion's ACTIVITY_RESULT_* keys.
            i.putExtra(ACTIVITY_RESULT_MEDIA_PAYLOAD,damageAttachments)
            i.putExtra(ACTIVITY_RESULT_OK_PAYLOAD,currentProduct)
            i.putExtra(ACTIVITY_RESULT_OK_REMARk,comment!!.text.toString())
            setResult(Activity.RESULT_OK,i)
            finish()
        }else if(imageSelected.isEmpty()|| imageSelected.equals("", ignoreCase = true)){
            Toast.makeText(context,"Please upload at least one image", Toast.LENGTH_SHORT).show()
        }

    }
    /**
     * Returns true for every item, so all menu selections count as handled here; only Home acts,
     * as a back press.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    /**
     * Decodes each file, re-encodes it as JPEG at quality 100 and Base64-encodes it with
     * Base64.DEFAULT, which inserts line breaks. Any exception, such as a missing file or a null
     * decode hitting `!!`, is caught for that file alone. That file is then skipped, so the
     * returned list can be shorter than the input.
     */
    fun convertToBase64(filePath:ArrayList<String>): ArrayList<DamageMedia> {
        val medias=ArrayList<DamageMedia>()
        for(i in 0 until filePath.size){
            val media= DamageMedia()
            val attach= DamageAttachment()
            try {

                val file=File(filePath.get(i))
                // Opening the stream makes a missing file fail before decoding; the stream is
                // closed after encoding.
                val fl = FileInputStream(file)
                val data:String?=fl.use { BitmapFactory.decodeFile(filePath[i])!!.let { bitmap ->
                    ByteArrayOutputStream().let { byteArrayOutputStream ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG,100,byteArrayOutputStream)
                                Base64.encodeToString(byteArrayOutputStream.toByteArray(),Base64.DEFAULT)

                    }
                }
                }
                // Only the bare file name is sent, not its directory.
                media.fileName = file.name

                media.mimeType = "image/jpg"
                media.stream =data
                medias.add(media)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        return medias
    }


    /**
     * Intent extra keys and request codes shared with callers of navigate and readers of the
     * result.
     */
    companion object{
        private const val READ_PERMISSION = 101
        private val INTENT_PRODUCT_INDEX = "index"
        const val ACTIVITY_RESULT_MEDIA_PAYLOAD = "selection_media"
        const val ACTIVITY_RESULT_OK_PAYLOAD = "selection"
        const val ACTIVITY_RESULT_OK_REMARk = "remarks"
        private val INTENT_CHILD = "child"
        /**
         * Optional flags are set on the intent only when given. The child and product index become
         * the extras that onCreate reads, and the result returns to the caller under
         * START_ACTIVITY_REQUEST_CODE.
         */
        fun navigate(
            context: FragmentActivity,
            child: com.rennonor.SchoolDiary.pojo.Child,
            productIndex: Int,
        flags:Int? = null
        ) {
            Intent(context, DamagedProductActivity::class.java).let{
                flags?.let { flag ->
                    it.setFlags(flag)
                }
                it.putExtra(INTENT_PRODUCT_INDEX, productIndex)
                it.putExtra(INTENT_CHILD, child)
                context.startActivityForResult(it, DamagedProductActivity.START_ACTIVITY_REQUEST_CODE)

            }


        }
        const val START_ACTIVITY_REQUEST_CODE = 545
    }
}
