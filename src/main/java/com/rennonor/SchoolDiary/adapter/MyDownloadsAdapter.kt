/*
 * Shows downloaded media in a RecyclerView whose list mixes String section headers with
 * MediaDetails rows, and lets the user open, view, share, forward or delete those files.
 * getItemViewType picks the holder kind from each entry's runtime type, and onBindViewHolder sets
 * a thumbnail by MIME type and wires the row's click handlers. A tap on an image or audio item
 * opens the nested MyDialogFragment, a full-screen pager over only the media entries. Other types
 * go to showPdfFile, which hands the file to an outside app and can fall back to the in-app PDF
 * viewer. A long press offers to delete both the file and its list entry, and the adapter shares
 * only the list items and the logged-in user id with the dialog.
 */
package com.rennonor.SchoolDiary.adapter

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.activity.TagsContactsListActivity
import com.rennonor.SchoolDiary.activity.v2.MyPDFViewerActivity
import com.rennonor.SchoolDiary.activity.v2.SelectChildActivity
import com.rennonor.SchoolDiary.db.SqliteHelper
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.MediaDetails
import com.rennonor.SchoolDiary.pojo.WallResponse
import com.rennonor.SchoolDiary.util.BitmapUtils
import com.rennonor.SchoolDiary.util.IOUtils
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.util.StorageUtil
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable

/**
 * Keeps the list it is given: removeItem changes it in place and updateList swaps in a new one, so
 * callers should not keep editing the same instance. When isFromProfileDetails is true, media rows
 * hide their file names.
 */
