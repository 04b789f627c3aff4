/*
 * Shows a questionnaire's flat list of items as RecyclerView rows: page titles, questions, canvas
 * questions, and answer options typed as free text, single choice, multiple choice or document
 * upload. getItemViewType turns each item's type into a view type. onCreateViewHolder inflates the
 * matching layout and wires its listeners, and onBindViewHolder fills the views from the item.
 * Answers are written into the item objects, either as text or as the value "checked", and
 * updateActivityDataSource then copies the adapter's items into the hosting
 * QuestionnaireActivity's list. The context must be a QuestionnaireActivity, which pushes
 * canSubmit in through a callback; that flag decides whether inputs are editable and whether
 * correct answers are marked.
 */
package com.rennonor.SchoolDiary.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pixplicity.sharp.Sharp
import com.rey.material.widget.Button
import com.squareup.picasso.Picasso
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.QuestionnaireActivity
import com.rennonor.SchoolDiary.pojo.Attachment
import com.rennonor.SchoolDiary.pojo.IQuestionListItem
import com.rennonor.SchoolDiary.pojo.QuestionListItem
import com.rennonor.SchoolDiary.pojo.QuestionListItemType
import com.rennonor.SchoolDiary.pojo.QuestionOptionListItem
import com.rennonor.SchoolDiary.pojo.QuestionPageTitleListItem
import com.rennonor.SchoolDiary.util.Logger

import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * questionNumberCount set to -1, or showOneByOneQuestion set to false, turns off copying answers
 * back to the activity. showCorrectAns only takes effect while canSubmit is false.
 */
