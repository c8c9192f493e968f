/*
 * Shows the driver's delivery list with status filter chips and a search box, opens a detail
 * dialog for each delivery, and moves deliveries to their next status. Lists load on worker
 * threads. Each load takes a number from deliveriesLoadGeneration, and its result reaches the UI
 * only if no newer load has started since, so a slow response cannot overwrite a newer one. A
 * change to picked_up or payment_pending first goes through a proof-photo dialog. That dialog's
 * state (target delivery, next status, chosen image Uris and dialog views) lives in the
 * pendingPhoto and proofComposer fields until a submit or cancel clears it. Any call that throws
 * SessionExpiredException sends the user back to the login screen.
 */
package com.example.androidcontrol

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.File
import java.io.FileOutputStream
import java.net.URLEncoder
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong

import kotlin.concurrent.thread
import kotlin.random.Random

import org.json.JSONArray
import org.json.JSONObject

class DeliveryListActivity : AppCompatActivity() {

    private lateinit var rvDeliveries: RecyclerView
    private lateinit var adapter: DeliveryAdapter
    private lateinit var tvEmpty: TextView
    private lateinit var etSearch: EditText
    /**
     * Not private and lateinit: it is assigned in onCreate and written by the public
     * loadPendingBadge, so it must not be read before onCreate has run.
     */
    lateinit var tvTabBadge: TextView

    private lateinit var chipAll: Button
    private lateinit var chipProgress: Button
    private lateinit var chipAssigned: Button
    private lateinit var chipPicked: Button
    private lateinit var chipTransit: Button
    private lateinit var chipDelivered: Button
    private lateinit var chipFailed: Button

    /**
     * Key of the selected filter chip. It is one of "all", "progress", "assigned", "picked_up",
     * "in_transit", "delivery_done" or "failed", matching the pairs in updateChipStyles, and
     * executeLoadDeliveries turns it into the status query parameter.
     */
    private var selectedStatus: String = "all"

    /**
     * Target of a status change that is waiting on proof photos. requestProofPhotoThenUpdate sets
     * these, and clearPendingPhotoAction resets them to null. showProofPhotosComposer and
     * uploadAllProofPhotosAndContinue stop early when either is missing.
     */
    private var pendingPhotoDeliveryId: Int? = null
    private var pendingPhotoNextStatus: String? = null
    /**
     * Image Uris for the current proof submission, in the order they were added. Camera and
     * gallery results append here, and each thumbnail's remove button deletes its Uri. Gallery
     * results are appended without a duplicate check.
     */
    private val pendingProofImageUris = mutableListOf<Uri>()
    /**
     * References to the open proof dialog's views, kept so the activity-result callbacks can
     * redraw thumbnails. They are null whenever no dialog is open, which turns
     * refreshProofComposerThumbs into a no-op.
     */
    private var proofComposerDialog: AlertDialog? = null
    private var proofComposerThumbRow: LinearLayout? = null
    private var proofComposerTvCount: TextView? = null
    private var proofComposerBtnSubmit: Button? = null

    /**
     * Incremented by every list load, both loadDeliveries and the onResume refresh. A load
     * compares its own number with the current value before touching the UI and drops its result
     * if they differ. Example: if load 3 is still waiting on the network when a chip click starts
     * load 4, load 3 stops at the check after getJson.
     */
    val deliveriesLoadGeneration = AtomicLong(0)
    /**
     * The delayed refresh posted by onResume, kept so that onResume and onPause can remove it
     * before it runs.
     */
    private var resumeRefreshRunnable: Runnable? = null
    private val resumeHandler = Handler(Looper.getMainLooper())

