/*
 * Shows a bottom sheet of virtual classroom subjects for a channel and keeps a Listener host for
 * the results. newInstance packs the options into fragment arguments, and onViewCreated reads them
 * back into fields before calling loadSubjects. loadSubjects launches a closure in the dialog's
 * own main-thread scope. Tapping a row stores that row's id in subjectId and runs loadSubjects
 * again. onAttach finds the host, and onDetach cancels running loads and drops it.
 */
package com.rennonor.SchoolDiary.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.services.models.VirtualClassroomSubjectResponse
import com.rennonor.SchoolDiary.tasks.IVirtualClassroomsTask

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class VirtualClassroomSubjectsDialog : BottomSheetDialogFragment(), CoroutineScope {
    internal var mListener: Listener? = null
    /**
     * A SupervisorJob keeps one failed load from cancelling the job itself, so onDetach can cancel
     * only the children and later launches still work.
     */
    val sJob: CompletableJob = SupervisorJob()
    /**
     * Dispatchers.Main plus sJob runs every launched block on the main thread and ties it to sJob,
     * so cancelChildren stops it.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob
    internal val virtualClassroomTask: IVirtualClassroomsTask by lazy(
        VirtualClassroomSubjectsDialogVirtualClassroomTaskClosure
    )

    internal var channelId: Long = 0
    internal var subjectId: Long? = null
    internal lateinit var provider: String
    internal var email: String? = null
    internal var joinAsAttendee: Boolean = false
    internal var deleteExisting: Boolean = false

    interface Listener {
        fun onClassroomConflict(channelId: Long, provider: String, subjectId: Long?, email: String?)
        fun onSubjectClick(vcUrl: String)
    }

    companion object {
        fun newInstance(
            channelId: Long,
            provider: String,
            subjectId: Long? = null,
            email: String? = null,
            joinAsAttendee: Boolean = false,
            deleteExisting: Boolean = false
        ): VirtualClassroomSubjectsDialog {
            val fragment = VirtualClassroomSubjectsDialog()
            val args = Bundle()
            args.putLong("channel_id", channelId)
            args.putString("provider", provider)
            // subject_id and email are stored only when non-null, so their absence in the Bundle
            // stands for null.
            subjectId?.let { args.putLong("subject_id", it) }
            email?.let { args.putString("email", it) }
            args.putBoolean("join_as_attendee", joinAsAttendee)
            args.putBoolean("delete_existing", deleteExisting)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout_2.virtual_classroom_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let {
            channelId = it.getLong("channel_id")
            // The containsKey check is needed because getLong returns 0 for a missing key, so
            // without it a null subjectId would come back as 0.
            subjectId = if (it.containsKey("subject_id")) it.getLong("subject_id") else null
            // newInstance always stores provider, and the !! throws if the arguments were built
            // some other way without it.
            provider = it.getString("provider")!!
            email = if (it.containsKey("email")) it.getString("email") else null
            joinAsAttendee =
                if (it.containsKey("join_as_attendee")) it.getBoolean("join_as_attendee") else false
            deleteExisting =
                if (it.containsKey("delete_existing")) it.getBoolean("delete_existing") else false
        }
        // loadSubjects runs only after the arguments are copied into the fields, because the
        // loading closure is given this dialog.
        loadSubjects()
    }

    private fun loadSubjects() {
        val loadingAction = VirtualClassroomSubjectsDialogLoadSubjectsClosure(this)
        launch(block = loadingAction)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment that implements Listener wins over the hosting context. If neither
        // implements it, mListener is left as it was.
        if (parentFragment != null && parentFragment is Listener) {
            mListener = parentFragment as Listener?
        } else if (context is Listener) {
            mListener = context
        }
    }

    override fun onDetach() {
        // Loads are cancelled before the listener is cleared.
        sJob.cancelChildren()
        mListener = null
        super.onDetach()
    }

    /**
     * An inner class, so a row click can write the dialog's subjectId and call loadSubjects.
     */
    internal inner class SubjectRowAdapter(private val dataSource: List<VirtualClassroomSubjectResponse>) :
        RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val holder = ViewHolder(layoutInflater, parent)
            holder.rootLayout.setOnClickListener {
                // The position is read when the click happens, not when the holder is made,
                // because recycled holders show different rows over time.
                subjectId = dataSource[holder.adapterPosition].id
                loadSubjects()
            }
            return holder
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val subject = dataSource[position]
            // A subject with a null name shows as an empty row rather than the text "null".
            holder.subjectName.text = subject.name ?: ""
        }

        override fun getItemCount(): Int = dataSource.size

    }

    internal inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout_2.vc_subject_dialog_item, parent, false)) {
        internal val subjectName: TextView = itemView.findViewById(R.id.tvSubjectName)
        internal val rootLayout: LinearLayout = itemView.findViewById(R.id.rootLayout)
    }
}
