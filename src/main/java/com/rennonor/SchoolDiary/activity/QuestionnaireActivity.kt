/*
 * Answers one questionnaire (survey, approval or quiz): loads it by the "id" extra for the user, or
 * for the child in "childId", lists its questions with their options through QuestionsListAdapter
 * (all at once, or one by one with a per-question timer when the questionnaire says so), counts
 * down to its end, and submits the answers. A closed one ("isClosed") or one the server no longer
 * takes answers for is only shown. A proctored one ("isProctoring") locks when the student stays away from it for
 * more than five seconds: the lock is posted, and the quiz goes on once the teacher's code is entered
 * (ResumeQuestionnaireFragment). While a proctored one takes answers, the front camera shows in a floating window
 * (floatingLayout; QuestionnaireFloatingListener hands its view to initVideoView), closed by its button or with the quiz.
 * A canvas question's picture opens to be drawn over (drawOver); the drawing is its answer.
 */
package com.rennonor.SchoolDiary.activity

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Bundle
import android.os.SystemClock
import android.view.MenuItem
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calmetor.draw.widget.DrawView
import com.rey.material.widget.ProgressView
import com.squareup.picasso.Picasso
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.adapter.QuestionsListAdapter
import com.rennonor.SchoolDiary.face.detection.FloatingWindowModule
import com.rennonor.SchoolDiary.fragments.ResumeQuestionnaireFragment
import com.rennonor.SchoolDiary.pojo.Attachment
import com.rennonor.SchoolDiary.pojo.IQuestionListItem
import com.rennonor.SchoolDiary.pojo.QuestionListItem
import com.rennonor.SchoolDiary.pojo.QuestionListItemType
import com.rennonor.SchoolDiary.pojo.QuestionOptionListItem
import com.rennonor.SchoolDiary.pojo.QuestionPageTitleListItem
import com.rennonor.SchoolDiary.services.models.QuestionAnswerType
import com.rennonor.SchoolDiary.services.models.QuestionnaireResponse
import com.rennonor.SchoolDiary.viewmodels.QuestionnaireActivityViewModel

class QuestionnaireActivity : AppCompatActivity(), ResumeQuestionnaireFragment.Listener {

    lateinit var viewModel: QuestionnaireActivityViewModel
    lateinit var questionsViewAdapter: QuestionsListAdapter
    // Every item of the questionnaire; in one-by-one mode the adapter holds one question's items
    // and writes them back here.
    var dataSource: ArrayList<IQuestionListItem> = ArrayList()
    var childId: Long = 0
    var svgFileString: String? = null
    var showOneByOneQuestion = false
    private var canSubmit = false
    private var onCanSubmit: ((Boolean) -> Unit)? = null
    private var questionNumber = 0
    private var startTimer: QuestionnaireStartTimer? = null
    private var questionTimer: QuestionnaireQuestionTimer? = null
    // When a proctored quiz that takes answers was left (elapsed real time), 0 while it is shown.
    private var leftAt = 0L
    /** The proctoring camera's floating window, while it is open. */
    var floatingLayout: FloatingWindowModule? = null
    private var floatingListener: QuestionnaireFloatingListener? = null
    private var camera: Camera? = null

