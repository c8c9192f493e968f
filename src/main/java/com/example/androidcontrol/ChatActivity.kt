/*
 * Drives a chat screen that polls the server for messages every six seconds while visible, shows
 * them in a RecyclerView, and sends either text or one file attachment. Each network call runs on
 * a background thread and posts its result back with runOnUiThread. Reads go through
 * requestJsonWithFallback, which walks apiBaseCandidates and calls requestChatWithRetry for each
 * base. Writes use the post, patch and multipart helpers, which try each base once. A
 * SessionExpiredException is never retried, and in the two loaders it sends the user back to
 * login.
 */
package com.example.androidcontrol

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject

class ChatActivity : AppCompatActivity() {
    private lateinit var rvChat: RecyclerView
    private lateinit var etMessage: EditText
    private lateinit var btnSend: Button
    private lateinit var tvTabBadge: TextView
    private lateinit var adapter: ChatAdapter
    /**
     * Output pattern for every shown timestamp; formatDisplayDate converts each accepted input
     * into it.
     */
    private val chatDateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
    /**
     * Upper bound of 14 MiB (14 × 1024 × 1024 = 14,680,064 bytes) for any attachment after image
     * compression; non-image files are also cut off at this size while being read.
     */
    private val maxChatFileBytes = 14L * 1024L * 1024L
    /**
     * Target of 4 MiB for compressImageIfNeeded; images at or below it are sent unchanged.
     */
    private val maxChatImageBytes = 4L * 1024L * 1024L

    /**
     * Base URLs in the order the fallback helpers try them. The linked set keeps first-seen order
     * and drops repeats, trimming trailing slashes lets paths starting with '/' join cleanly, and
     * blank entries are removed.
     */
    private val apiBaseCandidates: List<String> by lazy {
        linkedSetOf("http://10.0.2.2:3000".trimEnd('/'), "http://10.0.2.2:3000".trimEnd('/'))
            .filter { it.isNotBlank() }
            .toList()
    }

    /**
     * Stops fetches from overlapping: the timer, a send and onCreate can all call loadMessages,
     * and only the caller that flips this from false to true starts a thread. The finally block
     * clears it again.
     */
    private val isLoadingMessages = AtomicBoolean(false)
    /**
     * Stays false until the first successful load, so the first render always scrolls to the
     * newest message.
     */
    private var firstRenderDone = false
    /**
     * Fingerprint of the list now held by the adapter; a poll whose fingerprint matches skips
     * replaceAll.
     */
    private var lastMessageFingerprint: String = ""

    /**
     * Counts failures since the last success. It is changed only on the UI thread, and it lets
     * silent polls show a toast from the third failure in a row onward.
     */
    private var consecutiveLoadFail = 0
    private val refreshHandler = Handler(Looper.getMainLooper())
    /**
     * Polls by reposting itself 6000 ms after each run. loadMessages returns as soon as its thread
     * starts, so the delay counts from the start of a poll, not its end.
     */
    private val refreshRunnable = object : Runnable {
        override fun run() {
            loadMessages(false)
            refreshHandler.postDelayed(this, 6000)
        }
    }