class MyDownloadsAdapter(
    private var filteredMediaList: ArrayList<Any>,
    var context: Context,
    var isFromProfileDetails: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read once in init and passed to every dialog, so a login change after construction is not
     * seen by an existing adapter.
     */
    var loggedInUserId: Long = 0

    /**
     * Diffs the old list against newList with move detection on, swaps the reference, then
     * dispatches the changes so rows animate instead of fully redrawing. The swap must come before
     * dispatch, because the dispatched notifications make the RecyclerView read counts and bind
     * rows from filteredMediaList.
     */
    fun updateList(newList: ArrayList<Any>) {
        val diffResult: DiffUtil.DiffResult =
            DiffUtil.calculateDiff(MyDiffCallback(filteredMediaList, newList), true)
        filteredMediaList = newList
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Row for a String entry, shown as a section title.
     */
    inner class HeaderViewHolder(var rootView: View) : RecyclerView.ViewHolder(rootView) {
        var headerText: TextView = rootView.findViewById(R.id.headerText)
    }

    /**
     * Row for a MediaDetails entry: a thumbnail and the file name.
     */
    inner class MediaViewHolder(var rootView: View) : RecyclerView.ViewHolder(rootView) {
        var imageView: ImageView = rootView.findViewById(R.id.imageView)
        var fileName: TextView = rootView.findViewById(R.id.txtFileName)

    }



    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    companion object {
        val VIEW_TYPE_HEADER = 1
        val VIEW_TYPE_MEDIA = 2
    }

    init {
        loggedInUserId = AppRennonor.getLoggedInUserId()
    }

    /**
     * Any type other than VIEW_TYPE_HEADER gets a media row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val holder: RecyclerView.ViewHolder
        if (viewType == VIEW_TYPE_HEADER) {
            val view: View = inflater.inflate(R.layout_2.my_downloads_list_header, parent, false)
            holder = HeaderViewHolder(view)
        } else {
            val view: View = inflater.inflate(R.layout_2.my_downloads_list_item, parent, false)
            holder = MediaViewHolder(view)
        }
        // Only media rows have a file name to hide; headers are left as they are.
        if (isFromProfileDetails) {
            if (holder is MediaViewHolder) {
                holder.fileName.visibility = View.GONE
            }
        }
        return holder
    }

    /**
     * Removes by equality, so with duplicate entries only the first match goes, and the whole list
     * is redrawn. A header whose section becomes empty stays in the list.
     */
    private fun removeItem(item: Any?) {
        filteredMediaList.remove(item)
        notifyDataSetChanged() // notifying list adapter about data changes
        // so that it will render the list with new data
    }

    override fun getItemCount(): Int {
        return filteredMediaList.size
    }

    /**
     * An entry is a header exactly when it is a String; every other entry is cast to MediaDetails
     * when bound.
     */
    override fun getItemViewType(position: Int): Int {
        return if (filteredMediaList[position] is String) {
            VIEW_TYPE_HEADER
        } else {
            VIEW_TYPE_MEDIA
        }
    }

    /**
     * Listeners are set again on every bind, so a recycled row always acts on the item now at its
     * position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView: View = holder.itemView
        if (holder is HeaderViewHolder) {
            val headerText = holder.headerText
            headerText.text = filteredMediaList[position] as String
        } else if (holder is MediaViewHolder) {
            // Any entry that is not a String must be a MediaDetails, or this cast throws.
            val item = filteredMediaList[position] as MediaDetails
            // Branches are tried in order and the first match wins. Each split expression keeps
            // the text before the slash, so "image/jpg" tests for "image" and also matches
            // image/png. Birthday and image types load the picture itself with Glide; audio and
            // PDF use bundled icons, with a separate drawable below Lollipop; anything else gets
            // IOUtils.getFileIcon.
            if (item.type.contains("Birthday")) {
                Glide.with(context).load(item.mediaPath).into(holder.imageView)
            } else if (item.type.contains("image/jpg".split("/".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()[0])
            ) {
                Glide.with(context).load(item.mediaPath).into(holder.imageView)
            } else if (item.type.contains("audio/mp3".split("/".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()[0]) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            ) {
                holder.imageView.setImageResource(R.drawable.vector_audio_thumbnail)
            } else if (item.type.contains("audio/mp3".split("/".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()[0]) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
            ) {
                holder.imageView.setImageResource(R.drawable.audio_thumbnail)
            } else if (item.type.contains("application/pdf") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.imageView.setImageResource(R.drawable.pdf_icon)
            } else if (item.type.contains("application/pdf") && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                holder.imageView.setImageResource(R.drawable.pdficon)
            } else {
                holder.imageView.setImageResource(IOUtils.getFileIcon(item.type))
            }
            // Non-breaking spaces stop the TextView from line-breaking at the spaces inside the
            // file name.
            holder.fileName.text = item.fileName.replace(" ", "\u00A0")
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (item.type.contains("application/pdf".split("/".toRegex())
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()[0])) {
                        showPdfFile(item.mediaPath, item.type)
                    } else if (item.type.contains("image/jpg".split("/".toRegex())
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()[0]) ||
                        item.type.contains("audio/mp3".split("/".toRegex())
                            .dropLastWhile { it.isEmpty() }.toTypedArray()[0])) {
                        // The context must be a FragmentActivity, or this cast throws.
                        val ft: FragmentTransaction =
                            (context as FragmentActivity).supportFragmentManager.beginTransaction()

                        // Headers are dropped so the pager shows only media, and pos is the index
                        // in that filtered list, not the adapter position. For the list [header,
                        // A, header, B], tapping B at position 3 gives pos 1. indexOf uses
                        // equality, so a duplicate item opens at its first copy.
                        val imageList = filteredMediaList.filterIsInstance<MediaDetails>()
                        val pos = imageList.indexOf(item)

                        val dialogFrag: MyDialogFragment =
                            MyDialogFragment(pos, ArrayList(imageList), loggedInUserId)
                        dialogFrag.show(ft, "txn_tag")
                    } else {
                        showPdfFile(item.mediaPath, item.type)
                    }
                }
            })
            // Returning true consumes the long press, so the click listener does not fire as well.
            itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    deleteMedia(item)
                    return true
                }
            })
        }
    }

    /**
     * Shows a chooser with one entry, Delete, at index 0. The file is deleted from disk if it
     * exists, and the entry is dropped from the list even when the file was already gone.
     */
    private fun deleteMedia(item: MediaDetails) {
        val alertDialogBuilder: AlertDialog.Builder =
            AlertDialog.Builder(context)
        alertDialogBuilder.setTitle(context.resources.getString(R.string.select_an_option))
        val arrayAdapter: ArrayAdapter<String> =
            ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice)
        arrayAdapter.add(context.resources.getString(R.string.delete))
        alertDialogBuilder.setAdapter(arrayAdapter,
            DialogInterface.OnClickListener { di, i ->
                if (i == 0) {
                    val file: File = File(item.mediaPath)
                    if (file.exists()) {
                        file.delete()
                    }
                    removeItem(item)
                    notifyDataSetChanged()
                }
            }).show()
    }

    private fun showPdfFile(path: String, type: String) {
        try {
            val file: File = File(path)
            if (file.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val contentUri: Uri = FileProvider.getUriForFile(
                        context,
                        context.applicationContext.packageName + ".provider", file
                    )
                    val target: Intent = Intent(Intent.ACTION_VIEW)
                    target.setDataAndType(contentUri, IOUtils.getType(type))
                    val resInfoList: List<ResolveInfo> = context.packageManager
                        .queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY)
                    for (resolveInfo in resInfoList) {
                        val packageName: String = resolveInfo.activityInfo.packageName
                        context.grantUriPermission(
                            packageName,
                            contentUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                    }
                    target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    context.startActivity(target)
                } else {
                    // Below N other apps still accept a plain file URI.
                    val uri: Uri = Uri.fromFile(file)
                    val intent: Intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(uri, IOUtils.getType(type))
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    context.startActivity(intent)
                }
            } else {
                // A missing file only shows a toast; its entry stays in the list.
                Toast.makeText(
                    context,
                    context.resources.getString(R.string.file_not_exists),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                context,
                context.resources.getString(R.string.no_application_found),
                Toast.LENGTH_SHORT
            )
                .show()
        } catch (e: Exception) {
            // Other failures, such as getUriForFile rejecting a path outside the provider's
            // configured roots, fall back to the in-app viewer, but only for PDF types; for any
            // other type the tap just ends here.
            e.printStackTrace()
            if (type.contains("application/pdf")) openPdfIntent(path)
        }
    }

    /**
     * Starts the app's own viewer with the file path as an extra; a failure here is only printed.
     */
    private fun openPdfIntent(path: String) {
        try {
            val i: Intent = Intent(context, MyPDFViewerActivity::class.java)
            i.putExtra("net.sf.andpdf.extra.PDFFILENAME", path)

            context.startActivity(i)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Full-screen pager over media items that opens at position, with buttons to close, share and
     * forward the current page. The adapter field is set only in onCreateView, so onCancel and the
     * buttons expect the view to have been created.
     */
    class MyDialogFragment(
        private val position: Int,
        private val mediaList: List<MediaDetails>, private val loggedInUserId: Long
    ) : DialogFragment() {
        private var adapter: FullScreenImageAdapter? = null
        /**
         * True when the opening item is audio; the first scroll callback then clicks its audio
         * button once and clears the flag.
         */
        private var initiate = false

        // The system recreates a showing dialog through this constructor after a rotation or a
        // process restore. The media list isn't kept, so that dialog closes and the item is opened again.
        constructor() : this(0, ArrayList(), 0)

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setStyle(STYLE_NORMAL, R.style.ActivityTheme)
            // A restored instance has an empty list, so it closes at once instead of showing an
            // empty pager.
            if (savedInstanceState != null) dismiss()
        }

        /**
         * The dialog window exists only once the dialog is built, so the full-screen size is set
         * here and not in onCreate.
         */
        override fun onStart() {
            super.onStart()
            val dialog: Dialog? = dialog
            if (dialog != null) {
                dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }

        /**
         * Back press or an outside touch cancels the dialog; audio is reset so it does not keep
         * playing after the dialog closes.
         */
        override fun onCancel(dialog: DialogInterface) {
            super.onCancel(dialog)
            adapter!!.resetAudio()
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            val root: View =
                inflater.inflate(R.layout_2.activity_fullscreen_view, container, false)
            val viewPager: ViewPager = root.findViewById(R.id.pager)
            val txtPicNumber = root.findViewById<TextView>(R.id.txtPicNumber)
            val txtPicName = root.findViewById<TextView>(R.id.txtPicName)
            txtPicNumber.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    adapter!!.resetAudio()
                    dismiss()
                }
            })
            val btnBack = root.findViewById<ImageButton>(R.id.btnBack)
            IOUtils.buttonEffectWhite(root.findViewById(R.id.btnBack))
            btnBack.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    adapter!!.resetAudio()
                    dismiss()
                }
            })
            // Guarded because the restore constructor passes an empty list, where
            // mediaList[position] would throw.
            if (mediaList.size > 0) {
                initiate =
                    mediaList[position].type.contains("audio/mp3".split("/".toRegex())
                        .dropLastWhile { it.isEmpty() }.toTypedArray()[0])
                Logger.logger(
                    "item.getMediaDetails().getId()" + mediaList[position].fileName + "=" + mediaList[position].id
                )
            }
            // The cast holds because both constructors pass an ArrayList.
            adapter = FullScreenImageAdapter(
                activity, mediaList as ArrayList<MediaDetails>, initiate, false
            )
            viewPager.setAdapter(adapter)
            viewPager.setCurrentItem(position)
            // This zero-based text is replaced by the onPageSelected call at the end, which shows
            // one-based numbers.
            txtPicNumber.text = "$position/${mediaList.size}"
            val btnForworad = root.findViewById<ImageButton>(R.id.btnForward)
            val btnShare = root.findViewById<ImageButton>(R.id.btnShare)
            IOUtils.buttonEffectWhite(root.findViewById(R.id.btnForward))
            IOUtils.buttonEffectWhite(root.findViewById(R.id.btnShare))
            btnShare.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    adapter!!.resetAudio()

                    val mRes = WallResponse()
                    mRes.messageType = mediaList[viewPager.currentItem].type
                    mRes.mediaPath = mediaList[viewPager.currentItem].mediaPath
                    // Only a type equal to image/jpg, ignoring case, goes through shareImage,
                    // which shares a redrawn copy of the picture. Every other file is shared as
                    // the original through FileProvider with the fixed authority
                    // com.rennonor.provider, and its MIME type is read back from the content
                    // resolver.
                    if (mediaList[viewPager.currentItem].type.equals(
                            "image/jpg",
                            ignoreCase = true
                        )
                    ) {
                        val share = shareImage(
                            context!!,
                            mediaList[viewPager.currentItem].mediaPath
                        )
                        (context as Activity).startActivity(
                            Intent.createChooser(
                                share, resources.getString(
                                    R.string.share_images
                                )
                            )
                        )
                    } else {
                        val path: Uri = FileProvider.getUriForFile(context!!, "com.rennonor.provider", File(mediaList[viewPager.currentItem].mediaPath))
                        val intent: Intent = Intent(Intent.ACTION_SEND)
                        intent.setType(context!!.contentResolver.getType(path))
                        intent.putExtra(Intent.EXTRA_STREAM, path)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        (context as Activity).startActivity(
                            Intent.createChooser(
                                intent,
                                resources.getString(R.string.share_sound_file)
                            )
                        )
                    }
                }
            })
            btnForworad.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    adapter!!.resetAudio()
                    val mRes = WallResponse()
                    mRes.messageType = mediaList[viewPager.currentItem].type
                    mRes.mediaPath = mediaList[viewPager.currentItem].mediaPath
                    // If the per-user database cannot be opened, the tap does nothing.
                    var db: SqliteHelper.DatabaseHandler? = null
                    try {
                        db =
                            AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return
                    }
                    val listChildrens: ArrayList<Child> =
                        db!!.getChildrenByParent(loggedInUserId)
                    // For the role "user" the forward is made for a child: with exactly one child
                    // the contact picker opens with that child, and with none or several
                    // SelectChildActivity opens first. Other roles go straight to the picker. The
                    // picker's result returns to the host activity under request code 100.
                    if (UserPreferenceManager.forUser(
                            loggedInUserId,
                            context!!
                        ).userRole
                        == "user"
                    ) {
                        if (listChildrens.size == 1) {
                            val i: Intent =
                                Intent(context, TagsContactsListActivity::class.java)
                            i.putExtra("forword", mRes)
                            i.putExtra("child_details", listChildrens[0] as Serializable)
                            (context as Activity).startActivityForResult(i, 100)
                        } else {
                            val i: Intent =
                                Intent(context, SelectChildActivity::class.java)
                            i.putExtra("forword", mRes)
                            startActivity(i)
                        }
                    } else {
                        val i: Intent =
                            Intent(context, TagsContactsListActivity::class.java)
                        i.putExtra("forword", mRes)

                        (context as Activity).startActivityForResult(i, 100)
                    }
                }
            })
            val pageChangeListener = object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(arg0: Int) {
                }

                // Clicks btnAudio in the pager's first child view once, after the pager has laid
                // out its pages, so an audio item that opened the dialog starts without a tap.
                override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {
                    if (initiate) {
                        initiate = false
                        viewPager.getChildAt(0).findViewById<ImageView>(R.id.btnAudio)
                            .performClick()
                    }
                }

                // Shows a one-based counter, so index 2 of 5 reads "3/5". The title keeps at most
                // 15 characters: a 22-character name shows its first 15, and a shorter one shows
                // whole. Audio is reset, and Forward is hidden for types containing "application".
                override fun onPageSelected(arg0: Int) {
                    txtPicNumber.text = "${arg0 + 1}/${mediaList.size}"
                    Logger.logger("mediaList.get(arg0).getMediaPath()= " + mediaList[arg0].mediaPath)
                    val filePathDest = IOUtils.getFileName(mediaList[arg0].mediaPath)
                    txtPicName.text = filePathDest.substring(
                        0, Math.min(
                            filePathDest.length, 15
                        )
                    )
                    adapter!!.resetAudio()
                    if (mediaList[arg0].type.contains("application/pdf".split("/".toRegex())
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()[0])
                    ) {
                        btnForworad.visibility = View.INVISIBLE
                    } else {
                        btnForworad.visibility = View.VISIBLE
                    }
                }
            }
            // The listener is attached after setCurrentItem, so the opening page fires no
            // callback; the manual call fills its counter, title and Forward state.
            viewPager.setOnPageChangeListener(pageChangeListener)
            if (mediaList.isNotEmpty()) {
                pageChangeListener.onPageSelected(position)
            }
            return root
        }

        /**
         * Writes the bitmap as a full-quality JPEG to one fixed temp file, deleting the old copy
         * first, so each share overwrites the last. It is then passed to the media scanner.
         * Returns null if writing fails.
         */
        private fun savebitmap(context: Context, bmp: Bitmap): File? {
            val root: String = StorageUtil.getExternalFilesDir().absolutePath + "/School Diary/temp/"
            var file: File? = null
            try {
                val myDir = File(root)
                if (!myDir.exists()) myDir.mkdirs()
                val fname = "sketchpad.jpg"
                val file = File(myDir, fname)
                if (file.exists()) file.delete()
                val out = FileOutputStream(file)
                try {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    out.flush()
                } finally {
                    out.close()
                }
                BitmapUtils.scanFile(context, file.absolutePath)
                return file
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return file
        }

        fun shareImage(context: Context, filepath: String): Intent {
            val bitmap = BitmapUtils.drawText(context, filepath)
            val file = savebitmap(context, bitmap)
            val intent: Intent = Intent(Intent.ACTION_SEND)
            // Below Lollipop the receiving activity is cleared when the task is reset; from
            // Lollipop it opens as its own document in recents.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            }
            intent.type = "image/*"
            if (file != null) intent.putExtra(
                Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(context, "com.rennonor.provider", file)
            )
            return intent
        }
    }
}