class QuestionsListAdapter(
    var context: Context,
    var dataSource: ArrayList<IQuestionListItem>,
    var questionNumberCount: Int,
    var showOneByOneQuestion: Boolean,
    var showCorrectAns: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays false until the activity's setCanSubmitValue callback sets it. It is read both when
     * holders are created and when they are bound.
     */
    private var canSubmit: Boolean = false

    /**
     * Casts the context on every call, so any context other than a QuestionnaireActivity throws
     * ClassCastException here and in init.
     */
    fun activityDataSource() = (context as QuestionnaireActivity).dataSource

    override fun getItemViewType(position: Int): Int {
        // The ordinal is the view type, so onCreateViewHolder must compare against the same
        // QuestionListItemType ordinals.
        return dataSource[position].type.ordinal
    }

    /**
     * Called when the picture of a QUESTION row is tapped; any exception it throws is caught and
     * printed.
     */
    var downloadMedia: ((QuestionListItem) -> Unit)? = null

    /**
     * Receives the tapped canvas question's media, which can be null.
     */
    var onCanvasClickMedia : ((Attachment?)->Unit)? = null

    /**
     * Receives the optionId of the upload row whose button or thumbnail was tapped.
     */
    var onAttachDocumentClick: ((optionId: Long) -> Unit)? = null
    /**
     * Shared by every document row and overwritten on each bind, so these flags only describe the
     * row bound most recently.
     */
    private var isPdfDoc = false
    private var isImageDoc = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            QuestionListItemType.TITLE.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.questions_list_item_title,
                        parent,
                        false
                    )
                TitleViewHolder(view)
            }
            QuestionListItemType.QUESTION.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.questions_list_item_question, parent, false)
                val viewHolder = QuestionViewHolder(view)
                // adapterPosition is read at tap time rather than captured here, because a holder
                // is reused for different positions.
                viewHolder.imageView.setOnClickListener {
                    val listItem = dataSource[viewHolder.adapterPosition] as QuestionListItem
                    try {

                        downloadMedia?.invoke(listItem)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                viewHolder
            }
            // Canvas questions reuse the question layout and holder and differ only in what a tap
            // on the picture does.
            QuestionListItemType.CANVAS.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.questions_list_item_question, parent, false)
                val viewHolder = QuestionViewHolder(view)
                viewHolder.imageView.setOnClickListener {
                    val listItem = dataSource[viewHolder.adapterPosition] as QuestionListItem
                    onCanvasClickMedia?.invoke(listItem.media)
                }
                viewHolder
            }
            QuestionListItemType.TEXT_OPTION.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.questions_list_item_text_option, parent, false)
                val viewHolder = TextOptionViewHolder(view)
                // canSubmit is read once, when the holder is created. A holder made while it was
                // false gets no listener and is not rebuilt if the flag later changes.
                if (!canSubmit) {
                    viewHolder.text.isClickable = false
                } else {
                    viewHolder.text.addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            val listItem =
                                dataSource[viewHolder.adapterPosition] as QuestionOptionListItem
                            // Blank input is stored as null, so an emptied field counts the same
                            // as an unanswered one.
                            listItem.value = if (s.isNullOrBlank()) null else s.toString()
                            updateActivityDataSource()
                        }

                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }
                    })
                }
                viewHolder
            }
            QuestionListItemType.SINGLE_OPTION.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.questions_list_item_single_option, parent, false)
                val viewHolder = SingleOptionViewHolder(view)
                if (!canSubmit)
                    viewHolder.option.isClickable = false
                else
                    viewHolder.option.setOnClickListener { v ->
                        val radioButton = v as RadioButton
                        val listItem =
                            dataSource[viewHolder.adapterPosition] as QuestionOptionListItem
                        // Each radio button sits in its own row rather than in a RadioGroup, so
                        // this search clears the other checked options of the same question by
                        // hand. For example, with A checked, tapping B sets A's value to null and
                        // rebinds A's row unchecked, and B becomes "checked".
                        val iterator =
                            dataSource.filter { it.questionId == listItem.questionId && it is QuestionOptionListItem && it.optionId != listItem.optionId && it.value == "checked" }
                        iterator.forEach {
                            it as QuestionOptionListItem
                            it.value = null
                            notifyItemChanged(dataSource.indexOf(it))
                        }
                        updateActivityDataSource()
                        listItem.value = if (radioButton.isChecked) "checked" else null
                    }
                viewHolder
            }
            QuestionListItemType.MULTIPLE_OPTION.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.questions_list_item_multiple_option, parent, false)
                val viewHolder = MultipleOptionViewHolder(view)
                if (!canSubmit)
                    viewHolder.option.isClickable = false
                else
                    viewHolder.option.setOnClickListener { v ->
                        val checkBox = v as CheckBox
                        val listItem =
                            dataSource[viewHolder.adapterPosition] as QuestionOptionListItem
                        // A checkbox changes only its own option, so any number of options of one
                        // question can be "checked".
                        listItem.value = if (checkBox.isChecked) "checked" else null
                        updateActivityDataSource()
                    }
                viewHolder
            }
            QuestionListItemType.DOCUMENT_UPLOAD.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.questions_list_document_upload, parent, false)
                val viewHolder = DocumentViewHolder(view)
                // In read-only mode the upload button is hidden, and neither it nor the thumbnail
                // reacts to taps.
                if (!canSubmit) {
                    viewHolder.uploadDocument.visibility = View.GONE
                    viewHolder.uploadDocument.isClickable = false
                    viewHolder.imageDocument.isClickable = false
                } else {
                    viewHolder.uploadDocument.setOnClickListener { v ->
                        val listItem =
                            dataSource[viewHolder.adapterPosition] as QuestionOptionListItem
                        onAttachDocumentClick?.invoke(listItem.optionId)

                    }
                    // The thumbnail fires the same callback as the button, so tapping an attached
                    // document starts another attach for that option.
                    viewHolder.imageDocument.setOnClickListener { v ->
                        val listItem =
                            dataSource[viewHolder.adapterPosition] as QuestionOptionListItem
                        onAttachDocumentClick?.invoke(listItem.optionId)
                    }
                }
                viewHolder
            }
            else -> throw Exception("Unsupported view type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val listItem = dataSource[position]
        when (listItem.type) {
            QuestionListItemType.TITLE -> {
                holder as TitleViewHolder
                listItem as QuestionPageTitleListItem
                holder.title.text = listItem.text
                // Zero or null total marks hide the label.
                if (listItem.totalMarks == null || listItem.totalMarks == 0f) {
                    holder.totalMarks.visibility = View.GONE
                } else {
                    // The value is rounded to two decimals and trailing zeros are then stripped.
                    // For example, 12.5f becomes 12.50 and then "12.5", and 10f becomes 10.00 and
                    // then "10" through toPlainString. 0.1f, whose double is 0.1000000015, prints
                    // "0.1".
                    val bigDecimal = BigDecimal(listItem.totalMarks?.toDouble() ?: 0.0).setScale(2, RoundingMode.HALF_UP)
                    holder.totalMarks.visibility = View.VISIBLE
                    holder.totalMarks.text = "TOTAL MARKS: ${bigDecimal.stripTrailingZeros().toPlainString()}"
                }
            }

            QuestionListItemType.QUESTION, QuestionListItemType.CANVAS -> {
                holder as QuestionViewHolder
                // a canvas question's answer (its option) is the drawing shown over the question's picture, not a row
                holder.view.layoutParams.height = if (listItem is QuestionListItem) ViewGroup.LayoutParams.WRAP_CONTENT else 0
                // Non-question items stop here, after their row has been collapsed to height 0.
                if (listItem !is QuestionListItem) return
                // With no media, or media without a url, both the picture and the overlay are
                // hidden.
                if (listItem.media == null || listItem.media?.url == null) {
                    holder.imageView.visibility = View.GONE
                    holder.imageSvg.visibility = View.GONE
                } else {
                    holder.imageView.visibility = View.VISIBLE
                    // A PDF shows a fixed icon. Any other mime type is loaded from its url by
                    // Picasso, with a placeholder shown meanwhile.
                    when (listItem.media?.mimeType) {
                        "application/pdf" -> {
                            holder.imageView.setImageResource(R.drawable.pdficon)
                        }
                        else -> {
                            Picasso.get().load(listItem.media?.url)
                                .placeholder(R.drawable.product_placeholder)
                                .into(holder.imageView)
                            if (listItem.svgString.isNullOrEmpty()) {
                                holder.imageSvg.visibility = View.GONE
                            } else if (listItem.svgString!!.isNotEmpty()) {
                                try {
                                    //there is an svg string, so it is layered on top of imageView
                                    val layoutParams = RelativeLayout.LayoutParams(900, 1300)
                                    // The picture and the SVG overlay get the same fixed 900x1300
                                    // pixel size so that the drawing lines up over the image.
                                    holder.imageView.layoutParams = layoutParams
                                    holder.imageSvg.layoutParams = RelativeLayout.LayoutParams(900, 1300)
                                    // Sharp parses the SVG string into the overlay. A parse
                                    // failure is printed and the overlay is still made visible.
                                    Sharp.loadString(listItem.svgString!!)
                                        .into(holder.imageSvg)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                holder.imageSvg.visibility = View.VISIBLE
                            } else {
                                holder.imageSvg.visibility = View.GONE
                            }
                        }
                    }
                }
                holder.question.text = listItem.text
                // Zero marks hide the label, and null marks also end up hidden through the run
                // branch below. For example, 2.333 shows "(2.33)" and 3 shows "(3)".
                if (listItem.marks == 0f) {
                    holder.marks.visibility = View.GONE
                } else {
                    val bigDecimal = listItem.marks?.toDouble()?.let { BigDecimal(it) }
                    bigDecimal?.let {
                        val bigDecimalCut = bigDecimal.setScale(2, RoundingMode.HALF_UP)
                        holder.marks.visibility = View.VISIBLE
                        holder.marks.text = "(${bigDecimalCut.stripTrailingZeros().toPlainString()})"
                    } ?: run {
                        holder.marks.visibility = View.GONE
                    }
                }
            }
            QuestionListItemType.TEXT_OPTION -> {
                holder as TextOptionViewHolder
                listItem as QuestionOptionListItem
                // A null value shows as an empty field. The text is set on every bind, so a
                // recycled row never keeps another option's input.
                holder.text.text = listItem.value ?: ""
            }
            QuestionListItemType.SINGLE_OPTION -> {
                holder as SingleOptionViewHolder
                holder.option.text = listItem.text
                // The checked state is rebuilt from the item on every bind, so a recycled row does
                // not keep a stale check.
                holder.option.isChecked = (listItem as QuestionOptionListItem).value == "checked"
                // The correct-answer icon appears only when showing answers is enabled and the
                // questionnaire is no longer editable.
                if (listItem.isCorrectOption == true && showCorrectAns && !canSubmit)
                    holder.correctAns.visibility = View.VISIBLE
                else
                    holder.correctAns.visibility = View.GONE
            }
            QuestionListItemType.MULTIPLE_OPTION -> {
                holder as MultipleOptionViewHolder
                holder.option.text = listItem.text
                holder.option.isChecked = (listItem as QuestionOptionListItem).value == "checked"
                if (listItem.isCorrectOption == true && showCorrectAns && !canSubmit)
                    holder.correctAns.visibility = View.VISIBLE
                else
                    holder.correctAns.visibility = View.GONE
            }
            QuestionListItemType.DOCUMENT_UPLOAD -> {
                holder as DocumentViewHolder
                listItem as QuestionOptionListItem
                when {
                    // With no server attachment id and no local path there is nothing to preview,
                    // so only the upload button shows.
                    listItem.optionMedia?.attachmentId == null && listItem.localUrl.isNullOrBlank() -> {
                        holder.imageDocument.visibility = View.GONE
                        holder.uploadDocument.visibility = View.VISIBLE
                    }
                    else -> {
                        holder.imageDocument.visibility = View.VISIBLE
                        holder.uploadDocument.visibility = View.GONE
                        // Only "application/pdf" and "image/jpg" are recognised, and both flags
                        // come from optionMedia even when a local file is shown. Any other type
                        // sets no image.
                        isPdfDoc = listItem.optionMedia?.mimeType == "application/pdf"
                        isImageDoc = listItem.optionMedia?.mimeType == "image/jpg"
                        // A local path wins over the server url, and it is used only if the file
                        // exists on disk.
                        if (!listItem.localUrl.isNullOrBlank()) {
                            val file = File(listItem.localUrl!!)
                            if (file.exists()) {
                                when {
                                    isImageDoc ->
                                        Picasso.get().load(file)
                                            .into(holder.imageDocument)
                                    isPdfDoc -> {
                                        holder.imageDocument.setImageResource(R.drawable.pdficon)
                                    }
                                }
                            }
                        } else if (!listItem.optionMedia?.url.isNullOrBlank()) {
                            if (isImageDoc) {
                                Picasso.get().load(listItem.optionMedia?.url).placeholder(R.drawable.ic_contacts)
                                    .into(holder.imageDocument)
                            }
                            else if (isPdfDoc) {
                                holder.imageDocument.setImageResource(R.drawable.pdficon)
                            }
                        }
                    }
                }
                // Read-only mode hides the upload button again, whatever the branch above chose.
                if (!canSubmit) {
                    holder.uploadDocument.visibility = View.GONE
                }
                Logger.logger("_optionId isPdfDoc $isPdfDoc isImageDoc $isImageDoc ${listItem.localUrl} canSubmit = $canSubmit")
            }
        }
    }

    fun updateActivityDataSource() {
        // Syncs only in one-question-at-a-time mode when questionNumberCount is not -1; otherwise
        // the activity list is left alone.
        if (showOneByOneQuestion && questionNumberCount != -1) {
            // The question these rows belong to is taken from the first item that has a
            // questionId.
            val innerQuestions = dataSource.firstOrNull { it.questionId != null }?.questionId
            if (innerQuestions != null) {
                var startIndex = -1
                // Finds where that question's items begin in the activity's list.
                for ((index, item) in activityDataSource().withIndex()) {
                    if (item.questionId == innerQuestions) {
                        startIndex = index
                        break
                    }
                }
                if (startIndex != -1) {
                    // replace the activity's items of this question with the current ones, in place
                    var index = startIndex
                    // Walks both lists in step from startIndex and swaps in the adapter item
                    // wherever the activity item there belongs to the same question. For example,
                    // with activity [q4, q5a, q5b] and adapter [q5a', q5b'], positions 1 and 2 are
                    // replaced.
                    for (i in 0 until dataSource.size) {
                        if (activityDataSource()[index].questionId == innerQuestions) {
                            activityDataSource().removeAt(index)
                            activityDataSource().add(index, dataSource[i])
                        }
                        index++
                    }
                } else activityDataSource().addAll(dataSource)
            }
        }
    }

    override fun getItemId(position: Int): Long {
        // Keeps RecyclerView's default, which returns NO_ID unless stable ids are set up.
        return super.getItemId(position)
    }

    override fun getItemCount() = dataSource.size

    /**
     * Registers for canSubmit changes. Changing the flag does not by itself rebind or recreate
     * rows already shown.
     */
    init {
        (context as QuestionnaireActivity).setCanSubmitValue {
            canSubmit = it
        }
    }

    class TitleViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * These ids come from com.rennonor.R, while every other holder uses the app's own R.
         */
        val title: TextView = view.findViewById(com.rennonor.R.id.title)
        val totalMarks: TextView = view.findViewById(com.rennonor.R.id.totalMarks)
    }

    class QuestionViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val question: TextView = view.findViewById(R.id.question)
        val marks: TextView = view.findViewById(R.id.marks)
        /**
         * The picture and imageSvg share one layout, with imageSvg used as a drawing overlaid on
         * the picture.
         */
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val imageSvg: ImageView = view.findViewById(R.id.imageSvg)
    }

    class TextOptionViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.text)
    }

    class SingleOptionViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val option: RadioButton = view.findViewById(R.id.option)
        /**
         * The icon marking this option as the correct answer, shown only under the conditions in
         * onBindViewHolder.
         */
        val correctAns: ImageView = view.findViewById(R.id.correct_ans)
    }

    class MultipleOptionViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val option: CheckBox = view.findViewById(R.id.option)
        val correctAns: ImageView = view.findViewById(R.id.correct_ans)
    }

    class DocumentViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * A Button from the com.rey.material library, hidden once a document is attached or in
         * read-only mode.
         */
        val uploadDocument: Button = view.findViewById(R.id.uploadDocument)
        val imageDocument: ImageView = view.findViewById(R.id.imageDocument)
    }
}
