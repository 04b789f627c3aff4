/*
 * Shows a full-screen bottom sheet of attachment choices and reports the tapped one to a listener.
 * newInstance puts a wall flag in the arguments, and onViewCreated reads it back and picks which
 * rows to show. onViewCreated also wires each row to send its Option and then dismiss. onAttach
 * finds the listener, trying the parent fragment before the host context, and onDetach clears it,
 * so taps after detaching report nothing.
 */
package com.rennonor.SchoolDiary.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.rennonor.SchoolDiary.R

class AttachmentOptionsFragment : BottomSheetDialogFragment() {
    private var listener: Listener? = null
    private var isFromWall : Boolean = false

    companion object {
        fun newInstance(isFromWall: Boolean): AttachmentOptionsFragment {
            val fragment = AttachmentOptionsFragment()
            val bundle = Bundle()
            // Stored under FROM and read back in onViewCreated with getBoolean.
            bundle.putSerializable(FROM, isFromWall)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout_2.fragment_atachment_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments isFromWall stays false. With arguments that lack the FROM key it
        // becomes true.
        arguments?.let { it ->
            isFromWall = it.getBoolean(FROM, true)
        }
        // Outside the wall case the gallery row is hidden and the video row shown, so only wall
        // callers are offered GALLERY.
        if (!isFromWall) {
            val videLayout = requireView().findViewById<RelativeLayout>(R.id.videoLayout)
            videLayout.visibility = View.VISIBLE
            val galLayout = requireView().findViewById<RelativeLayout>(R.id.galleryLayout)
            galLayout.visibility = View.GONE
            val imageText = requireView().findViewById<TextView>(R.id.imageTextView)
            imageText.text = resources.getString(R.string.image)
        }
        // Each row reports its Option and then dismisses. With no listener a tap only closes the
        // sheet.
        requireView().findViewById<RelativeLayout>(R.id.cameraLayout).setOnClickListener {
            listener?.onOptionSelected(Option.CAMERA)
            dismiss()
        }
        requireView().findViewById<RelativeLayout>(R.id.galleryLayout).setOnClickListener {
            listener?.onOptionSelected(Option.GALLERY)
            dismiss()
        }
        requireView().findViewById<RelativeLayout>(R.id.pdfLayout).setOnClickListener {
            listener?.onOptionSelected(Option.PDF)
            dismiss()
        }
        requireView().findViewById<RelativeLayout>(R.id.audioLayout).setOnClickListener {
            listener?.onOptionSelected(Option.AUDIO)
            dismiss()
        }
        requireView().findViewById<RelativeLayout>(R.id.recordAudioLayout).setOnClickListener {
            listener?.onOptionSelected(Option.RECORD_AUDIO)
            dismiss()
        }
        requireView().findViewById<RelativeLayout>(R.id.docLayout).setOnClickListener {
            listener?.onOptionSelected(Option.OTHER_DOCUMENT)
            dismiss()
        }
        requireView().findViewById<RelativeLayout>(R.id.videoLayout).setOnClickListener {
            listener?.onOptionSelected(Option.VIDEO)
            dismiss()
        }

    }

    /**
     * The size is set here because the dialog window exists by this point. The ?. calls make this
     * do nothing if the dialog or its window is absent.
     */
    override fun onStart() {
        super.onStart()
        // Make the bottom sheet occupy full screen
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The parent fragment is checked first, so a nesting fragment wins over the activity when
        // both implement Listener. If neither does, listener stays null.
        if (parentFragment is Listener) {
            listener = parentFragment as Listener
        } else if (context is Listener) {
            listener = context
        }
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    /**
     * Values passed to Listener.onOptionSelected, one for each clickable row.
     */
    enum class Option {
        CAMERA, PDF, GALLERY, AUDIO, OTHER_DOCUMENT, RECORD_AUDIO, VIDEO
    }

    /**
     * Implemented by the parent fragment or the host activity. The parameter is nullable, though
     * this class always passes a value.
     */
    interface Listener {
        fun onOptionSelected(option: Option?)
    }

}
