/*
 * Shows one of four panels on a tab (home, waiting, ready, finished), driven by live Firestore
 * data about the signed-in user's first model document and that model's newest pack.
 * checkOngoingTraining listens on the models collection. A model status below 3 shows the waiting
 * panel with a 45-minute countdown; otherwise checkLastPack listens on the packs, which either
 * shows waiting with a 15-minute countdown or reports results as ready. setState maps each state
 * to a panel and, for ready results, picks the finished or ready panel from a boolean stored under
 * the pack id in the host activity's shared preferences. onCreateView and onResume both rebind
 * views and re-register listeners, and onDestroy removes both registrations and cancels the timer.
 */
package com.ai.headshot.app.ui.screens.tabbar.realistic_ai

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.ai.headshot.app.R
import com.ai.headshot.app.constants.Constants
import com.ai.headshot.app.data.model.Model
import com.ai.headshot.app.data.model.Pack
import com.ai.headshot.app.ui.other.UserModelSharedDataHolder
import com.ai.headshot.app.ui.screens.main_flow.RealisticAIState
import com.ai.headshot.app.ui.screens.main_flow.pack_pick_model_screen.PackPickModelScreen
import com.ai.headshot.app.ui.screens.main_flow.result_screen.RealisticAIResultScreen
import com.ai.headshot.app.ui.screens.main_flow.select_pick_model.PickModelScreen
import com.ai.headshot.app.ui.screens.payment.PaymentScreen
import com.ai.headshot.app.ui.screens.select_photos_flow.Gender
import com.ai.headshot.app.ui.screens.settings.SettingsScreen
import com.ai.headshot.app.ui.screens.tabbar.TabBarMainActivity
import com.ai.headshot.app.ui.screens.tips.ChooseCorrectPhotosScreen
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import java.util.Locale

/**
 * The host must be TabBarMainActivity, because getFromSharedPreferences and
 * getTopImageUrlFromSharedPreferences cast getContext() to it directly and would throw
 * ClassCastException otherwise; only isPackFinished checks the type first.
 */
class RealisticAIFragment : Fragment() {

    /**
     * Assigned in onCreateView; every findViewById in setViews reads it, so setViews cannot run
     * before onCreateView.
     */
    private lateinit var rootView: View

    private lateinit var settingsButton: ImageView
    private lateinit var nextButton: Button
    private lateinit var proButton: CardView

    private lateinit var descriptionText: TextView

    /**
     * homeView, waitingView, readyView and finishedView are the four panels; each show* method
     * makes exactly one VISIBLE and sets the other three to GONE.
     */
    private lateinit var homeView: ConstraintLayout
    private lateinit var waitingView: ConstraintLayout
    private lateinit var readyView: ConstraintLayout

    private lateinit var takeALookButton: Button

    private lateinit var loaderImg: ImageView

    private lateinit var counterText: TextView

    private lateinit var loaderTitleText: TextView

    private lateinit var finishedView: ConstraintLayout

    private lateinit var userImg: ImageView

    private lateinit var tryDifferentStylesButton: CardView
    private lateinit var generateStyleButton: Button

    /**
     * Registration of the packs listener that checkLastPack creates; kept so a later call or
     * onDestroy can remove it.
     */
    private var listener: ListenerRegistration? = null

    /**
     * Reset to null at the start of every models snapshot, so null afterwards means the collection
     * had no document.
     */
    private var currentModel: Model? = null

    /**
     * Holds the Firestore document id of the model, not its modelId field; it keeps the last value
     * even when a later snapshot finds no document.
     */
    var model_id: String = ""
    /**
     * Written only when the newest pack has status 3 or more, and then read by setState through
     * isPackFinished.
     */
    var pack_id: String = ""

    private var snapshot: ListenerRegistration? = null
    private var countdownTimer: CountDownTimer? = null
    /**
     * Countdown lengths in milliseconds: 2,700,000 / 60,000 = 45 minutes here, and 900,000 /
     * 60,000 = 15 minutes below.
     */
    private var counter = 2700000
    private var counterShort = 900000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * setViews must run before onClickListeners, which attaches handlers to the fields it assigns,
     * and before checkOngoingTraining, whose callbacks change those views' visibility.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.realistic_ai_fragment_layout, container, false)

        setViews()
        onClickListeners()
        checkOngoingTraining()