    /**
     * Gallery picker that allows several images. Every returned Uri is appended and the thumbnail
     * row is redrawn, while a null or empty result leaves the pending list as it was.
     */
    private val pickMultipleProofImages =
        registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
            if (uris.isNullOrEmpty()) {
                Toast.makeText(this, "선택된 사진이 없습니다.", Toast.LENGTH_SHORT).show()
                return@registerForActivityResult
            }
            pendingProofImageUris.addAll(uris)
            refreshProofComposerThumbs()
        }

    /**
     * Camera capture that returns only a preview Bitmap. The bitmap is written to a cache JPEG so
     * it can be handled as a Uri like gallery picks, and a failed write shows the error and adds
     * nothing.
     */
    private val takeProofPreview =
        registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { bmp ->
            if (bmp == null) {
                Toast.makeText(this, "사진 촬영이 취소되었습니다.", Toast.LENGTH_SHORT).show()
                return@registerForActivityResult
            }
            try {
                val uri = bitmapToProofCacheUri(bmp)
                pendingProofImageUris.add(uri)
                refreshProofComposerThumbs()
            } catch (e: Exception) {
                Toast.makeText(this, "사진 저장 실패: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }

    /**
     * Binds views and wires the adapter's two callbacks: a row tap opens the detail popup, and a
     * status action calls updateDeliveryStatus. No list is loaded here; the first load comes from
     * the delayed refresh in onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_list)

        etSearch = findViewById(R.id.etSearch)
        tvEmpty = findViewById(R.id.tvEmpty)
        tvTabBadge = findViewById(R.id.tvTabBadge)
        rvDeliveries = findViewById(R.id.rvDeliveries)
        chipAll = findViewById(R.id.chipAll)
        chipProgress = findViewById(R.id.chipProgress)
        chipAssigned = findViewById(R.id.chipAssigned)
        chipPicked = findViewById(R.id.chipPicked)
        chipTransit = findViewById(R.id.chipTransit)
        chipDelivered = findViewById(R.id.chipDelivered)
        chipFailed = findViewById(R.id.chipFailed)

        adapter = DeliveryAdapter(
            mutableListOf(),
            { item -> showDeliveryDetailPopup(item) },
            { item, next -> updateDeliveryStatus(item.id, next) }
        )

        rvDeliveries.layoutManager = LinearLayoutManager(this)
        rvDeliveries.adapter = adapter

        setChipHandlers()
        setBottomTabs()

        // Search or Done on the keyboard reloads with the current query. Other actions return
        // false so the default handling still happens.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_DONE -> {
                    loadDeliveries()
                    true
                }
                else -> false
            }
        }

        // Paints the chips once for the initial "all" selection.
        updateChipStyles()
        // 네트워크 로드는 onResume에서 실행
    }

    /**
     * Each resume replaces any earlier pending refresh with a new one due 200 ms later, so quick
     * pause and resume cycles run it at most once. When it fires it takes a new generation number,
     * which supersedes any load still in flight, and runs OnResumeStatsTask with that number on a
     * worker thread.
     */
    override fun onResume() {
        super.onResume()
        // finish() 직후 호출된 콜백: 스택 밖으로 나간 Activity에서는 예약 실행 안 함
        resumeRefreshRunnable?.let { resumeHandler.removeCallbacks(it) }
        resumeRefreshRunnable = Runnable {
            if (isFinishing) return@Runnable
            val gen = deliveriesLoadGeneration.incrementAndGet()
            thread(block = OnResumeStatsTask(this, gen))
        }
        resumeHandler.postDelayed(resumeRefreshRunnable!!, 200L)
    }

    /**
     * Removes the delayed refresh only if it has not fired yet; a refresh already running on its
     * worker thread carries on.
     */
    override fun onPause() {
        resumeRefreshRunnable?.let { resumeHandler.removeCallbacks(it) }
        super.onPause()
    }

    /**
     * Fetches the stats JSON off the UI thread and shows the "pending" count on the tab badge. The
     * badge is hidden when the count is 0 or missing. Errors other than an expired session are
     * ignored, which leaves the badge as it was.
     */
    fun loadPendingBadge() {
        thread {
            try {
                val baseUrl = "http://10.0.2.2:3000"
                val stats = ApiSession.getJson(this, "$baseUrl/delivery/api/stats")
                val pending = stats.optInt("pending", 0)
                runOnUiThread {
                    tvTabBadge.text = pending.toString()
                    tvTabBadge.visibility = if (pending > 0) View.VISIBLE else View.GONE
                }
            } catch (e: Exception) {
                if (e is SessionExpiredException) {
                    runOnUiThread { SessionNav.relaunchToLogin(this, e) }
                }
            }
        }
    }

    /**
     * Every chip runs the same three steps: record its key, restyle all chips, then reload. Each
     * key must match the one paired with that chip in updateChipStyles, or the highlighted chip
     * and the loaded list will disagree.
     */
    private fun setChipHandlers() {
        chipAll.setOnClickListener {
            selectedStatus = "all"
            updateChipStyles()
            loadDeliveries()
        }

        chipProgress.setOnClickListener {
            selectedStatus = "progress"
            updateChipStyles()
            loadDeliveries()
        }

        chipAssigned.setOnClickListener {
            selectedStatus = "assigned"
            updateChipStyles()
            loadDeliveries()
        }

        chipPicked.setOnClickListener {
            selectedStatus = "picked_up"
            updateChipStyles()
            loadDeliveries()
        }

        chipTransit.setOnClickListener {
            selectedStatus = "in_transit"
            updateChipStyles()
            loadDeliveries()
        }

        chipDelivered.setOnClickListener {
            selectedStatus = "delivery_done"
            updateChipStyles()
            loadDeliveries()
        }

        chipFailed.setOnClickListener {
            selectedStatus = "failed"
            updateChipStyles()
            loadDeliveries()
        }
    }

    /**
     * Highlights only the chip whose key equals selectedStatus; every other chip gets the
     * unselected background and grey text.
     */
    private fun updateChipStyles() {
        val chips = listOf(
            chipAll to "all",
            chipProgress to "progress",
            chipAssigned to "assigned",
            chipPicked to "picked_up",
            chipTransit to "in_transit",
            chipDelivered to "delivery_done",
            chipFailed to "failed"
        )
        for ((btn, status) in chips) {
            if (status == selectedStatus) {
                btn.setBackgroundResource(R.drawable.bg_chip_selected)
                btn.setTextColor(getColor(android.R.color.white))
            } else {
                btn.setBackgroundResource(R.drawable.bg_chip_unselected)
                btn.setTextColor(getColor(android.R.color.darker_gray))
            }
        }
    }

    /**
     * The generation number is taken on the calling thread before the worker starts. This fixes
     * the order between loads at the moment of the request rather than when the thread gets to
     * run.
     */
    fun loadDeliveries() {
        val gen = deliveriesLoadGeneration.incrementAndGet()
        thread {
            executeLoadDeliveries(gen)
        }
    }

    /**
     * Runs on a worker thread: it builds the query, calls the server, parses the rows into
     * DeliveryItems and posts them to the adapter. The generation is checked after the network
     * call, after parsing and again inside each runOnUiThread block, because a newer load can
     * start during any of those gaps.
     */
    fun executeLoadDeliveries(gen: Long) {
        try {
            val baseUrl = "http://10.0.2.2:3000"
            // The search text is trimmed and URL-encoded; an empty box sends q with no value.
            val q = URLEncoder.encode(etSearch.text.toString().trim(), "UTF-8")

            // Example: "all" sends &status=all, "progress" sends no status parameter at all, and
            // "failed" sends &status=failed.
            val statusParam = when (selectedStatus) {
                "all" -> "&status=all"
                "progress" -> ""
                else -> "&status=$selectedStatus"
            }

            val url = "$baseUrl/delivery/api/deliveries?page=1&q=$q$statusParam"
            val json = ApiSession.getJson(this, url)
            if (gen != deliveriesLoadGeneration.get()) return

            // A missing "ok" counts as success. Only an explicit false clears the list and shows
            // the server message, or the fallback text, in both the empty view and a toast.
            if (!json.optBoolean("ok", true)) {
                val msg = json.optString("message", "목록을 불러올 수 없습니다.")
                runOnUiThread {
                    if (gen != deliveriesLoadGeneration.get()) return@runOnUiThread
                    adapter.replaceAll(ArrayList())
                    tvEmpty.visibility = View.VISIBLE
                    tvEmpty.text = msg
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                }
                return
            }

            // A missing rows array is treated as an empty list. Absent fields take defaults: id 0,
            // a dash for tracking number, name and address, and empty text for phone and status.
            val rows = json.optJSONArray("rows") ?: JSONArray()
            val list = mutableListOf<DeliveryItem>()

            for (i in 0 until rows.length()) {
                // getJSONObject throws when an element is not an object, which sends the whole
                // load to the catch block below.
                val o = rows.getJSONObject(i)
                list.add(
                    DeliveryItem(
                        id = o.optInt("id"),
                        trackingNumber = o.optString("tracking_number", "-"),
                        receiverName = o.optString("receiver_name", "-"),
                        receiverPhone = o.optString("receiver_phone", ""),
                        receiverAddress = o.optString("receiver_address", "-"),
                        status = o.optString("status", "")
                    )
                )
            }

            if (gen != deliveriesLoadGeneration.get()) return

            runOnUiThread {
                if (gen != deliveriesLoadGeneration.get()) return@runOnUiThread
                adapter.replaceAll(list)

                // The empty-list message depends on the active chip: "all" and "progress" each
                // have their own hint, and every other filter shares one generic message.
                if (list.isEmpty()) {
                    tvEmpty.visibility = View.VISIBLE
                    tvEmpty.text = when (selectedStatus) {
                        "all" -> "이 기사에게 배정된 배송이 없습니다. 관리자에서 배정했는지, 홈 안내(미배정 건수)를 확인하세요."
                        "progress" -> "완료·결제·실패로 분류되지 않은(진행) 건이 없습니다. ‘전체’·‘배달완료’ 탭을 눌러 보세요."
                        else -> "이 조건에 맞는 배송이 없습니다."
                    }
                } else {
                    tvEmpty.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            // An expired session relaunches login. Any other error keeps the rows already on
            // screen and shows the empty message only when the adapter holds no items.
            runOnUiThread {
                if (gen != deliveriesLoadGeneration.get()) return@runOnUiThread
                if (e is SessionExpiredException) {
                    SessionNav.relaunchToLogin(this, e)
                } else {
                    if (adapter.itemCount > 0) {
                        tvEmpty.visibility = View.GONE
                    } else {
                        tvEmpty.visibility = View.VISIBLE
                        tvEmpty.text = "배송 건을 불러오지 못했습니다."
                    }
                    Toast.makeText(this, "목록 로드 실패: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Moves to picked_up or payment_pending need proof photos and go through the composer dialog.
     * Every other status is sent directly by UpdateDeliveryStatusTask on a worker thread.
     */
    private fun updateDeliveryStatus(deliveryId: Int, nextStatus: String) {
        val needProof = nextStatus == "picked_up" || nextStatus == "payment_pending"
        if (needProof) {
            requestProofPhotoThenUpdate(deliveryId, nextStatus)
            return
        }

        thread(block = UpdateDeliveryStatusTask(deliveryId, this, nextStatus))
    }

    /**
     * Records the target and empties any leftover Uris before opening a new composer, so photos
     * from an earlier attempt never attach to this one.
     */
    private fun requestProofPhotoThenUpdate(deliveryId: Int, nextStatus: String) {
        pendingPhotoDeliveryId = deliveryId
        pendingPhotoNextStatus = nextStatus
        pendingProofImageUris.clear()
        showProofPhotosComposer()
    }

    /**
     * Writes the bitmap as a JPEG at quality 85 into the app cache and returns a content Uri from
     * this app's packageName.fileprovider authority. The millisecond time plus a random number
     * below 1,000,000 keeps the names of quick successive shots apart. It throws if the write or
     * the FileProvider lookup fails, and the camera callback catches that.
     */
    private fun bitmapToProofCacheUri(bitmap: Bitmap): Uri {
        val file = File(cacheDir, "proof_${System.currentTimeMillis()}_${Random.nextInt(1000000)}.jpg")
        FileOutputStream(file).use { fos ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos)
        }
        return FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
    }

    /**
     * Rebuilds the whole thumbnail row from pendingProofImageUris instead of editing it, and
     * returns at once when no composer is open. Each remove button deletes the first matching Uri
     * and then calls this method again.
     */
    private fun refreshProofComposerThumbs() {
        val row = proofComposerThumbRow ?: return
        row.removeAllViews()
        val inflater = LayoutInflater.from(this)
        for (uri in pendingProofImageUris) {
            val item = inflater.inflate(R.layout.item_proof_thumb, row, false)
            item.findViewById<ImageView>(R.id.ivThumb).setImageURI(uri)
            item.findViewById<ImageButton>(R.id.btnRemoveThumb).setOnClickListener {
                pendingProofImageUris.remove(uri)
                refreshProofComposerThumbs()
            }
            row.addView(item)
        }
        val n = pendingProofImageUris.size
        proofComposerTvCount?.text = "첨부 ${n}장 (최대 30장)"
    }

    /**
     * Drops only the references to the dialog views. It neither dismisses the dialog nor touches
     * the pending delivery or the Uris.
     */
    private fun releaseProofComposerViews() {
        proofComposerDialog = null
        proofComposerThumbRow = null
        proofComposerTvCount = null
        proofComposerBtnSubmit = null
    }

    /**
     * Shows nothing unless both pending fields are set and the status is non-blank. The title uses
     * the pick-up label only for picked_up; any other status, which here means payment_pending,
     * gets the delivery-and-billing label.
     */
    private fun showProofPhotosComposer() {
        if (pendingPhotoDeliveryId == null) return
        val nextStatus = pendingPhotoNextStatus ?: return
        if (nextStatus.isBlank()) return
        val label = if (nextStatus == "picked_up") "픽업완료" else "배송완료·청구"

        val view = LayoutInflater.from(this).inflate(R.layout.dialog_proof_photos, null)
        view.findViewById<TextView>(R.id.tvProofComposerTitle).text = "${label} 사진"
        view.findViewById<TextView>(R.id.tvProofComposerHint).text =
            "카메라 또는 갤러리로 여러 장을 추가한 뒤 제출하세요."
        proofComposerThumbRow = view.findViewById(R.id.llProofThumbs)
        proofComposerTvCount = view.findViewById(R.id.tvProofCount)
        proofComposerBtnSubmit = view.findViewById(R.id.btnProofSubmit)

        val dialog = AlertDialog.Builder(this)
            .setView(view)
            .create()
        proofComposerDialog = dialog
        refreshProofComposerThumbs()

        // A back press or outside tap cancels in the same way as the Cancel button: the pending
        // action is cleared, so no status change is sent.
        dialog.setOnCancelListener {
            Toast.makeText(this, "제출이 취소되었습니다.", Toast.LENGTH_SHORT).show()
            dialog.dismiss()
            clearPendingPhotoAction()
        }

        view.findViewById<Button>(R.id.btnProofAddCamera).setOnClickListener {
            takeProofPreview.launch(null)
        }
        view.findViewById<Button>(R.id.btnProofAddGallery).setOnClickListener {
            pickMultipleProofImages.launch("image/*")
        }
        view.findViewById<Button>(R.id.btnProofCancel).setOnClickListener {
            dialog.dismiss()
            Toast.makeText(this, "제출이 취소되었습니다.", Toast.LENGTH_SHORT).show()
            clearPendingPhotoAction()
        }
        // Submit needs between 1 and 30 photos. Outside that range it shows a toast and leaves the
        // dialog open with its photos.
        proofComposerBtnSubmit?.setOnClickListener {
            if (pendingProofImageUris.isEmpty()) {
                Toast.makeText(this, "사진을 1장 이상 추가해 주세요.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (pendingProofImageUris.size > 30) {
                Toast.makeText(this, "한 번에 최대 30장까지 업로드할 수 있습니다.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Copy the list before clearPendingProofImagesForSubmit empties it, because the upload
            // still needs these Uris.
            val snapshot = ArrayList(pendingProofImageUris)
            dialog.dismiss()
            // This clears only the Uris and the view references. pendingPhotoDeliveryId and
            // pendingPhotoNextStatus have to survive it, because uploadAllProofPhotosAndContinue
            // reads them on the next line.
            clearPendingProofImagesForSubmit()
            uploadAllProofPhotosAndContinue(snapshot)
        }

        dialog.show()
    }

    /**
     * Unlike clearPendingPhotoAction, this keeps the delivery id and the next status.
     */
    private fun clearPendingProofImagesForSubmit() {
        pendingProofImageUris.clear()
        releaseProofComposerViews()
    }

    /**
     * The status is posted only after every photo has been uploaded; a failed upload leaves the
     * status unchanged. UploadProofPhotosTask clears the pending state on every outcome.
     */
    private fun uploadAllProofPhotosAndContinue(uris: List<Uri>) {
        val deliveryId = pendingPhotoDeliveryId
        val nextStatus = pendingPhotoNextStatus
        // If no target is pending, it resets the proof state and starts no upload.
        if (deliveryId == null || nextStatus.isNullOrBlank()) {
            clearPendingPhotoAction()
            return
        }
        thread(block = UploadProofPhotosTask(nextStatus, uris, this, deliveryId))
    }

    /**
     * Resets every piece of proof-flow state. It is called by both cancel paths and when
     * uploadAllProofPhotosAndContinue finds no target.
     */
    fun clearPendingPhotoAction() {
        pendingPhotoDeliveryId = null
        pendingPhotoNextStatus = null
        pendingProofImageUris.clear()
        releaseProofComposerViews()
    }

    /**
     * Always fetches the detail from the server before opening the dialog; the list item only
     * supplies the id and fallback values. On failure only a toast or the login relaunch follows.
     */
    private fun showDeliveryDetailPopup(item: DeliveryItem) {
        thread {
            try {
                val baseUrl = "http://10.0.2.2:3000"
                val detail = ApiSession.getJson(this, "$baseUrl/delivery/api/deliveries/${item.id}")
                runOnUiThread {
                    showDetailDialogUi(item, detail)
                }
            } catch (e: Exception) {
                runOnUiThread {
                    if (e is SessionExpiredException) {
                        SessionNav.relaunchToLogin(this, e)
                    } else {
                        Toast.makeText(this, "상세 조회 실패: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * Each field prefers the detail JSON and falls back to the list item's value or a dash. A
     * blank receiver address in the detail falls back to the item's address, and the map button
     * searches for that same value.
     */
    private fun showDetailDialogUi(item: DeliveryItem, detail: JSONObject) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_delivery_detail, null)
        val dialog = AlertDialog.Builder(this).setView(view).create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val receiverAddr = detail.optString("receiver_address", "").trim()
            .ifBlank { item.receiverAddress.trim() }
        val senderAddr = detail.optString("sender_address", "").trim()
        val addr = receiverAddr.ifBlank { "-" }
        val status = detail.optString("status", item.status)
        val receiverName = detail.optString("receiver_name", item.receiverName)
        val receiverPhone = detail.optString("receiver_phone", item.receiverPhone)
        val senderName = detail.optString("sender_name", "-")
        val senderPhone = detail.optString("sender_phone", "-")

        view.findViewById<TextView>(R.id.tvAddressTop).text = addr
        view.findViewById<TextView>(R.id.tvTrack).text = detail.optString("tracking_number", item.trackingNumber)
        view.findViewById<TextView>(R.id.tvStatus).text = statusLabel(status)

        view.findViewById<TextView>(R.id.tvReceiver).text = receiverName
        view.findViewById<TextView>(R.id.tvReceiverPhone).text =
            if (receiverPhone.isBlank()) "-" else receiverPhone
        view.findViewById<TextView>(R.id.tvReceiverAddress).text =
            if (receiverAddr.isBlank()) "—" else receiverAddr
        view.findViewById<TextView>(R.id.tvSender).text = senderName
        view.findViewById<TextView>(R.id.tvSenderPhone).text =
            if (senderPhone.isBlank()) "-" else senderPhone
        view.findViewById<TextView>(R.id.tvSenderAddress).text =
            if (senderAddr.isBlank()) "—" else senderAddr

        view.findViewById<TextView>(R.id.tvCargoWeight).text = formatDetailWeight(detail)
        val size = detail.optString("size", "").trim()
        view.findViewById<TextView>(R.id.tvCargoSize).text = if (size.isBlank()) "-" else size

        val feeBase = feeInt(detail, "base_fee")
        val feeExtra = feeInt(detail, "extra_fee")
        val nf = NumberFormat.getInstance(Locale.KOREA)
        view.findViewById<TextView>(R.id.tvFeeBase).text = "${nf.format(feeBase)}원"
        view.findViewById<TextView>(R.id.tvFeeExtra).text = "${nf.format(feeExtra)}원"
        view.findViewById<TextView>(R.id.tvFeeTotal).text = "${nf.format(feeBase + feeExtra)}원"
        val feeNote = detail.optString("fee_note", "").trim()
        val tvFeeNoteLabel = view.findViewById<TextView>(R.id.tvFeeNoteLabel)
        val tvFeeNote = view.findViewById<TextView>(R.id.tvFeeNote)
        if (feeNote.isEmpty()) {
            tvFeeNoteLabel.visibility = View.GONE
            tvFeeNote.visibility = View.GONE
        } else {
            tvFeeNoteLabel.visibility = View.VISIBLE
            tvFeeNote.visibility = View.VISIBLE
            tvFeeNote.text = feeNote
        }

        val memo = detail.optString("memo", "").trim()
        view.findViewById<TextView>(R.id.tvDeliveryMemo).text =
            if (memo.isBlank()) "-" else memo

        bindAdminProductPhotos(view, detail)

        val btnAction = view.findViewById<Button>(R.id.btnPrimaryAction)
        // Maps the current status to the next step in the chain assigned, started, picked_up,
        // in_transit, payment_pending. Any other status gives an empty next, which disables and
        // dims the button. Moving to picked_up or payment_pending from here still needs proof
        // photos, because the click goes through updateDeliveryStatus.
        val next = when (status) {
            "assigned" -> "started"
            "started" -> "picked_up"
            "picked_up" -> "in_transit"
            "in_transit" -> "payment_pending"
            else -> ""
        }
        // The label follows the same status as next, so the two when blocks must be kept in step.
        btnAction.text = when (status) {
            "assigned" -> "배송시작"
            "started" -> "픽업완료 처리"
            "picked_up" -> "배송중 처리"
            "in_transit" -> "배송완료·청구서 제출"
            else -> "처리 완료"
        }
        btnAction.isEnabled = next.isNotBlank()
        btnAction.alpha = if (next.isNotBlank()) 1f else 0.6f
        btnAction.setOnClickListener {
            if (next.isBlank()) return@setOnClickListener
            dialog.dismiss()
            updateDeliveryStatus(item.id, next)
        }

        // Opens a map search for the receiver address through an ACTION_VIEW intent. When no
        // address is known, the query is "-".
        view.findViewById<Button>(R.id.btnOpenMap).setOnClickListener {
            val q = if (receiverAddr.isBlank()) addr else receiverAddr
            val uri = Uri.parse("https://www.google.com/maps/search/?api=1&query=${Uri.encode(q)}")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }

        view.findViewById<Button>(R.id.btnClose).setOnClickListener { dialog.dismiss() }
        view.findViewById<ImageButton>(R.id.btnCloseX).setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    /** API/DB에서 온 금액(정수 원)을 안전하게 int로 */
    private fun feeInt(d: JSONObject, key: String): Int {
        if (!d.has(key) || d.isNull(key)) return 0
        return try {
            when (val v = d.get(key)) {
                is Int -> v
                is Long -> v.toInt()
                is Double -> v.toInt()
                is String -> v.toDoubleOrNull()?.toInt() ?: 0
                is Number -> v.toInt()
                else -> 0
            }
        } catch (_: Exception) {
            0
        }
    }

    /** 무게: 숫자(예 3 → "3 kg"), 소수(예 2.5 → "2.5 kg"), 없으면 "-" */
    private fun formatDetailWeight(detail: JSONObject): String {
        if (!detail.has("weight") || detail.isNull("weight")) return "-"
        return try {
            val w = detail.get("weight")
            if (w is Number) {
                val d = w.toDouble()
                if (d <= 0) return "-"
                if (d == d.toLong().toDouble()) "${d.toLong()} kg" else "$d kg"
            } else {
                val s = detail.optString("weight", "").trim()
                if (s.isEmpty()) "-" else "$s kg"
            }
        } catch (_: Exception) {
            "-"
        }
    }

    /**
     * Leaves http and https URLs unchanged and puts the server base in front of anything else,
     * adding a slash when the path lacks one. For example, "uploads/a.jpg" and "/uploads/a.jpg"
     * both become the base followed by "/uploads/a.jpg".
     */
    private fun absolutizeServerPath(path: String): String {
        val p = path.trim()
        if (p.startsWith("http://") || p.startsWith("https://")) return p
        val base = "http://10.0.2.2:3000".trimEnd('/')
        return if (p.startsWith("/")) "$base$p" else "$base/$p"
    }

    /**
     * Fills the horizontal strip with one square thumbnail per admin photo, each opening its full
     * URL when tapped. The empty label is shown instead when the array is missing or empty.
     * Entries that are not objects or have no url are skipped, so the strip can hold fewer views
     * than the array has entries, or none, while the empty label stays hidden.
     */
    private fun bindAdminProductPhotos(view: View, detail: JSONObject) {
        val ll = view.findViewById<LinearLayout>(R.id.llAdminPhotos)
        val emptyTv = view.findViewById<TextView>(R.id.tvAdminPhotosEmpty)
        val sv = view.findViewById<HorizontalScrollView>(R.id.svAdminPhotos)
        ll.removeAllViews()
        val arr = detail.optJSONArray("admin_photos")
        if (arr == null || arr.length() == 0) {
            emptyTv.visibility = View.VISIBLE
            sv.visibility = View.GONE
            return
        }
        emptyTv.visibility = View.GONE
        sv.visibility = View.VISIBLE
        // Example: at density 3.0 each thumbnail is 360 px wide and the gap is 24 px; toInt
        // truncates any fractional result.
        val thumbSizePx = (resources.displayMetrics.density * 120).toInt()
        val margin =
            (resources.displayMetrics.density * 8).toInt()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val path = o.optString("url", "").trim()
            if (path.isEmpty()) continue
            val fullUrl = absolutizeServerPath(path)
            val iv = ImageView(this).apply {
                layoutParams = LinearLayout.LayoutParams(thumbSizePx, thumbSizePx).apply {
                    marginEnd = margin
                }
                scaleType = ImageView.ScaleType.CENTER_CROP
                // The grey background stays visible as a placeholder until the bitmap arrives; a
                // failed load shows the gallery icon on it.
                setBackgroundColor(0xFFE5E7EB.toInt())
                setOnClickListener {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl)))
                }
            }
            ll.addView(iv)
            loadImageIntoView(iv, fullUrl)
        }
    }

    /**
     * Starts one worker thread per image, running LoadImageTask with this URL and target view.
     */
    private fun loadImageIntoView(target: ImageView, url: String) {
        thread(block = LoadImageTask(url, this, target))
    }

    /**
     * Turns a server status key into its display label; unknown keys are shown as they are.
     */
    private fun statusLabel(status: String): String {
        return when (status) {
            "assigned" -> "배정됨"
            "started" -> "배송시작"
            "picked_up" -> "픽업완료"
            "in_transit" -> "배송중"
            "payment_pending" -> "결제대기"
            "delivered" -> "배달완료"
            "completed" -> "완료"
            "failed" -> "배달실패"
            else -> status
        }
    }

    /**
     * Home and chat start their screen and then finish this one. Settings opens on top of this
     * screen, so pressing back returns here.
     */
    private fun setBottomTabs() {
        findViewById<LinearLayout>(R.id.tabHome).setOnClickListener {
            startActivity(Intent(this, DriverHomeActivity::class.java))
            finish()
        }

        findViewById<LinearLayout>(R.id.tabDeliveries).setOnClickListener {
            // 이미 배송 탭
        }

        findViewById<LinearLayout>(R.id.tabChat).setOnClickListener {
            startActivity(Intent(this, ChatActivity::class.java))
            finish()
        }

        findViewById<LinearLayout>(R.id.tabSettings).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
    }
}
