/*
 * Robolectric tests of `DeliveryListActivity` against the stub's eight seeded deliveries. `open()`
 * logs in, builds the screen and waits for all 8 rows. Helpers search through the keyboard action,
 * fetch the first bound row's buttons, open a delivery's detail dialog, and answer gallery or
 * camera requests with cache files or bitmaps. Tests check the screen together with the stub's
 * recorded requests, stored statuses and proof photos. They cover filters, search, failed loads,
 * detail contents and status changes with and without proof.
 */
package com.example.androidcontrol

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // thumbnails decode through ImageDecoder, as on a device
class DeliveryTest : AppTestSupport() {

    /**
     * Assigned by `open()`, which every test calls first.
     */
    private lateinit var list: DeliveryListActivity

    private fun rv() = list.findViewById<RecyclerView>(R.id.rvDeliveries)

    private fun rows() = rv().adapter!!.itemCount

    /**
     * Reads the stub's stored status, so assertions see the server's state, not the screen's.
     */
    private fun status(id: Int) = server.deliveries.first { it.getInt("id") == id }.getString("status")

    /**
     * Keeps only list loads; `last()` is the newest query the screen sent.
     */
    private fun listRequests() = server.requests.filter { it.startsWith("GET /delivery/api/deliveries?") }

    private fun open(): DeliveryListActivity {
        loginAs("D1001", "pass1234")
        list = Robolectric.buildActivity(DeliveryListActivity::class.java).setup().get()
        // 8 is the full seeded list under the default "all" filter.
        waitUntil("list") { rows() == 8 }
        return list
    }

    /** Types into the search box and presses the keyboard's search action. */
    private fun search(q: String, expectedRows: Int = 1) {
        // `setText` alone loads nothing; the search IME action triggers the query as the keyboard
        // key would.
        list.findViewById<EditText>(R.id.etSearch).apply { setText(q); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        // For a nonzero count it also needs a row containing `q`, so an older list of the same
        // size cannot end the wait early. For zero, the count alone decides.
        waitUntil("search $q") { rows() == expectedRows && (expectedRows == 0 || texts(rv()).any { it.contains(q) }) }
    }

    private fun rowButton(id: Int): Button {
        // Always position 0: callers search first so the target is the only row.
        waitUntil("row bound") { rv().findViewHolderForAdapterPosition(0) != null }
        return rv().findViewHolderForAdapterPosition(0)!!.itemView.findViewById(id)
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Example: `openDetail("TRK-0001")` narrows the list to one row, taps its detail button and
     * waits until a dialog is showing.
     */
    private fun openDetail(tracking: String): Dialog {
        search(tracking)
        rowButton(R.id.btnDetail).performClick()
        waitUntil("detail") { ShadowDialog.getLatestDialog()?.isShowing == true }
        return dialog()
    }

    @Test
    fun listAndPendingBadgeLoadOnResume() {
        open()
        // The first load asks for page 1 with an empty query and `status=all`.
        assertEquals("GET /delivery/api/deliveries?page=1&q=&status=all", listRequests().last())
        waitUntil("badge") { text(list, R.id.tvTabBadge) == "3" }
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.tvTabBadge).visibility)
        assertEquals(View.GONE, list.findViewById<View>(R.id.tvEmpty).visibility)
    }

    @Test
    fun eachChipSendsItsFilterAndMarksItselfSelected() {
        open()
        // Each triple holds the chip, the status suffix it must send and the rows expected back.
        // Example: the progress chip sends no status and gets 4, while "all" sends `status=all`
        // and gets 8.
        val chips = listOf(
            Triple(R.id.chipProgress, "", 4), Triple(R.id.chipAssigned, "&status=assigned", 1),
            Triple(R.id.chipPicked, "&status=picked_up", 1), Triple(R.id.chipTransit, "&status=in_transit", 1),
            Triple(R.id.chipDelivered, "&status=delivery_done", 3), Triple(R.id.chipFailed, "&status=failed", 1),
            Triple(R.id.chipAll, "&status=all", 8),
        )
        val white = list.getColor(android.R.color.white)
        for ((chip, param, count) in chips) {
            list.findViewById<Button>(chip).performClick()
            // The request proves the filter was sent; the row count proves its answer was shown.
            waitUntil("chip $param") { listRequests().last() == "GET /delivery/api/deliveries?page=1&q=$param" && rows() == count }
            // Selection is judged by white text. Exactly the clicked chip must be white, so the
            // previous chip must lose it.
            val selected = chips.map { it.first }.filter { list.findViewById<Button>(it).currentTextColor == white }
            assertEquals(listOf(chip), selected)
        }
    }