        return rootView
    }

    /**
     * Repeats the onCreateView work, so the first resume after creation calls checkOngoingTraining
     * a second time; the remove call at its start still leaves a single models listener.
     */
    override fun onResume() {
        super.onResume()
        setViews()
        onClickListeners()
        checkOngoingTraining()
    }

    private fun setViews() {
        settingsButton = rootView.findViewById(R.id.realisticAIFragmentSettingsButton)
        nextButton = rootView.findViewById(R.id.realisticAIFragmentNextButton)

        descriptionText = rootView.findViewById(R.id.realisticAIFragmentDescriptionText)

        proButton = rootView.findViewById(R.id.realisticAIFragmentProButton)

        homeView = rootView.findViewById(R.id.realisticAIFragmentHomeView)
        waitingView = rootView.findViewById(R.id.realisticAIFragmentWaitingView)
        readyView = rootView.findViewById(R.id.realisticAIFragmentReadyView)

        takeALookButton = rootView.findViewById(R.id.realisticAIFragmentReadyTakeALookButton)

        loaderImg = rootView.findViewById(R.id.realisticAIFragmentProgressBar)

        counterText = rootView.findViewById(R.id.realisticAIFragmentEmptyStateCounterText)

        loaderTitleText = rootView.findViewById(R.id.realisticAIFragmentEmptyStateTitleText)

        finishedView = rootView.findViewById(R.id.realisticAIFragmentFinishedView)

        userImg = rootView.findViewById(R.id.realisticAIFragmentUserTopImg)

        tryDifferentStylesButton = rootView.findViewById(R.id.realisticAIFragmentTryDifferentStylesButton)
        generateStyleButton = rootView.findViewById(R.id.onboardingScreenGenerateNewButton)

        // Constants.isPremium is read again on every resume, so returning from PaymentScreen
        // updates the button. INVISIBLE keeps the button's layout space, which GONE would release.
        if (Constants.isPremium) {
            proButton.visibility = View.INVISIBLE
        } else {
            proButton.visibility = View.VISIBLE
        }
    }

    private fun onClickListeners() {

        // While the fragment is detached, context is null and no handlers are attached.
        val context = context ?: return

        settingsButton.setOnClickListener {
            startActivity(Intent(context, SettingsScreen::class.java))
        }


        nextButton.setOnClickListener {
            val intent = Intent(context, ChooseCorrectPhotosScreen::class.java)
            val options =
                ActivityOptions.makeCustomAnimation(this@RealisticAIFragment.context, R.anim.right_in_anim, R.anim.left_out_anim)

            // With REORDER_TO_FRONT, an existing ChooseCorrectPhotosScreen in the task is moved to
            // the front instead of a second one being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(intent, options.toBundle())
        }

        takeALookButton.setOnClickListener {
            val intent = Intent(context, RealisticAIResultScreen::class.java)
            // The result screen receives the ids as extras under the keys MODEL_ID and PACK_ID.
            intent.putExtra("MODEL_ID", model_id)
            intent.putExtra("PACK_ID", pack_id)
            startActivity(intent)
        }

        tryDifferentStylesButton.setOnClickListener {
            generateStyleTapped()
        }

        generateStyleButton.setOnClickListener {
            generateStyleTapped()
        }

        proButton.setOnClickListener {
            startActivity(Intent(context, PaymentScreen::class.java))
        }
    }

    /**
     * Shared by tryDifferentStylesButton and generateStyleButton, so both open the same screen.
     */
    private fun generateStyleTapped() {
        val context = context ?: return
        startActivity(Intent(context, PackPickModelScreen::class.java))
    }

    fun checkOngoingTraining() {
        val user = FirebaseAuth.getInstance().currentUser ?: return
        val userId = user.uid ?: return

        // Only the first document of the user's models collection is read. The registration of an
        // earlier call is removed first, so one listener is left, and onDestroy removes it.
        snapshot?.remove()
        snapshot = FirebaseFirestore.getInstance().collection("userModelsXL/$userId/models")
            .addSnapshotListener { querySnapshot, error ->
                if (error != null) {
                    Log.e("Error", "Error when fetching models: ${error.message}")
                    return@addSnapshotListener
                }

                currentModel = null
                querySnapshot?.documents?.firstOrNull()?.let { documentSnapshot ->
                    val documentData = documentSnapshot.data
                    // A missing or non-string gender becomes an empty string; lowercasing makes
                    // the comparison with "man" case-insensitive.
                    val modelGender = (documentData?.get("gender") as? String).orEmpty().lowercase(Locale.getDefault())
                    val modelId = documentData?.get("modelId") as? String ?: ""
                    // Firestore delivers whole numbers as Long, so a status stored with another
                    // type falls back to 0 and counts as still training.
                    val status = documentData?.get("status") as? Long ?: 0L
                    val imageUrls = documentData?.get("imageUrls") as? MutableList<String> ?: mutableListOf()

                    currentModel = Model(
                        documentSnapshot.id,   // document ID
                        "",
                        modelGender,
                        modelId,
                        status,
                        imageUrls
                    )

                    // Saved to the shared holder on every snapshot, so other screens see the
                    // current model's document id.
                    model_id = documentSnapshot.id
                    UserModelSharedDataHolder.saveModelId(model_id)

                    // Only "man" maps to MALE; any other value, including empty, is saved as
                    // FEMALE.
                    if (currentModel!!.gender.lowercase() == "man") {
                        UserModelSharedDataHolder.saveSelectedGender(Gender.MALE)
                    } else {
                        UserModelSharedDataHolder.saveSelectedGender(Gender.FEMALE)
                    }

                    if (currentModel?.imageUrls?.isEmpty() == true) {
                    }
                }


                // With no model document, the previous model_id is saved again and the home panel
                // is shown.
                if (currentModel == null) {
                    UserModelSharedDataHolder.saveModelId(model_id)
                    setState(RealisticAIState.NOTHING)
                    return@addSnapshotListener
                }

                // Example: status 2 shows the waiting panel and restarts the 45-minute countdown,
                // cancelling any running timer first so only one updates counterText; status 3
                // moves on to the packs query.
                if (currentModel!!.status < 3L) {
                    Log.i("currentmodelstatus", "" + currentModel?.status)
                    loaderTitleText.text = "We are working on your photos"
                    setState(RealisticAIState.MODEL_TRAINING_ONGOING)
                    countdownTimer?.cancel()
                    startCounterLong()
                } else {
                    // The packs callback arrives asynchronously and decides the panel, so the
                    // timer is cancelled without waiting for it.
                    checkLastPack()
                    countdownTimer?.cancel()
                }
            }
    }

    private fun setState(state: RealisticAIState) {
        when (state) {
            RealisticAIState.NOTHING -> showHome()
            RealisticAIState.MODEL_TRAINING_ONGOING -> showWatitingView()
            RealisticAIState.STYLE_TRAINING_ONGOING -> showWatitingView()
            // RESULTS_READY shows the finished panel when the preferences hold true under pack_id,
            // and the ready panel otherwise.
            RealisticAIState.RESULTS_READY -> if (isPackFinished(pack_id)) {
                showFinishedView()
            } else {
                showReadyView()
            }
        }
    }

    /**
     * Runs only with a signed-in user and a loaded currentModel; its id is the document id used in
     * the packs path.
     */
    private fun checkLastPack() {
        val user = FirebaseAuth.getInstance().currentUser ?: return
        val userId = user.uid ?: return
        val modelId = currentModel?.id ?: return

        // packDate is sorted ascending, so lastOrNull below picks the newest pack. The packs
        // listener of an earlier call is removed first.
        listener?.remove()
        listener = FirebaseFirestore.getInstance()
            .collection("userModelsXL/$userId/models/$modelId/packs")
            .orderBy("packDate")
            .addSnapshotListener { querySnapshot, error ->
                if (error != null) {
                    Log.e("Error", "Error when fetching packs: ${error.message}")
                    return@addSnapshotListener
                }

                // An empty packs collection changes no state, so the panel chosen earlier stays on
                // screen.
                querySnapshot?.documents?.lastOrNull()?.let { documentSnapshot ->
                    val documentData = documentSnapshot.data

                    val pack = Pack(
                        documentSnapshot.id,
                        "",
                        documentData?.get("modelId") as? String ?: "",
                        documentData?.get("userId") as? String ?: "",
                        documentData?.get("status") as? Long ?: 0L,
                        (documentData?.get("totalImageCount") as? Long)?.toInt() ?: 0,
                        documentData?.get("promptIds") as? MutableList<String> ?: mutableListOf()
                    )


                    // Example: status 1 shows the waiting panel with the 15-minute countdown and
                    // sets Constants.hasAlreadyCreatedPackBefore to true.
                    if (pack.status < 3L) {
                        setState(RealisticAIState.STYLE_TRAINING_ONGOING)
                        loaderTitleText.text = "We are working on your styles"
                        countdownTimer?.cancel()
                        Constants.hasAlreadyCreatedPackBefore = true
                        startCounterShort()
                    } else {
                        // pack_id must be set before setState, because RESULTS_READY looks it up
                        // through isPackFinished.
                        pack_id = pack.id
                        UserModelSharedDataHolder.savePackId(pack_id)
                        setState(RealisticAIState.RESULTS_READY)
                        countdownTimer?.cancel()
                    }
                }
            }
    }

    /**
     * Sets the gender by comparing to "male", saves model_id, then opens PickModelScreen; it
     * returns at once when the fragment is detached.
     */
    private fun sendToGenerateStyle() {
        val context = context ?: return

        if (currentModel?.gender == "male") {
            UserModelSharedDataHolder.saveSelectedGender(Gender.MALE)
        } else {
            UserModelSharedDataHolder.saveSelectedGender(Gender.FEMALE)
        }
        UserModelSharedDataHolder.saveModelId(model_id)
        startActivity(Intent(context, PickModelScreen::class.java))
    }

    private fun showHome() {
        homeView.visibility = View.VISIBLE
        waitingView.visibility = View.GONE
        readyView.visibility = View.GONE
        finishedView.visibility = View.GONE
    }

    private fun showWatitingView() {
        homeView.visibility = View.GONE
        waitingView.visibility = View.VISIBLE
        readyView.visibility = View.GONE
        finishedView.visibility = View.GONE

        startAnimation()
    }

    /**
     * Stores the preference URL in UserModelSharedDataHolder.userTopImgUrl, then loads the same
     * URL into userImg with a cross-fade.
     */
    private fun showFinishedView() {
        homeView.visibility = View.GONE
        waitingView.visibility = View.GONE
        readyView.visibility = View.GONE
        finishedView.visibility = View.VISIBLE

        // Load the image from the URL into the ImageView
        UserModelSharedDataHolder.userTopImgUrl = getTopImageUrlFromSharedPreferences()
        Log.i("topimgurl", "" + UserModelSharedDataHolder.userTopImgUrl)

        getTopImageUrlFromSharedPreferences().let { imageUrl ->
            if (!imageUrl.isNullOrEmpty()) {
                Glide.with(this)
                    .load(imageUrl) // Load from URL
                    .transition(DrawableTransitionOptions.withCrossFade()) // Optional transition
                    .into(userImg) // Set into ImageView
            } else {
                // Handle case where the URL is empty or null
                Log.e("ImageLoading", "Failed to load image because URL is null or empty.")
            }
        }

    }

    private fun showReadyView() {
        homeView.visibility = View.GONE
        waitingView.visibility = View.GONE
        readyView.visibility = View.VISIBLE
        finishedView.visibility = View.GONE
    }

    /**
     * Returns null when the key is absent.
     */
    fun getFromSharedPreferences(key: String): String? {
        val sharedPreferences = (getContext() as TabBarMainActivity).getMySharedPrefences()
        return sharedPreferences.getString(key, null)
    }

    /**
     * Each call to showWatitingView restarts the spin on loaderImg, including every snapshot that
     * reports training in progress.
     */
    private fun startAnimation() {
        val context = context ?: return
        val rotate = AnimationUtils.loadAnimation(context, R.anim.spin_animation)
        loaderImg.startAnimation(rotate)
    }

    /**
     * Removing the registrations and cancelling the countdown stops callbacks from reaching views
     * of a destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        snapshot?.remove()
        listener?.remove()
        countdownTimer?.cancel()
    }

    private fun startCounterLong() {
        // Ticks once a minute, with the first tick at start. Integer division rounds down, so
        // 2,699,990 ms remaining shows 44 minutes. When the time runs out, the text switches to a
        // wrap-up message while the panel stays on screen.
        countdownTimer = object : CountDownTimer(counter.toLong(), 60000) {
            override fun onTick(millisUntilFinished: Long) {
                val minutesUntilFinished = millisUntilFinished / 60000
                counterText.text = "Estimated time: $minutesUntilFinished minutes"
            }

            override fun onFinish() {
                counterText.text = "Wrapping up..."
            }
        }.start()
    }

    private fun startCounterShort() {
        // Same as startCounterLong but over 15 minutes, so the first tick shows 14 minutes.
        countdownTimer = object : CountDownTimer(counterShort.toLong(), 60000) {
            override fun onTick(millisUntilFinished: Long) {
                val minutesUntilFinished = millisUntilFinished / 60000
                counterText.text = "Estimated time: $minutesUntilFinished minutes"
            }

            override fun onFinish() {
                counterText.text = "Wrapping up..."
            }
        }.start()
    }

    private fun isPackFinished(packId: String): Boolean {
        Log.d("RealisticAIFragment", "Context class: {${getContext()?.javaClass?.name}}")
        // If the context is missing or is not TabBarMainActivity, the pack counts as unfinished
        // and the ready panel is shown.
        return if (getContext() is TabBarMainActivity) {
            val sharedPrefs = (getContext() as TabBarMainActivity).getMySharedPrefences()
            sharedPrefs.getBoolean(packId, false)
        } else {
            Log.e("RealisticAIFragment", "Fragment not attached to Tabbarmainact")
            false
        }
    }

    /**
     * Reads the URL stored under TOP_IMAGE_URL, or null when it was never written.
     */
    fun getTopImageUrlFromSharedPreferences(): String? {
        val sharedPreferences = (getContext() as TabBarMainActivity).getMySharedPrefences()
        return sharedPreferences?.getString("TOP_IMAGE_URL", null)
    }


}