    /** The adapter learns here whether its options take answers. */
    fun setCanSubmitValue(onCanSubmit: (Boolean) -> Unit) {
        this.onCanSubmit = onCanSubmit
        onCanSubmit(canSubmit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questionnaire)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = intent.getStringExtra("questionnaireTitle") ?: intent.getStringExtra(getString(R.string.type))
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        childId = intent.getLongExtra("childId", 0)
        findViewById<RecyclerView>(R.id.questionsRecyclerView).layoutManager = LinearLayoutManager(this)

        viewModel = ViewModelProviders.of(this).get(QuestionnaireActivityViewModel::class.java)
        viewModel.loading.observe(this, Observer {
            findViewById<ProgressView>(R.id.progressView).visibility = if (it == true) View.VISIBLE else View.GONE
        })
        viewModel.questionnaire.observe(this, Observer { it?.let { showQuestionnaire(it) } })
        viewModel.posted.observe(this, Observer {
            if (it == true) {
                startTimer?.cancel()
                questionTimer?.cancel()
                setResult(Activity.RESULT_OK)
                finish()
            } else if (it == false) {
                Toast.makeText(this, R.string.oops_something_went_wrong_please_try_again_later, Toast.LENGTH_SHORT).show()
            }
        })
        viewModel.serverError.observe(this, Observer { Toast.makeText(this, it, Toast.LENGTH_LONG).show() })
        viewModel.error.observe(this, Observer {
            if (it == true) Toast.makeText(this, R.string.oops_something_went_wrong_please_try_again_later, Toast.LENGTH_SHORT).show()
        })

        findViewById<Button>(R.id.nextButton).setOnClickListener {
            viewModel.questionnaire.value?.let { showOneByOneQuestions(it, questionNumber + 1) }
        }
        findViewById<Button>(R.id.submitButton).setOnClickListener {
            viewModel.postEntry(AppRennonor.getLoggedInUserId(),
                    if (showOneByOneQuestion) dataSource else questionsViewAdapter.dataSource,
                    childId, false, svgFileString, false)
        }
        viewModel.loadQuestionnaire(AppRennonor.getLoggedInUserId(), intent.getLongExtra("id", 0), childId)
    }

    private fun showQuestionnaire(response: QuestionnaireResponse) {
        canSubmit = response.canSubmit && !intent.getBooleanExtra("isClosed", false)
        showOneByOneQuestion = response.showOneByOneQuestions
        dataSource = listItems(response)
        findViewById<Button>(R.id.submitButton).visibility = if (canSubmit) View.VISIBLE else View.GONE
        if (showOneByOneQuestion && !response.questions.isNullOrEmpty()) {
            showOneByOneQuestions(response, 0)
        } else {
            questionsViewAdapter = QuestionsListAdapter(this, ArrayList(dataSource), -1, false, response.showCorrectAnswers)
            questionsViewAdapter.onCanvasClickMedia = { drawOver(it) }
            findViewById<RecyclerView>(R.id.questionsRecyclerView).adapter = questionsViewAdapter
        }
        val timeLeft = response.validTill.time - System.currentTimeMillis()
        if (canSubmit && intent.getBooleanExtra("isProctoring", false) && floatingLayout == null) {
            floatingLayout = FloatingWindowModule(this, R.layout.floating_camera)
            floatingLayout!!.create()
            floatingListener = QuestionnaireFloatingListener(this)
            floatingListener!!.onCreateListener(floatingLayout!!.view)
        }
        if (canSubmit && timeLeft > 0) {
            startTimer?.cancel()
            startTimer = QuestionnaireStartTimer(this, timeLeft, timeLeft, 1000)
            startTimer!!.start()
        }
    }

