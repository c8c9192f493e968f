/*
 * Robolectric tests of `ChatActivity` against the server stub from `AppTestSupport`. `open()` logs
 * in, builds the screen and waits until the three seeded messages reach the adapter. Helpers bring
 * a row into layout, count chat POSTs the stub recorded, and answer the attach button's pick
 * request with a cache file. Because the app loads and sends on threads, assertions wait through
 * `waitUntil` and check both the screen and the stub's stored chat and uploads.
 */
package com.example.androidcontrol

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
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

/**
 * Native graphics lets the attachment decode into a real `BitmapDrawable`, which the first test
 * waits for.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatTest : AppTestSupport() {

    /**
     * Set by `open()`; every helper reads it, so `open()` must run first in each test.
     */
    private lateinit var chat: ChatActivity

    private fun rv() = chat.findViewById<RecyclerView>(R.id.rvChat)

    private fun open(): ChatActivity {
        loginAs("D1001", "pass1234")
        chat = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
        // Waiting on the count confirms the initial load finished, not just that the activity
        // started.
        waitUntil("messages") { rv().adapter!!.itemCount == 3 }
        return chat
    }

    private fun row(position: Int): LinearLayout {
        // RecyclerView only creates holders for laid-out rows, so the row is scrolled to and its
        // holder waited for before use.
        rv().scrollToPosition(position)
        waitUntil("row $position") { rv().findViewHolderForAdapterPosition(position) != null }
        return rv().findViewHolderForAdapterPosition(position)!!.itemView as LinearLayout
    }

    /**
     * Counts exact "POST /delivery/chat" lines. Refusal tests use it to show nothing reached the
     * server.
     */
    private fun posts() = server.requests.count { it == "POST /delivery/chat" }

    /**
     * Clicks attach, takes the launched for-result intent and answers `RESULT_OK` with a file Uri
     * of a cache file holding `bytes`, as a picker would.
     */
    private fun attach(name: String, bytes: ByteArray) {
        chat.findViewById<Button>(R.id.btnChatAttach).performClick()
        val request = shadowOf(chat).nextStartedActivityForResult
        val file = File(chat.cacheDir, name).apply { writeBytes(bytes) }
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun openingLoadsMessagesBadgeAndMarksAdminMessagesRead() {
        open()
        // The mask drops vertical bits so only the horizontal side is compared: admin rows start,
        // driver rows end.
        assertEquals(Gravity.START, row(0).gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK)
        // Texts come back as body, time and read status in layout order; the admin row's read
        // status is empty.
        assertEquals(listOf("오늘 배송 8건 배정되었습니다.", "2026-12-01 09:00", ""), texts(row(0)))
        assertEquals(Gravity.END, row(1).gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK)
        assertEquals(listOf("확인했습니다.", "2026-12-01 09:05", "읽음"), texts(row(1)))
        val image = row(2).findViewById<ImageView>(R.id.ivChatAttach)
        assertEquals(View.VISIBLE, image.visibility)
        waitUntil("attachment image") { image.drawable is BitmapDrawable }
        waitUntil("badge") { text(chat, R.id.tvTabBadge) == "3" }
        // Opening the screen must mark every admin message read in the stub.
        waitUntil("read marks") { server.chat.filter { it.getString("sender_type") == "admin" }.none { it.isNull("read_at") } }
    }

    @Test
    fun nullReadAtShowsNoReadMark() {
        // Set before `open()` so the driver's row binds with no read time and must show an empty
        // read status.
        server.chat[1].put("read_at", org.json.JSONObject.NULL)
        open()
        assertEquals(listOf("확인했습니다.", "2026-12-01 09:05", ""), texts(row(1)))
    }

    @Test
    fun sendingTextPostsItAndListShowsIt() {
        open()
        chat.findViewById<Button>(R.id.btnSend).performClick()
        // Gives any send thread time to run; zero posts proves an empty input sends nothing.
        Thread.sleep(200)
        assertEquals(0, posts())
        chat.findViewById<EditText>(R.id.etMessage).setText("도착했습니다")
        chat.findViewById<Button>(R.id.btnSend).performClick()
        waitUntil("sent row") { rv().adapter!!.itemCount == 4 }
        assertEquals("도착했습니다", server.chat.last().getString("body"))
        // The input must be cleared after a successful send.
        assertEquals("", chat.findViewById<EditText>(R.id.etMessage).text.toString())
    }

    @Test
    fun attachmentIsUploadedWithCaptionAndShown() {
        open()
        // Uses the bytes of the stub's seeded PNG so the upload is a valid image.
        attach("photo.png", server.uploads.getValue("/uploads/seed/chat_photo.png").bytes)
        // Picking alone sends nothing; the toast tells the user to press send.
        assertEquals("전송 버튼을 누르면 첨부가 발송됩니다.", ShadowToast.getTextOfLatestToast())
        chat.findViewById<EditText>(R.id.etMessage).setText("현관 사진")
        chat.findViewById<Button>(R.id.btnSend).performClick()
        waitUntil("sent attachment") { rv().adapter!!.itemCount == 4 }
        val row = server.chat.last()
        assertEquals(listOf("현관 사진", "image"), listOf(row.getString("body"), row.getString("attachment_kind")))
        // The stored `attachment_path` must name an upload the stub holds with non-empty bytes.
        assertTrue(server.uploads.getValue(row.getString("attachment_path")).bytes.isNotEmpty())
    }

    @Test
    fun disallowedTypeAndEmptyFileAreRefused() {
        open()
        // The .exe is refused by its type and the empty .txt as empty. Neither may produce a POST.
        attach("tool.exe", byteArrayOf(1, 2, 3))
        chat.findViewById<Button>(R.id.btnSend).performClick()
        waitUntil("type refusal") { ShadowToast.getTextOfLatestToast() == "허용되지 않은 파일 형식입니다: application/octet-stream" }
        attach("empty.txt", ByteArray(0))
        chat.findViewById<Button>(R.id.btnSend).performClick()
        waitUntil("empty refusal") { ShadowToast.getTextOfLatestToast() == "빈 파일입니다." }
        assertEquals(0, posts())
    }

    @Test
    fun emojiButtonOpensItsDialog() {
        open()
        chat.findViewById<Button>(R.id.btnChatEmoji).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun tabsOpenTheirScreens() {
        open()
        chat.findViewById<LinearLayout>(R.id.tabSettings).performClick()
        assertEquals("SettingsActivity", nextStarted(chat))
        chat.findViewById<LinearLayout>(R.id.tabDeliveries).performClick()
        assertEquals("DeliveryListActivity", nextStarted(chat))
        // After both tab clicks the chat screen must be finishing.
        assertTrue(chat.isFinishing)
    }
}
