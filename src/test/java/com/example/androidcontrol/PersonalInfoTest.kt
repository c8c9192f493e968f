/*
 * Drives the personal-info screen under Robolectric against an HTTP backend whose in-memory maps
 * (`server.accounts`, `server.emergency`, `server.uploads`, `server.requests`) the tests seed
 * before opening the screen and read afterwards to check what was saved. Every test starts with
 * `open`, which logs in, builds and sets up the activity, and then calls waitUntil with a check
 * that the name field shows the expected name, so later assertions run on a filled form. `field`
 * and `click` read the shared `screen`, so `open` must run first, and `screen` must be reassigned
 * whenever the activity is recreated. The tests cover loading, null handling, saving, validation,
 * error reporting, identity-image picking and keeping a pending camera target across recreation.
 */
package com.example.androidcontrol

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PersonalInfoTest : AppTestSupport() {

    /**
     * Set by open and read by every helper below; a recreated activity is a new object, so this
     * must be reassigned after controller.recreate().
     */
    private lateinit var screen: PersonalInfoActivity
    /**
     * Kept so a test can drive later lifecycle steps (recreate, pause, stop, restart, resume) on
     * the same activity that open built.
     */
    private lateinit var controller: ActivityController<PersonalInfoActivity>

    /**
     * loginAs runs before the activity is built, so the screen starts with a session. The wait on
     * the name field lets the asynchronous profile load finish before any test reads or edits
     * fields.
     */
    private fun open(driverId: String, password: String, name: String): PersonalInfoActivity {
        loginAs(driverId, password)
        controller = Robolectric.buildActivity(PersonalInfoActivity::class.java).setup()
        screen = controller.get()
        waitUntil("profile") { field(R.id.etName) == name }
        return screen
    }

    /**
     * Looks the view up in the current screen on each call, so it follows a reassigned screen
     * after a recreate.
     */
    private fun field(id: Int) = screen.findViewById<EditText>(id).text.toString()

    private fun click(id: Int) = screen.findViewById<View>(id).performClick()

    /**
     * Counts recorded requests whose text starts with "PATCH". A save sends these, so a count of 0
     * shows the save never reached the network.
     */
    private fun patches() = server.requests.count { it.startsWith("PATCH") }

    @Test
    fun openingFillsProfileEmergencyContactAndIdentityStatus() {
        // Account D1001 is expected to have a full profile, an emergency contact and a completed
        // identity check.
        open("D1001", "pass1234", "김배송")
        assertEquals(
            listOf("010-1234-5678", "12가3456", "서울 강남구 테헤란로 1", "김가족", "배우자", "010-9999-0000"),
            listOf(R.id.etPhone, R.id.etVehicle, R.id.etAddress, R.id.etEmgName, R.id.etEmgRelation, R.id.etEmgPhone).map { field(it) },
        )
        // For this account the status line must read as verified, while both the rejection-reason
        // line and the ID-card preview stay GONE.
        assertEquals("인증 상태: 인증 완료", text(screen, R.id.tvVerifyStatus))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tvVerifyRejectReason).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ivPreviewIdCard).visibility)
    }

    @Test
    fun rejectedStatusShowsReasonAndStoredDocument() {
        // Account D1002 is the rejected case: its reason is shown, its stored ID-card image is
        // previewed, and no face image is expected, so the face preview stays GONE.
        open("D1002", "pass5678", "박신입")
        assertEquals("인증 상태: 반려", text(screen, R.id.tvVerifyStatus))
        assertEquals("반려 사유: 사진이 흐립니다.", text(screen, R.id.tvVerifyRejectReason))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ivPreviewIdCard).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ivPreviewFace).visibility)
    }

    @Test
    fun nullFieldsFromServerShowEmptyAndSaveEmpty() {
        // JSON nulls are seeded before open. The screen must show them as empty text rather than
        // the word "null", and after saving the stored values must be empty strings.
        server.accounts.getValue("D1001").put("vehicle_number", JSONObject.NULL)
        server.emergency.getValue("D1001").put("emergency_name", JSONObject.NULL)
        open("D1001", "pass1234", "김배송")
        assertEquals(listOf("", ""), listOf(field(R.id.etVehicle), field(R.id.etEmgName)))
        click(R.id.btnSave)
        // A successful save finishes the activity, so isFinishing serves as the signal that both
        // saves completed.
        waitUntil("closed") { screen.isFinishing }
        assertEquals("", server.accounts.getValue("D1001").getString("vehicle_number"))
        assertEquals("", server.emergency.getValue("D1001").getString("emergency_name"))
    }

    @Test
    fun emptyErrorBodyIsReportedWithItsStatus() {
        open("D1001", "pass1234", "김배송")
        // A second server on a free loopback port answers every path with 503 and no body (length
        // -1), so the app gets an error with nothing to read.
        val down = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        down.createContext("/") { it.sendResponseHeaders(503, -1); it.close() }
        down.start()
        // Pointing http.proxyPort at the failing server sends the save's requests there instead of
        // the normal backend.
        System.setProperty("http.proxyPort", down.address.port.toString())
        click(R.id.btnSave)
        try {
            // The body is empty, so the toast must build its text from the HTTP status alone,
            // shown in parentheses.
            waitUntil("failure toast") { ShadowToast.getTextOfLatestToast() == "저장 실패: (HTTP 503)" }
        } finally {
            // The server is stopped in finally so that a timed-out wait still frees the port.
            down.stop(0)
        }
        // A failed save must leave the screen open so the edits are not lost.
        assertTrue(!screen.isFinishing)
    }

    @Test
    fun saveSendsBothPatchesAndCloses() {
        open("D1001", "pass1234", "김배송")
        screen.findViewById<EditText>(R.id.etName).setText("김수정")
        screen.findViewById<EditText>(R.id.etEmgPhone).setText("010-7777-8888")
        // btnVehicleNo is expected to clear the vehicle number: the saved vehicle_number is
        // asserted empty below, and the field is never edited directly.
        click(R.id.btnVehicleNo)
        click(R.id.btnSave)
        waitUntil("closed") { screen.isFinishing }
        val me = server.accounts.getValue("D1001")
        // Both PATCHes landed: the name and the cleared vehicle number on the account, and the
        // emergency phone on the emergency record.
        assertEquals(listOf("김수정", ""), listOf(me.getString("name"), me.getString("vehicle_number")))
        assertEquals("010-7777-8888", server.emergency.getValue("D1001").getString("emergency_phone"))
    }

    @Test
    fun blankNameIsRefusedAndNothingSent() {
        open("D1001", "pass1234", "김배송")
        // A single space must count as blank, so the name check has to trim before testing for
        // emptiness.
        screen.findViewById<EditText>(R.id.etName).setText(" ")
        click(R.id.btnSave)
        assertEquals("이름을 입력하세요.", ShadowToast.getTextOfLatestToast())
        // The short sleep gives any background save that was wrongly started time to be recorded
        // before the test asserts zero PATCHes.
        Thread.sleep(200)
        assertEquals(0, patches())
        assertTrue(!screen.isFinishing)
    }

    @Test
    fun identityImagesPreviewAndSubmitSetsPending() {
        open("D1001", "pass1234", "김배송")
        // Submitting before any image is chosen only shows a toast and sends nothing.
        click(R.id.btnVerifySubmit)
        assertEquals("주민등록증 또는 얼굴 사진을 선택하세요.", ShadowToast.getTextOfLatestToast())
        click(R.id.btnIdGallery)
        // A seeded upload's bytes are written into cacheDir, so the gallery result's Uri points at
        // a real, decodable image file.
        val file = File(screen.cacheDir, "id.png").apply { writeBytes(server.uploads.getValue("/uploads/seed/product_label.png").bytes) }
        // Answers the pending gallery request with RESULT_OK and the file Uri as intent data, as a
        // picker app would.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        click(R.id.btnFaceCamera)
        val photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)
        // A camera result carries its picture as a Bitmap in the "data" extra; here it is a blank
        // 16x16 image.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ivPreviewIdCard).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ivPreviewFace).visibility)
        click(R.id.btnVerifySubmit)
        // After a successful submit the screen reloads its status, which must now read as pending
        // review.
        waitUntil("reloaded status") { text(screen, R.id.tvVerifyStatus) == "인증 상태: 검토 대기중" }
        val me = server.accounts.getValue("D1001")
        assertEquals("pending", me.getString("identity_status"))
        // Both stored URLs must resolve to non-empty uploads, proving that the ID-card and face
        // images were both sent.
        assertTrue(listOf("id_card_url", "face_url").all { server.uploads.getValue(me.getString(it)).bytes.isNotEmpty() })
    }

    @Test
    fun newIdPhotoKeepsItsTargetAndPreviewAcrossRecreateAndResume() {
        // D1002 already shows a stored ID-card image, so the final width check can tell the new
        // 16-pixel photo apart from it.
        open("D1002", "pass5678", "박신입")
        click(R.id.btnIdCamera)
        // The camera request is captured before recreation so its result can later be delivered to
        // the new instance, as after a configuration change.
        val request = shadowOf(screen).nextStartedActivityForResult.intent
        // The old instance is destroyed by recreate, so screen must point at the new one before
        // any helper is used again.
        screen = controller.recreate().get()
        waitUntil("reloaded") { field(R.id.etName) == "박신입" }
        // The result arrives while the activity is stopped, as when the camera app is in front.
        controller.pause().stop()
        val photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("data", photo))
        // Clearing the name lets the later wait detect the reload that happens when the screen
        // resumes.
        screen.findViewById<EditText>(R.id.etName).setText("")
        controller.restart().resume()
        waitUntil("reloaded after the camera") { field(R.id.etName) == "박신입" }
        // The photo must go to the ID-card target chosen before recreation, not the face slot. A
        // preview width of 16 shows that the new bitmap replaced the stored document and survived
        // the reload.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ivPreviewFace).visibility)
        assertEquals(16, (screen.findViewById<ImageView>(R.id.ivPreviewIdCard).drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun backClosesTheScreen() {
        open("D1001", "pass1234", "김배송")
        // The back button must finish the screen directly, with no save and no confirmation.
        screen.findViewById<ImageButton>(R.id.btnBack).performClick()
        assertTrue(screen.isFinishing)
    }
}