    /** Shows the front camera in the floating window's video view while its surface lasts (with the camera allowed). */
    fun initVideoView(v: View?) {
        val videoView = v?.findViewById<SurfaceView>(R.id.videoView) ?: return
        videoView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                if (ContextCompat.checkSelfPermission(this@QuestionnaireActivity, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) return
                val info = Camera.CameraInfo()
                val front = (0 until Camera.getNumberOfCameras()).firstOrNull {
                    Camera.getCameraInfo(it, info)
                    info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                } ?: return
                camera = Camera.open(front)
                camera!!.setPreviewDisplay(holder)
                camera!!.startPreview()
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                camera?.release()
                camera = null
            }
        })
    }

    /** Shows question number [questionNumber] (from 0) alone, with its own timer when the questionnaire sets one. */
    fun showOneByOneQuestions(response: QuestionnaireResponse, questionNumber: Int) {
        val questions = response.questions ?: return
        if (questionNumber >= questions.size) return
        this.questionNumber = questionNumber
        val questionId = questions[questionNumber].id
        val items = ArrayList(dataSource.filter { it.questionId == questionId })
        questionsViewAdapter = QuestionsListAdapter(this, items, questionNumber, true, response.showCorrectAnswers)
        questionsViewAdapter.onCanvasClickMedia = { drawOver(it) }
        findViewById<RecyclerView>(R.id.questionsRecyclerView).adapter = questionsViewAdapter
        val isLast = questionNumber == questions.size - 1
        findViewById<Button>(R.id.nextButton).visibility = if (isLast) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.questionNumberText).text = "${questionNumber + 1} / ${questions.size}"
        questionTimer?.cancel()
        val maxAnswerTime = response.maxAnswerTime ?: 0
        if (canSubmit && maxAnswerTime > 0) {
            val duration = maxAnswerTime * 1000L
            questionTimer = QuestionnaireQuestionTimer(this, response, questionNumber, duration, duration, 1000)
            questionTimer!!.start()
        }
    }

    /** The title, then each question followed by its options in the form its answer type takes. */
    private fun listItems(response: QuestionnaireResponse): ArrayList<IQuestionListItem> {
        val items = ArrayList<IQuestionListItem>()
        items.add(QuestionPageTitleListItem(response.title, response.totalMarks))
        response.questions?.forEach { question ->
            val isCanvas = question.type == QuestionAnswerType.CANVAS
            items.add(QuestionListItem(question.id, question.text, question.marks, question.media,
                    if (isCanvas) QuestionListItemType.CANVAS else QuestionListItemType.QUESTION,
                    if (isCanvas) question.options.firstOrNull()?.value else null))
            val optionType = when (question.type) {
                QuestionAnswerType.SINGLECHOICE -> QuestionListItemType.SINGLE_OPTION
                QuestionAnswerType.MULTIPLECHOICE -> QuestionListItemType.MULTIPLE_OPTION
                QuestionAnswerType.DOCUMENTS -> QuestionListItemType.DOCUMENT_UPLOAD
                QuestionAnswerType.CANVAS -> QuestionListItemType.CANVAS
                else -> QuestionListItemType.TEXT_OPTION
            }
            // A text, document or canvas question answers through its one (default) option.
            val options = if (optionType == QuestionListItemType.SINGLE_OPTION || optionType == QuestionListItemType.MULTIPLE_OPTION)
                question.options else question.options.take(1)
            options.forEach { option ->
                items.add(QuestionOptionListItem(optionType, question.id,
                        if (optionType == QuestionListItemType.TEXT_OPTION) null else option.text,
                        option.id, option.value, isCorrectOption = option.isCorrectOption))
            }
        }
        return items
    }

    /**
     * Opens a canvas question's picture to be drawn over (DrawView); Done makes the drawing (SVG) the answer of the
     * question's option, which the list then shows over the picture.
     */
    fun drawOver(media: Attachment?) {
        val board = layoutInflater.inflate(R.layout.questionnaire_canvas, null)
        Picasso.get().load(media?.url).into(board.findViewById<ImageView>(R.id.imageView))
        AlertDialog.Builder(this).setView(board).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.done) { _, _ ->
                    svgFileString = board.findViewById<DrawView>(R.id.drawView).svg()
                    val question = dataSource.first { it is QuestionListItem && it.media == media } as QuestionListItem
                    question.svgString = svgFileString
                    dataSource.filter { it is QuestionOptionListItem && it.questionId == question.questionId }
                            .forEach { (it as QuestionOptionListItem).value = svgFileString }
                    questionsViewAdapter.notifyDataSetChanged()
                }.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return true
    }

    override fun onPause() {
        super.onPause()
        if (intent.getBooleanExtra("isProctoring", false) && canSubmit) leftAt = SystemClock.elapsedRealtime()
    }

    override fun onResume() {
        super.onResume()
        if (leftAt > 0 && SystemClock.elapsedRealtime() - leftAt > 5000) {
            val id = intent.getLongExtra("id", 0)
            viewModel.postScreenLocked(AppRennonor.getLoggedInUserId(), id, childId)
            ResumeQuestionnaireFragment.newInstance(id, childId).apply { isCancelable = false }
                    .show(supportFragmentManager, "ResumeQuestionnaireFragment")
        }
        leftAt = 0
    }

    /** The code dialog closes itself on the right code; the quiz and its timers go on as they were. */
    override fun onScreenUnlock(isCodeValid: Boolean) {
    }

    override fun onDestroy() {
        floatingListener?.onCloseListener()
        startTimer?.cancel()
        questionTimer?.cancel()
        super.onDestroy()
    }
}