    @Test
    fun searchActionSearchesAndEmptyResultsShowTheChipsText() {
        open()
        search("최수령")
        assertEquals(1, rows())
        // The query must reach the server URL-encoded.
        assertTrue(listRequests().last().contains("q=%EC%B5%9C%EC%88%98%EB%A0%B9"))
        search("없는주소", 0)
        assertEquals(0, rows())
        // The empty-view text depends on the filter: under "all" it begins with one message, and
        // under a status chip it shows another.
        assertTrue(text(list, R.id.tvEmpty).startsWith("이 기사에게 배정된 배송이 없습니다."))
        list.findViewById<Button>(R.id.chipFailed).performClick()
        waitUntil("failed chip") { text(list, R.id.tvEmpty) == "이 조건에 맞는 배송이 없습니다." }
    }

    @Test
    fun failedLoadKeepsTheRowsShown() {
        open()
        // With the stub stopped, the next load fails. The 8 earlier rows must stay and the empty
        // view stay hidden.
        server.stop()
        list.findViewById<Button>(R.id.chipFailed).performClick()
        waitUntil("failure toast") { ShadowToast.getTextOfLatestToast()?.startsWith("목록 로드 실패") == true }
        assertEquals(8, rows())
        assertEquals(View.GONE, list.findViewById<View>(R.id.tvEmpty).visibility)
    }