    /**
     * Holds at most one picked attachment until sendMessage takes it; picking again replaces the
     * earlier one.
     */
    private var pendingChatAttachUri: Uri? = null
    /**
     * Registered as a field initializer because the launcher must exist before the activity
     * starts. A cancelled pick gives null and leaves any earlier choice in place.
     */
    private val pickChatAttachment = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri == null) return@registerForActivityResult
        pendingChatAttachUri = uri
        Toast.makeText(this, "전송 버튼을 누르면 첨부가 발송됩니다.", Toast.LENGTH_SHORT).show()
    }

    companion object {
        /**
         * Preference file and key where onResume and onPause record whether this screen is in
         * front.
         */
        private const val PREFS_CHAT = "chat_alert_prefs"
        private const val KEY_CHAT_ACTIVE = "chat_screen_active"
    }

    /**
     * Wires views and listeners, then starts the first loads. loadMessages(true) shows a toast on
     * failure, unlike the timer polls that follow.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)

        rvChat = findViewById(R.id.rvChat)
        etMessage = findViewById(R.id.etMessage)
        btnSend = findViewById(R.id.btnSend)
        tvTabBadge = findViewById(R.id.tvTabBadge)

        adapter = ChatAdapter(mutableListOf())
        rvChat.layoutManager = LinearLayoutManager(this)
        rvChat.adapter = adapter

        findViewById<Button>(R.id.btnChatEmoji).setOnClickListener { showEmojiPicker() }
        findViewById<Button>(R.id.btnChatAttach).setOnClickListener { pickChatAttachment.launch("*/*") }

        btnSend.setOnClickListener { sendMessage() }
        setBottomTabs()
        markRead()
        loadPendingBadge()
        loadMessages(true)
    }

    override fun onResume() {
        super.onResume()
        getSharedPreferences(PREFS_CHAT, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_CHAT_ACTIVE, true)
            .apply()
        // Removing before posting means at most one polling chain runs, even if a callback is
        // still queued.
        refreshHandler.removeCallbacks(refreshRunnable)
        refreshHandler.post(refreshRunnable)
        markRead()
    }

    override fun onPause() {
        getSharedPreferences(PREFS_CHAT, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_CHAT_ACTIVE, false)
            .apply()
        // Stops polling while the screen is hidden; onResume restarts it.
        refreshHandler.removeCallbacks(refreshRunnable)
        super.onPause()
    }

    // 이모지 선택 팝업 (한 줄에 6개씩)
    private fun showEmojiPicker() {
        val emojis = listOf(
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", ""
        )
        val dlgView = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(24, 16, 24, 16)
        }
        var row: LinearLayout? = null
        // A new horizontal row starts at every sixth index, so the 26 entries form four full rows
        // and a final row of two. row is set at index 0 before any button is added, so the safe
        // call below never drops a button.
        emojis.forEachIndexed { i, e ->
            if (i % 6 == 0) {
                row = LinearLayout(this).apply {
                    orientation = LinearLayout.HORIZONTAL
                }
                dlgView.addView(row)
            }
            val b = Button(this).apply {
                text = e
                textSize = 22f
                setPadding(8, 8, 8, 8)
                setBackgroundResource(R.drawable.bg_stat_box)
                setOnClickListener { etMessage.append(e) }
            }
            // Zero width with weight 1 makes the buttons in a row share its width equally. A tap
            // appends to the message field and leaves the dialog open.
            row?.addView(b, LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        AlertDialog.Builder(this)
            .setTitle("")
            .setView(dlgView)
            .setNegativeButton("", null)
            .show()
    }

    /**
     * Reads the pending count on a background thread and shows the badge only when it is above
     * zero; a missing field counts as 0. Errors other than an expired session are dropped, and the
     * badge keeps its old value.
     */
    private fun loadPendingBadge() {
        thread {
            try {
                val stats = requestJsonWithFallback("/delivery/api/stats")
                val pendingCount = stats.optInt("pending", 0)
                runOnUiThread {
                    tvTabBadge.text = pendingCount.toString()
                    tvTabBadge.visibility = if (pendingCount > 0) View.VISIBLE else View.GONE
                }
            } catch (e: SessionExpiredException) {
                runOnUiThread { SessionNav.relaunchToLogin(this, e) }
            } catch (_: Exception) {
            }
        }
    }

    private fun loadMessages() {
        loadMessages(showErrorToast = false)
    }

    /**
     * Fetches page 1, maps each row to ChatMessage, and on the UI thread replaces the adapter
     * contents only when the fingerprint changed. It scrolls to the last item only on the first
     * render or when the user was already within three items of the end, so a poll does not pull
     * them away from older messages.
     */
    private fun loadMessages(showErrorToast: Boolean) {
        if (!isLoadingMessages.compareAndSet(false, true)) return
        thread {
            try {
                val json = requestJsonWithFallback("/delivery/chat?page=1")
                // A reply without rows counts as empty, which gives the fingerprint "0|" and
                // clears the list.
                val rows = json.optJSONArray("rows") ?: JSONArray()
                val list = mutableListOf<ChatMessage>()
                for (i in 0 until rows.length()) {
                    val obj = rows.getJSONObject(i)
                    list.add(
                        ChatMessage(
                            id = obj.optLong("", 0L),
                            senderType = obj.optString("sender_type", ""),
                            body = obj.optString("body", ""),
                            createdAt = extractDisplayDate(obj),
                            readAt = JsonSafe.string(obj, arrayOf("read_at"), "").ifBlank { null },
                            attachmentKind = obj.optString("attachment_kind", "none"),
                            attachmentPath = JsonSafe.string(obj, arrayOf("attachment_path"), "").ifBlank { null }
                        )
                    )
                }

                val fp = buildMessageFingerprint(list)
                runOnUiThread {
                    // Checked before replaceAll, because a new item count would change the result
                    // of isNearBottom.
                    val stickToBottom = !firstRenderDone || isNearBottom()
                    if (fp != lastMessageFingerprint) {
                        adapter.replaceAll(list)
                        lastMessageFingerprint = fp
                    }
                    if (stickToBottom) {
                        // coerceAtLeast(0) keeps an empty list from asking for position -1.
                        rvChat.scrollToPosition((adapter.itemCount - 1).coerceAtLeast(0))
                    }
                    firstRenderDone = true
                    consecutiveLoadFail = 0
                }
            } catch (e: SessionExpiredException) {
                runOnUiThread { SessionNav.relaunchToLogin(this, e) }
            } catch (e: Exception) {
                runOnUiThread {
                    consecutiveLoadFail += 1
                    // With showErrorToast false, the first two failed polls stay silent. The third
                    // and each later failure shows a toast until a success resets the counter.
                    if (showErrorToast || consecutiveLoadFail >= 3) {
                        Toast.makeText(this, "채팅 로드 실패: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            } finally {
                // Cleared in finally on the worker thread, so an exception never leaves loading
                // blocked. The UI work posted above may still be pending when the next poll
                // starts.
                isLoadingMessages.set(false)
            }
        }
    }

    // 최대 4번 시도하고, 일시적인 오류일 때만 시도 사이에 대기
    private fun requestChatWithRetry(url: String): JSONObject {
        // Returns from the first attempt that succeeds. An error is retryable when its message has
        // 502, 503 or timed out, and the waits are 250, 500 and 750 ms after attempts 0 to 2; the
        // last attempt never sleeps. A non-retryable error does not end the loop, so all four
        // attempts run with no wait between them.
        var lastErr: Exception? = null
        repeat(4) { attempt ->
            try {
                return ApiSession.getJson(this, url)
            } catch (e: Exception) {
                if (e is SessionExpiredException) throw e
                lastErr = e
                val msg = e.message ?: ""
                val retryable = msg.contains("HTTP 502") || msg.contains("HTTP 503") || msg.contains("timed out", ignoreCase = true)
                if (retryable && attempt != 3) Thread.sleep((attempt + 1) * 250L)
            }
        }
        throw lastErr ?: IllegalStateException("")
    }

    // API 후보 주소를 순서대로 시도
    private fun requestJsonWithFallback(path: String): JSONObject {
        var lastErr: Exception? = null
        // Moves to the next base only when isTransientServerError accepts the error, a check that
        // also covers 504 and connection reset. Any other error, an expired session included, ends
        // the loop and is rethrown, so one GET can make up to four attempts per base.
        for (base in apiBaseCandidates) {
            try {
                return requestChatWithRetry("${base}${path}")
            } catch (e: Exception) {
                lastErr = e
                if (!isTransientServerError(e)) break
            }
        }
        throw lastErr ?: IllegalStateException("")
    }

    /**
     * Tries each base once with no retry. ensureChatSendOk runs inside the try, so a reply flagged
     * as failed goes through the same catch and transient check as a network error.
     */
    private fun postJsonWithFallback(path: String, body: JSONObject): JSONObject {
        var lastErr: Exception? = null
        for (base in apiBaseCandidates) {
            try {
                val res = ApiSession.postJson(this, "${base}${path}", body)
                ensureChatSendOk(res)
                return res
            } catch (e: Exception) {
                lastErr = e
                if (!isTransientServerError(e)) break
            }
        }
        throw lastErr ?: IllegalStateException("")
    }

    /**
     * Uses the same base loop as the POST helper but does not check the reply; markRead is its
     * only caller here.
     */
    private fun patchJsonWithFallback(path: String, body: JSONObject): JSONObject {
        var lastErr: Exception? = null
        for (base in apiBaseCandidates) {
            try {
                return ApiSession.patchJson(this, "${base}${path}", body)
            } catch (e: Exception) {
                lastErr = e
                if (!isTransientServerError(e)) break
            }
        }
        throw lastErr ?: IllegalStateException("")
    }

    /**
     * Sends the bytes under the form field "file" and the caption as "body"; the reply is checked
     * as in postJsonWithFallback.
     */
    private fun postMultipartWithFallback(path: String, file: ApiSession.UploadFile, caption: String): JSONObject {
        var lastErr: Exception? = null
        for (base in apiBaseCandidates) {
            try {
                val res = ApiSession.postMultipart(
                    this,
                    "${base}${path}",
                    mapOf("file" to file),
                    mapOf("body" to caption)
                )
                ensureChatSendOk(res)
                return res
            } catch (e: Exception) {
                lastErr = e
                if (!isTransientServerError(e)) break
            }
        }
        throw lastErr ?: IllegalStateException("")
    }

    /**
     * Judges only the exception message. The HTTP codes must match case-sensitively, while timed
     * out and Connection reset ignore case, and a null message counts as non-transient.
     */
    private fun isTransientServerError(e: Exception): Boolean {
        if (e is SessionExpiredException) return false
        val msg = e.message ?: ""
        return msg.contains("HTTP 502") ||
            msg.contains("HTTP 503") ||
            msg.contains("HTTP 504") ||
            msg.contains("timed out", ignoreCase = true) ||
            msg.contains("Connection reset", ignoreCase = true)
    }

    /**
     * Example: ids 5 and 6 with plain text, where 6 is unread, give
     * "2|5:<readAt>:<hash>:none:;6::<hash>:none:;". A change in count, id, read state, body or
     * attachment changes the result. A change only in createdAt or senderType does not, so the
     * list is not refreshed.
     */
    private fun buildMessageFingerprint(list: List<ChatMessage>): String {
        // 채팅 목록이 같으면 UI 갱신을 건너뛰기 위한 지문
        val sb = StringBuilder()
        sb.append(list.size).append('|')
        list.forEach { m ->
            sb.append(m.id).append(':').append(m.readAt ?: "").append(':')
                .append(m.body.hashCode()).append(':')
                .append(m.attachmentKind).append(':')
                .append(m.attachmentPath ?: "").append(';')
        }
        return sb.toString()
    }

    /**
     * Counts as near when fewer than four items lie past the last visible one, or when the list is
     * empty. Example: with 20 items and position 17 last visible, 20 - 17 = 3 is near, while
     * position 16 gives 4, which is not. A missing LinearLayoutManager counts as near.
     */
    private fun isNearBottom(): Boolean {
        val lm = rvChat.layoutManager as? LinearLayoutManager ?: return true
        val lastVisible = lm.findLastVisibleItemPosition()
        val total = adapter.itemCount
        return !(total > 0 && total - lastVisible > 3)
    }

    /**
     * Takes the first key whose value is non-blank and is not the text "null", which optString
     * returns for JSON null, and then formats it. With no usable key the result is an empty
     * string.
     */
    private fun extractDisplayDate(obj: JSONObject): String {
        val raw = sequenceOf("created_at", "createdAt", "timestamp", "sent_at")
            .map { key -> obj.optString(key, "").trim() }
            .firstOrNull { it.isNotBlank() && !it.equals("null", ignoreCase = true) }
            ?: return ""
        return formatDisplayDate(raw)
    }

    /**
     * Tries formats in this order, using the device time zone. An all-digit value of at least 11
     * characters is read as epoch milliseconds. Next comes an ISO-8601 instant, then four local
     * patterns taken as already local with no zone shift. Anything else, such as a 10-digit
     * number, is returned unchanged.
     */
    private fun formatDisplayDate(raw: String): String {
        val zone = ZoneId.systemDefault()
        val epochMillis = raw.toLongOrNull()
        if (epochMillis != null && raw.length >= 11) {
            return Instant.ofEpochMilli(epochMillis).atZone(zone).format(chatDateFormatter)
        }
        // The return inside runCatching exits formatDisplayDate itself because the lambda is
        // inline; a parse error is swallowed and the next format is tried.
        runCatching {
            return Instant.parse(raw).atZone(zone).format(chatDateFormatter)
        }
        val patterns = listOf(
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy/MM/dd HH:mm:ss",
            "yyyy/MM/dd HH:mm"
        )
        patterns.forEach { p ->
            runCatching {
                val ldt = LocalDateTime.parse(raw, DateTimeFormatter.ofPattern(p))
                return ldt.format(chatDateFormatter)
            }
        }
        return raw
    }

    /**
     * Sends either the attachment with the typed text as its caption, or the text alone, never
     * both as separate messages. With neither present it does nothing.
     */
    private fun sendMessage() {
        val body = etMessage.text.toString().trim()
        val attach = pendingChatAttachUri
        if (body.isEmpty() && attach == null) return

        if (attach != null) {
            // Taken before the upload starts, so a second tap can't send the same file again; a
            // failed upload puts it back unless another file was picked meanwhile.
            pendingChatAttachUri = null
            thread {
                try {
                    sendChatMultipart(attach, body)
                    runOnUiThread {
                        etMessage.setText("")
                        Toast.makeText(this, "첨부가 전송되었습니다.", Toast.LENGTH_SHORT).show()
                    }
                    // Called from the worker thread. loadMessages starts its own thread and
                    // returns at once if a poll is already running.
                    loadMessages(showErrorToast = true)
                } catch (e: Exception) {
                    runOnUiThread {
                        if (pendingChatAttachUri == null) pendingChatAttachUri = attach
                        Toast.makeText(this, "${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            return
        }

        // The field is cleared before the request, and a failed send does not restore the text;
        // only the error toast is shown.
        etMessage.setText("")
        thread {
            try {
                val payload = JSONObject().put("body", body)
                postJsonWithFallback("/delivery/chat", payload)
                loadMessages(showErrorToast = true)
            } catch (e: Exception) {
                runOnUiThread { Toast.makeText(this, "${e.message}", Toast.LENGTH_SHORT).show() }
            }
        }
    }

    /**
     * Runs on a worker thread and signals every problem by throwing, which sendMessage turns into
     * a toast. The order is: name, MIME type, allow check, bounded read, image compression, final
     * size check, then upload.
     */
    private fun sendChatMultipart(uri: Uri, caption: String) {
        val displayName = getDisplayName(uri)
        val mime = inferMimeType(uri, displayName) ?: "application/octet-stream"
        if (!isChatMimeAllowed(mime)) throw IllegalStateException("허용되지 않은 파일 형식입니다: $mime")

        // Images may be larger before they are compressed; any other file is read no further
        // than the size limit.
        val readLimit = if (mime.startsWith("image/")) Long.MAX_VALUE else maxChatFileBytes
        val originalBytes = contentResolver.openInputStream(uri)?.use { input ->
            val out = ByteArrayOutputStream()
            val buf = ByteArray(64 * 1024)
            var n = input.read(buf)
            while (n >= 0) {
                out.write(buf, 0, n)
                // Checked after each chunk, so the read fails once it exceeds the limit by at most
                // one 64 KiB buffer.
                if (out.size() > readLimit) throw IllegalStateException("파일이 너무 큽니다. 14MB 이하 파일만 전송할 수 있습니다.")
                n = input.read(buf)
            }
            out.toByteArray()
        } ?: throw IllegalStateException("파일을 읽을 수 없습니다.")
        if (originalBytes.isEmpty()) throw IllegalStateException("빈 파일입니다.")

        val finalBytes = if (mime.startsWith("image/")) {
            compressImageIfNeeded(originalBytes, maxChatImageBytes)
        } else {
            originalBytes
        }
        // Applies to images too: an image that compression could not bring under 14 MiB, or could
        // not decode, is refused.
        if (finalBytes.size > maxChatFileBytes) {
            throw IllegalStateException("파일이 너무 큽니다. 14MB 이하 파일만 전송할 수 있습니다.")
        }

        // The extension is used only in the generated file name, which applies when no display
        // name is available.
        val ext = when {
            mime.contains("jpeg") || mime.contains("jpg") -> ".jpg"
            mime.contains("png") -> ".png"
            mime.contains("gif") -> ".gif"
            mime.contains("") -> ""
            mime.contains("pdf") -> ".pdf"
            mime.contains("word") || mime.contains("document") -> ""
            mime.contains("sheet") || mime.contains("excel") -> ""
            mime.contains("zip") -> ".zip"
            mime.contains("text/plain") -> ".txt"
            else -> {
                val inferred = displayName.substringAfterLast('.', "")
                if (inferred.isNotBlank()) ".${inferred.lowercase(Locale.ROOT)}" else ""
            }
        }
        // Compression always produces JPEG, so the type changes only when the bytes were replaced.
        // An identity check works because compressImageIfNeeded returns the same array when it
        // does nothing.
        val finalMime = if (mime.startsWith("image/") && finalBytes !== originalBytes) "image/jpeg" else mime
        val filePart = ApiSession.UploadFile(
            fileName = displayName.ifBlank { "chat_${System.currentTimeMillis()}$ext" },
            mimeType = finalMime,
            bytes = finalBytes
        )

        postMultipartWithFallback("/delivery/chat", filePart, caption)
    }

    /**
     * Reads only the dimensions first, then doubles the sample size until both sides are at most
     * 1920 px. Example: 4000×3000 is 2000×1500 at size 2, still too wide, so size 4 decodes it at
     * 1000×750. Quality then steps 88, 80, 72, 64, 56, 48, 40 while the output is over target, and
     * the last output is returned even if it is still too large.
     */
    private fun compressImageIfNeeded(original: ByteArray, targetMaxBytes: Long): ByteArray {
        if (original.size <= targetMaxBytes) return original

        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(original, 0, original.size, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return original

        var sampleSize = 1
        while (bounds.outWidth / sampleSize > 1920 || bounds.outHeight / sampleSize > 1920) {
            sampleSize *= 2
        }

        val decodeOpts = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        val bmp = BitmapFactory.decodeByteArray(original, 0, original.size, decodeOpts) ?: return original

        var quality = 88
        var out = compressBitmap(bmp, quality)
        while (out.size > targetMaxBytes && quality > 45) {
            quality -= 8
            out = compressBitmap(bmp, quality)
        }
        bmp.recycle()
        return out
    }

    /**
     * Always encodes as JPEG, so any transparency is lost.
     */
    private fun compressBitmap(bitmap: Bitmap, quality: Int): ByteArray {
        val bos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos)
        return bos.toByteArray()
    }

    /**
     * Only an explicit false flag fails; the server's message text, or a default, becomes the
     * exception message.
     */
    private fun ensureChatSendOk(res: JSONObject) {
        val ok = res.optBoolean("", true)
        if (!ok) {
            throw IllegalStateException(res.optString("message", "파일 전송에 실패했습니다."))
        }
    }

    /**
     * Prefers the provider's display name. If the query gives nothing, the column is absent or the
     * value is blank, it uses the last URI segment, which may be empty and then leads to a
     * generated file name.
     */
    private fun getDisplayName(uri: Uri): String {
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            val idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (idx >= 0 && cursor.moveToFirst()) {
                val v = cursor.getString(idx)?.trim()
                if (!v.isNullOrBlank()) return v
            }
        }
        return uri.lastPathSegment?.substringAfterLast('/')?.trim().orEmpty()
    }

    /**
     * Uses the resolver's type unless it is empty or the generic octet-stream type, and otherwise
     * maps the name's extension. For an unknown extension it returns whatever the resolver gave,
     * possibly null, which the caller turns into octet-stream and isChatMimeAllowed rejects.
     */
    private fun inferMimeType(uri: Uri, displayName: String): String? {
        val fromResolver = contentResolver.getType(uri)?.lowercase(Locale.ROOT)?.trim()
        if (!fromResolver.isNullOrBlank() && fromResolver != "application/octet-stream") return fromResolver

        return when (displayName.substringAfterLast('.', "").lowercase(Locale.ROOT)) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "gif" -> "image/gif"
            "webp" -> ""
            "pdf" -> "application/pdf"
            "doc" -> "application/msword"
            "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            "xls" -> "application/vnd.ms-excel"
            "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            "txt" -> "text/plain"
            "zip" -> "application/zip"
            else -> fromResolver
        }
    }

    /**
     * Accepts any image subtype; every other type must exactly match one of the listed strings.
     */
    private fun isChatMimeAllowed(mime: String): Boolean {
        if (mime.startsWith("image/")) return true
        val allowed = setOf(
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/zip",
            "text/plain"
        )
        return allowed.contains(mime)
    }

    /**
     * Sends a PATCH with an empty body and does not wait for the result. Every failure, including
     * an expired session, is ignored.
     */
    private fun markRead() {
        thread {
            try { patchJsonWithFallback("/delivery/chat/read", JSONObject()) } catch (_: Exception) {}
        }
    }

    /**
     * The home and delivery tabs start their screen and finish this one. Settings opens on top, so
     * back returns here, and the chat tab does nothing.
     */
    private fun setBottomTabs() {
        findViewById<LinearLayout>(R.id.tabHome).setOnClickListener {
            startActivity(Intent(this, DriverHomeActivity::class.java)); finish()
        }
        findViewById<LinearLayout>(R.id.tabDeliveries).setOnClickListener {
            startActivity(Intent(this, DeliveryListActivity::class.java)); finish()
        }
        findViewById<LinearLayout>(R.id.tabChat).setOnClickListener { /* 현재 */ }
        findViewById<LinearLayout>(R.id.tabSettings).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
    }
}
