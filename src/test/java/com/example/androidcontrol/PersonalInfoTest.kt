package com.example.androidcontrol

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PersonalInfoTest : AppTestSupport() {

    private lateinit var screen: PersonalInfoActivity

    private fun open(driverId: String, password: String, name: String): PersonalInfoActivity {
        loginAs(driverId, password)
        screen = Robolectric.buildActivity(PersonalInfoActivity::class.java).setup().get()
        waitUntil("profile") { field(R.id.etName) == name }
        return screen
    }

    private fun field(id: Int) = screen.findViewById<EditText>(id).text.toString()

    private fun click(id: Int) = screen.findViewById<View>(id).performClick()

    private fun patches() = server.requests.count { it.startsWith("PATCH") }

    @Test
    fun openingFillsProfileEmergencyContactAndIdentityStatus() {
        open("D1001", "pass1234", "김배송")
        assertEquals(
            listOf("010-1234-5678", "12가3456", "서울 강남구 테헤란로 1", "김가족", "배우자", "010-9999-0000"),
            listOf(R.id.etPhone, R.id.etVehicle, R.id.etAddress, R.id.etEmgName, R.id.etEmgRelation, R.id.etEmgPhone).map { field(it) },
        )
        assertEquals("인증 상태: 인증 완료", text(screen, R.id.tvVerifyStatus))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tvVerifyRejectReason).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ivPreviewIdCard).visibility)
    }

    @Test
    fun rejectedStatusShowsReasonAndStoredDocument() {
        open("D1002", "pass5678", "박신입")
        assertEquals("인증 상태: 반려", text(screen, R.id.tvVerifyStatus))
        assertEquals("반려 사유: 사진이 흐립니다.", text(screen, R.id.tvVerifyRejectReason))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ivPreviewIdCard).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ivPreviewFace).visibility)
    }

    @Test
    fun saveSendsBothPatchesAndCloses() {
        open("D1001", "pass1234", "김배송")
        screen.findViewById<EditText>(R.id.etName).setText("김수정")
        screen.findViewById<EditText>(R.id.etEmgPhone).setText("010-7777-8888")
        click(R.id.btnVehicleNo)
        click(R.id.btnSave)
        waitUntil("closed") { screen.isFinishing }
        val me = server.accounts.getValue("D1001")
        assertEquals(listOf("김수정", ""), listOf(me.getString("name"), me.getString("vehicle_number")))
        assertEquals("010-7777-8888", server.emergency.getValue("D1001").getString("emergency_phone"))
    }

    @Test
    fun blankNameIsRefusedAndNothingSent() {
        open("D1001", "pass1234", "김배송")
        screen.findViewById<EditText>(R.id.etName).setText(" ")
        click(R.id.btnSave)
        assertEquals("이름을 입력하세요.", ShadowToast.getTextOfLatestToast())
        Thread.sleep(200)
        assertEquals(0, patches())
        assertTrue(!screen.isFinishing)
    }

    @Test
    fun identityImagesPreviewAndSubmitSetsPending() {
        open("D1001", "pass1234", "김배송")
        click(R.id.btnVerifySubmit)
        assertEquals("주민등록증 또는 얼굴 사진을 선택하세요.", ShadowToast.getTextOfLatestToast())
        click(R.id.btnIdGallery)
        val file = File(screen.cacheDir, "id.png").apply { writeBytes(server.uploads.getValue("/uploads/seed/product_label.png").bytes) }
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        click(R.id.btnFaceCamera)
        val photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ivPreviewIdCard).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ivPreviewFace).visibility)
        click(R.id.btnVerifySubmit)
        waitUntil("reloaded status") { text(screen, R.id.tvVerifyStatus) == "인증 상태: 검토 대기중" }
        val me = server.accounts.getValue("D1001")
        assertEquals("pending", me.getString("identity_status"))
        assertTrue(listOf("id_card_url", "face_url").all { server.uploads.getValue(me.getString(it)).bytes.isNotEmpty() })
    }

    @Test
    fun backClosesTheScreen() {
        open("D1001", "pass1234", "김배송")
        screen.findViewById<ImageButton>(R.id.btnBack).performClick()
        assertTrue(screen.isFinishing)
    }
}