    @Test
    fun detailDialogShowsFieldsPhotosAndOpensMap() {
        open()
        val d = openDetail("TRK-0001")
        // Local reader for a `TextView` inside the dialog.
        fun t(id: Int) = d.findViewById<android.widget.TextView>(id).text.toString()
        assertEquals(
            listOf("TRK-0001", "배정됨", "최수령", "010-1000-0001", "서울 강남구 역삼로 10", "한보냄", "02-300-0001", "서울 송파구 올림픽로 300"),
            listOf(R.id.tvTrack, R.id.tvStatus, R.id.tvReceiver, R.id.tvReceiverPhone, R.id.tvReceiverAddress, R.id.tvSender, R.id.tvSenderPhone, R.id.tvSenderAddress).map { t(it) },
        )
        // Fees are shown with thousands separators, and the total adds base and extra: 3,000 + 500
        // = 3,500. The note label is visible because a note exists.
        assertEquals(
            listOf("3 kg", "소형", "3,000원", "500원", "3,500원", "야간 할증", "문 앞에 놓아 주세요"),
            listOf(R.id.tvCargoWeight, R.id.tvCargoSize, R.id.tvFeeBase, R.id.tvFeeExtra, R.id.tvFeeTotal, R.id.tvFeeNote, R.id.tvDeliveryMemo).map { t(it) },
        )
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.tvFeeNoteLabel).visibility)
        val photos = d.findViewById<LinearLayout>(R.id.llAdminPhotos)
        // Two seeded admin photos give two `ImageView`s, and each must decode into a bitmap.
        assertEquals(2, photos.childCount)
        waitUntil("photos loaded") { (0 until 2).all { (photos.getChildAt(it) as ImageView).drawable is BitmapDrawable } }
        d.findViewById<Button>(R.id.btnOpenMap).performClick()
        val map = shadowOf(list).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, map.action)
        // The map intent is `ACTION_VIEW` whose data ends with `query=` and the Uri-encoded
        // receiver address.
        assertTrue(map.dataString!!.endsWith("query=" + Uri.encode("서울 강남구 역삼로 10")))
    }

    @Test
    fun detailWithoutOptionalPartsShowsPlaceholders() {
        open()
        var d = openDetail("TRK-0002")
        // TRK-0002 keeps the decimal weight, hides the absent fee note, and shows the no-photos
        // text instead of the photo strip.
        assertEquals("2.5 kg", d.findViewById<android.widget.TextView>(R.id.tvCargoWeight).text.toString())
        assertEquals(View.GONE, d.findViewById<View>(R.id.tvFeeNote).visibility)
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.tvAdminPhotosEmpty).visibility)
        assertEquals(View.GONE, d.findViewById<View>(R.id.svAdminPhotos).visibility)
        // Closed first so `getLatestDialog` returns the next detail dialog.
        d.findViewById<Button>(R.id.btnClose).performClick()
        d = openDetail("TRK-0003")
        // Missing cargo fields show "-".
        assertEquals("-", d.findViewById<android.widget.TextView>(R.id.tvCargoWeight).text.toString())
        assertEquals("-", d.findViewById<android.widget.TextView>(R.id.tvCargoSize).text.toString())
    }

    @Test
    fun primaryActionMovesToTheNextStatus() {
        open()
        val d = openDetail("TRK-0001")
        val action = d.findViewById<Button>(R.id.btnPrimaryAction)
        assertEquals("배송시작", action.text.toString())
        // The stub status must become "started" and the dialog must close.
        action.performClick()
        waitUntil("started") { status(1) == "started" }
        assertTrue(!d.isShowing)
    }

    @Test
    fun statusWithoutProofChangesOnServerAndReloadsListAndBadge() {
        open()
        waitUntil("badge") { text(list, R.id.tvTabBadge) == "3" }
        // TRK-0003's row action changes status without proof: no photo request, the badge goes
        // from 3 to 2, and the row shows its new labels after reloading.
        search("TRK-0003")
        val action = rowButton(R.id.btnAction)
        assertEquals("배송중", action.text.toString())
        action.performClick()
        waitUntil("in transit") { status(3) == "in_transit" }
        waitUntil("badge reload") { text(list, R.id.tvTabBadge) == "2" }
        waitUntil("row reload") { texts(rv()).contains("배송중") && texts(rv()).contains("배송완료 제출") }
        assertEquals(0, server.requests.count { it.contains("/photos") })
    }

    /**
     * Writes `bytes` to a cache file and returns its file Uri, as a picker would.
     */
    private fun imageFile(name: String, bytes: ByteArray): Uri =
        Uri.fromFile(File(list.cacheDir, name).apply { writeBytes(bytes) })

    /**
     * Answers the most recent for-result launch with `RESULT_OK` and `data`.
     */
    private fun answerLatestRequest(data: Intent) {
        val request = shadowOf(list).nextStartedActivityForResult
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, data)
    }

    /**
     * Looked up in the latest dialog on each call, since the proof composer is a dialog.
     */
    private fun thumbs() = dialog().findViewById<LinearLayout>(R.id.llProofThumbs)

    @Test
    fun proofPhotosFromGalleryAndCameraAreUploadedThenStatusChanges() {
        open()
        search("TRK-0002")
        rowButton(R.id.btnAction).performClick()
        assertEquals("픽업완료 사진", dialog().findViewById<android.widget.TextView>(R.id.tvProofComposerTitle).text.toString())
        val png = server.uploads.getValue("/uploads/seed/product_box.png").bytes
        dialog().findViewById<Button>(R.id.btnProofAddGallery).performClick()
        // Two gallery images arrive as `ClipData` multi-select and one camera bitmap in the "data"
        // extra, making 3 thumbnails. Removing the first leaves 2, matching the counter.
        answerLatestRequest(Intent().apply {
            clipData = ClipData.newRawUri(null, imageFile("a.png", png)).apply { addItem(ClipData.Item(imageFile("b.png", png))) }
        })
        dialog().findViewById<Button>(R.id.btnProofAddCamera).performClick()
        answerLatestRequest(Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
        assertEquals(3, thumbs().childCount)
        thumbs().getChildAt(0).findViewById<ImageButton>(R.id.btnRemoveThumb).performClick()
        assertEquals(2, thumbs().childCount)
        assertEquals("첨부 2장 (최대 30장)", dialog().findViewById<android.widget.TextView>(R.id.tvProofCount).text.toString())
        dialog().findViewById<Button>(R.id.btnProofSubmit).performClick()
        waitUntil("picked up") { status(2) == "picked_up" }
        // Only the two remaining photos are uploaded, each typed "pickup" and each with non-empty
        // bytes.
        assertEquals(listOf("pickup", "pickup"), server.proofPhotos.map { it.getString("type") })
        assertTrue(server.proofPhotos.all { server.uploads[it.getString("url")]!!.bytes.isNotEmpty() })
    }

    @Test
    fun proofSubmitWithoutPhotosIsRefusedFailedUploadKeepsStatusAndReceiptIsUploaded() {
        open()
        search("TRK-0004")
        rowButton(R.id.btnAction).performClick()
        // Submitting with no photos is refused by toast before any request.
        dialog().findViewById<Button>(R.id.btnProofSubmit).performClick()
        assertEquals("사진을 1장 이상 추가해 주세요.", ShadowToast.getTextOfLatestToast())
        dialog().findViewById<Button>(R.id.btnProofAddGallery).performClick()
        // An empty file makes the upload fail. The status stays `in_transit`, and neither a photo
        // nor a status request reaches the stub.
        answerLatestRequest(Intent().setData(imageFile("empty.png", ByteArray(0))))
        dialog().findViewById<Button>(R.id.btnProofSubmit).performClick()
        waitUntil("failure") { ShadowToast.getTextOfLatestToast()?.startsWith("사진 업로드 실패로 결제대기") == true }
        assertEquals("in_transit", status(4))
        assertEquals(0, server.requests.count { it.contains("/photos") || it.contains("/status") })
        // A retry with a valid image uploads one "receipt" photo and moves the status to
        // `payment_pending`.
        rowButton(R.id.btnAction).performClick()
        dialog().findViewById<Button>(R.id.btnProofAddGallery).performClick()
        answerLatestRequest(Intent().setData(imageFile("receipt.png", server.uploads.getValue("/uploads/seed/product_box.png").bytes)))
        dialog().findViewById<Button>(R.id.btnProofSubmit).performClick()
        waitUntil("payment pending") { status(4) == "payment_pending" }
        assertEquals(listOf("receipt"), server.proofPhotos.map { it.getString("type") })
    }
}
