/*
 * Lets a driver view and edit a profile and an emergency contact, and submit ID card and face
 * images for identity review to a fixed HTTP backend. Each resume runs loadData, which fetches
 * both records and any stored images on a background thread, then fills the form on the UI thread.
 * Images come from a gallery launcher or a camera launcher, and pendingTarget, set by the button
 * just before launch, routes each result into idCardFile or faceFile and its preview. saveProfile
 * sends two PATCH requests, and submitIdentity uploads the held files as multipart, clears them
 * and reloads. A SessionExpiredException from any request goes to SessionNav.relaunchToLogin.
 */
package com.example.androidcontrol

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlin.concurrent.thread
import org.json.JSONObject

class PersonalInfoActivity : AppCompatActivity() {

    private lateinit var etName: EditText
    private lateinit var etPhone: EditText
    private lateinit var etVehicle: EditText
    private lateinit var etAddress: EditText
    private lateinit var etEmgName: EditText
    private lateinit var etEmgRelation: EditText
    private lateinit var etEmgPhone: EditText
    private lateinit var tvVerifyStatus: TextView
    private lateinit var tvVerifyRejectReason: TextView
    private lateinit var ivPreviewIdCard: ImageView
    private lateinit var ivPreviewFace: ImageView

    /**
     * Decides whether saveProfile sends the vehicle number. Each finished loadData resets it from
     * the loaded data, so a blank stored number makes it false.
     */
    private var hasVehicle = false
    /**
     * The two launchers below are shared by ID card and face, so this field decides where a result
     * goes. Any value other than "id", including the initial "", goes to the face branch. It is
     * kept in the saved state, as a result can reach a recreated activity.
     */
    private var pendingTarget = "" // "id" or "face"
    /**
     * Non-null means a newly chosen image is waiting for upload, which also stops loadData from
     * replacing its preview. It is cleared only after a successful submit.
     */
    private var idCardFile: ApiSession.UploadFile? = null
    private var faceFile: ApiSession.UploadFile? = null
    /**
     * These bitmaps feed the full-size dialog. They stay null until a preview is set, so tapping
     * an empty preview does nothing.
     */
    private var previewIdBitmap: Bitmap? = null
    private var previewFaceBitmap: Bitmap? = null

    private val pickImage: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri == null) return@registerForActivityResult
            // If the uri cannot be opened, the result is dropped silently. Otherwise the raw bytes
            // are kept unchanged, labelled as JPEG whatever their real format.
            val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return@registerForActivityResult
            if (pendingTarget == "id") {
                idCardFile = ApiSession.UploadFile("id_card.jpg", "image/jpeg", bytes)
                // Decoding serves only the preview. If it fails, the file is still kept for upload
                // but the previous preview stays on screen.
                val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                if (bmp != null) setIdPreview(bmp)
                toast("주민등록증 이미지 선택됨")
            } else {
                faceFile = ApiSession.UploadFile("face.jpg", "image/jpeg", bytes)
                val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                if (bmp != null) setFacePreview(bmp)
                toast("얼굴 이미지 선택됨")
            }
        }

    /**
     * TakePicturePreview returns a small in-memory bitmap, not a full-resolution file, so what
     * gets uploaded is that bitmap re-encoded.
     */
    private val takePreview: ActivityResultLauncher<Void?> =
        registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { bmp ->
            if (bmp == null) return@registerForActivityResult
            // The bitmap is re-encoded as JPEG at quality 92, so the bytes match the "image/jpeg"
            // type given to UploadFile.
            val bytes = ByteArrayOutputStream().also { out ->
                bmp.compress(Bitmap.CompressFormat.JPEG, 92, out)
            }.toByteArray()
            if (pendingTarget == "id") {
                idCardFile = ApiSession.UploadFile("id_card_camera.jpg", "image/jpeg", bytes)
                setIdPreview(bmp)
                toast("주민등록증 사진 촬영됨")
            } else {
                faceFile = ApiSession.UploadFile("face_camera.jpg", "image/jpeg", bytes)
                setFacePreview(bmp)
                toast("얼굴 사진 촬영됨")
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_info)
        // Restored in onCreate, which runs before a pending launcher result is delivered to a
        // recreated activity. The result therefore reaches the branch chosen before recreation.
        savedInstanceState?.getString("pending_target")?.let { pendingTarget = it }

        etName = findViewById(R.id.etName)
        etPhone = findViewById(R.id.etPhone)
        etVehicle = findViewById(R.id.etVehicle)
        etAddress = findViewById(R.id.etAddress)
        etEmgName = findViewById(R.id.etEmgName)
        etEmgRelation = findViewById(R.id.etEmgRelation)
        etEmgPhone = findViewById(R.id.etEmgPhone)
        tvVerifyStatus = findViewById(R.id.tvVerifyStatus)
        tvVerifyRejectReason = findViewById(R.id.tvVerifyRejectReason)
        ivPreviewIdCard = findViewById(R.id.ivPreviewIdCard)
        ivPreviewFace = findViewById(R.id.ivPreviewFace)

        findViewById<ImageButton>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<Button>(R.id.btnSave).setOnClickListener { saveProfile() }

        // 자가운전 토글
        findViewById<Button>(R.id.btnVehicleNo).setOnClickListener {
            // Choosing no clears the field, so a later yes starts empty. In any case saveProfile
            // sends "" for the vehicle while hasVehicle is false.
            hasVehicle = false
            etVehicle.setText("")
        }
        findViewById<Button>(R.id.btnVehicleYes).setOnClickListener {
            hasVehicle = true
        }

        // 주민등록증
        findViewById<Button>(R.id.btnIdGallery).setOnClickListener {
            // pendingTarget has to be set before launch, because the shared callback reads it to
            // choose the field.
            pendingTarget = "id"
            pickImage.launch("image/*")
        }
        findViewById<Button>(R.id.btnIdCamera).setOnClickListener {
            pendingTarget = "id"
            takePreview.launch(null)
        }
        // 얼굴 사진
        findViewById<Button>(R.id.btnFaceGallery).setOnClickListener {
            pendingTarget = "face"
            pickImage.launch("image/*")
        }
        findViewById<Button>(R.id.btnFaceCamera).setOnClickListener {
            pendingTarget = "face"
            takePreview.launch(null)
        }

        findViewById<Button>(R.id.btnVerifySubmit).setOnClickListener { submitIdentity() }

        ivPreviewIdCard.setOnClickListener { previewIdBitmap?.let { showFullImageDialog(it) } }
        ivPreviewFace.setOnClickListener { previewFaceBitmap?.let { showFullImageDialog(it) } }
    }

    override fun onResume() {
        super.onResume()
        // This reload also runs on return from the picker or camera. That is why loadData skips
        // the preview for a file already chosen.
        loadData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("pending_target", pendingTarget)
    }

    /**
     * Matches the status without regard to case, so "APPROVED" gets the approved label. null, ""
     * and "none" get the unverified label, and any other value is shown as received.
     */
    private fun identityStatusLabel(raw: String?): String = when (raw?.lowercase(Locale.ROOT)) {
        "approved" -> "인증 완료"
        "pending" -> "검토 대기중"
        "rejected" -> "반려"
        "none", "" -> "미인증"
        else -> raw ?: "미인증"
    }

    private fun setIdPreview(bmp: Bitmap) {
        previewIdBitmap = bmp
        ivPreviewIdCard.setImageBitmap(bmp)
        ivPreviewIdCard.visibility = View.VISIBLE
    }

    private fun setFacePreview(bmp: Bitmap) {
        previewFaceBitmap = bmp
        ivPreviewFace.setImageBitmap(bmp)
        ivPreviewFace.visibility = View.VISIBLE
    }

    /**
     * Returns an empty string when no cookie is stored, and loadBitmapFromUrl then sends no Cookie
     * header.
     */
    private fun getSessionCookie(): String {
        val prefs = getSharedPreferences("native_delivery_prefs", MODE_PRIVATE)
        return prefs.getString("session_cookie", "") ?: ""
    }

    /**
     * Turns a server-relative path into a full URL on the fixed base: "uploads/a.jpg" and
     * "/uploads/a.jpg" both become the base plus "/uploads/a.jpg". Values starting with "http" are
     * returned as they are, and null or blank gives null, so no fetch happens.
     */
    private fun absoluteAssetUrl(rel: String?): String? {
        if (rel.isNullOrBlank()) return null
        if (rel.startsWith("http")) return rel
        val base = "http://10.0.2.2:3000".trimEnd('/')
        val path = if (rel.startsWith("/")) rel else "/$rel"
        return base + path
    }

    /**
     * Compares scheme, host and port, with a missing port (-1) replaced by the scheme default. For
     * example, an http URL on the same host with no port resolves to 80, which differs from the
     * base's explicit 3000, so it does not match.
     */
    private fun isSameOriginAsBase(url: URL): Boolean {
        val base = URL("http://10.0.2.2:3000")
        val port = if (url.port == -1) url.defaultPort else url.port
        val basePort = if (base.port == -1) base.defaultPort else base.port
        return url.protocol.equals(base.protocol, ignoreCase = true) &&
            url.host.equals(base.host, ignoreCase = true) &&
            port == basePort
    }

    /**
     * Any failure returns null, and the stored preview is then simply not shown. Failures include
     * a bad URL, a timeout, an error status (getInputStream throws on it) or undecodable data. The
     * call blocks, so it runs only on loadData's worker thread.
     */
    private fun loadBitmapFromUrl(urlStr: String): Bitmap? = try {
        val url = URL(urlStr)
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "GET"
        conn.connectTimeout = 15000
        conn.readTimeout = 15000
        val cookie = getSessionCookie()
        // The session cookie is attached only when the URL's origin equals the base, so absolute
        // URLs on other hosts are fetched without it.
        if (cookie.isNotBlank() && isSameOriginAsBase(url)) conn.setRequestProperty("Cookie", cookie)
        try {
            conn.inputStream.use { input ->
                BitmapFactory.decodeStream(input)
            }
        } finally {
            // The connection is released here whether decoding succeeds or throws.
            conn.disconnect()
        }
    } catch (e: Exception) {
        null
    }

    private fun showFullImageDialog(bmp: Bitmap) {
        val iv = ImageView(this).apply {
            setImageBitmap(bmp)
            adjustViewBounds = true
            setPadding(0, 32, 0, 32)
        }
        AlertDialog.Builder(this)
            .setView(iv)
            .setPositiveButton("닫기", null)
            .show()
    }

    private fun loadData() {
        // Network work runs on this thread, and views are touched only inside runOnUiThread.
        thread {
            try {
                val baseUrl = "http://10.0.2.2:3000"
                // The two requests run in sequence. If either throws, no field is updated and the
                // matching catch runs.
                val meJson = ApiSession.getJson(this, "$baseUrl/delivery/api/me")
                val emgJson = ApiSession.getJson(this, "$baseUrl/delivery/api/emergency")
                // optJSONObject yields null when the key is absent or not an object, and d or e is
                // then passed on as is.
                val d = meJson.optJSONObject("driver")
                val e = emgJson.optJSONObject("emergency")
                val idRel = JsonSafe.string(d, arrayOf("id_card_url"), "").takeIf { it.isNotBlank() }
                val faceRel = JsonSafe.string(d, arrayOf("face_url"), "").takeIf { it.isNotBlank() }
                // The images download on this same thread before the UI update, so the form fills
                // only after both downloads have finished or failed.
                val bId = absoluteAssetUrl(idRel)?.let { loadBitmapFromUrl(it) }
                val bFace = absoluteAssetUrl(faceRel)?.let { loadBitmapFromUrl(it) }
                runOnUiThread {
                    etName.setText(JsonSafe.string(d, arrayOf("name"), ""))
                    etPhone.setText(JsonSafe.string(d, arrayOf("phone"), ""))
                    etVehicle.setText(JsonSafe.string(d, arrayOf("vehicle_number"), ""))
                    etAddress.setText(JsonSafe.string(d, arrayOf("home_address"), ""))
                    etEmgName.setText(JsonSafe.string(e, arrayOf("emergency_name"), ""))
                    etEmgRelation.setText(JsonSafe.string(e, arrayOf("emergency_relation"), ""))
                    etEmgPhone.setText(JsonSafe.string(e, arrayOf("emergency_phone"), ""))
                    hasVehicle = etVehicle.text.toString().isNotBlank()
                    val identityStatus = JsonSafe.string(d, arrayOf("identity_status"), "")
                    val rejectReason = JsonSafe.string(d, arrayOf("identity_reject_reason"), "")
                    tvVerifyStatus.text = "인증 상태: ${identityStatusLabel(identityStatus)}"
                    // The reason is shown only for a rejected status (any case) with a non-blank
                    // reason. Otherwise it is cleared and hidden, so a reason from an earlier load
                    // does not linger.
                    if (identityStatus.equals("rejected", ignoreCase = true) && rejectReason.isNotBlank()) {
                        tvVerifyRejectReason.text = "반려 사유: $rejectReason"
                        tvVerifyRejectReason.visibility = View.VISIBLE
                    } else {
                        tvVerifyRejectReason.text = ""
                        tvVerifyRejectReason.visibility = View.GONE
                    }
                    // An image picked since the last submit keeps its preview, as it is the one
                    // that will be uploaded.
                    if (bId != null && idCardFile == null) setIdPreview(bId)
                    if (bFace != null && faceFile == null) setFacePreview(bFace)
                }
            } catch (e: SessionExpiredException) {
                // Placed before the general catch so an expired session leads to login rather than
                // a failure toast.
                runOnUiThread { SessionNav.relaunchToLogin(this, e) }
            } catch (e: Exception) {
                runOnUiThread { toast("프로필 로드 실패: ${e.message}") }
            }
        }
    }

    private fun saveProfile() {
        val name = etName.text.toString().trim()
        // Only the name is required. A blank name stops the save before any request is sent.
        if (name.isEmpty()) { toast("이름을 입력하세요."); return }
        thread {
            try {
                val baseUrl = "http://10.0.2.2:3000"
                val meBody = JSONObject().apply {
                    put("name", name)
                    put("phone", etPhone.text.toString().trim())
                    put("vehicle_number", if (hasVehicle) etVehicle.text.toString().trim() else "")
                    put("home_address", etAddress.text.toString().trim())
                }
                // The profile is patched before the emergency contact. If the second request
                // fails, the first stays saved and only the error toast shows; the activity
                // finishes only when both succeed.
                ApiSession.patchJson(this, "$baseUrl/delivery/api/me", meBody)
                val emgBody = JSONObject().apply {
                    put("emergency_name", etEmgName.text.toString().trim())
                    put("emergency_relation", etEmgRelation.text.toString().trim())
                    put("emergency_phone", etEmgPhone.text.toString().trim())
                }
                ApiSession.patchJson(this, "$baseUrl/delivery/api/emergency", emgBody)
                runOnUiThread {
                    toast("저장되었습니다.")
                    finish()
                }
            } catch (e: SessionExpiredException) {
                runOnUiThread { SessionNav.relaunchToLogin(this, e) }
            } catch (e: Exception) {
                runOnUiThread { toast("저장 실패: ${e.message}") }
            }
        }
    }

    private fun submitIdentity() {
        // The map holds only the files that are present, so one image can be sent alone. The
        // linked map keeps id_card ahead of face.
        val files = linkedMapOf<String, ApiSession.UploadFile>()
        idCardFile?.let { files["id_card"] = it }
        faceFile?.let { files["face"] = it }
        if (files.isEmpty()) { toast("주민등록증 또는 얼굴 사진을 선택하세요."); return }
        thread {
            try {
                val baseUrl = "http://10.0.2.2:3000"
                val res = ApiSession.postMultipart(
                    this,
                    "$baseUrl/delivery/api/me/identity",
                    files
                )
                runOnUiThread {
                    // Shows the server's "message" when present, otherwise a default text.
                    val msg = res.optString("message", "본인인증 제출 완료")
                    toast(msg)
                    // Cleared only on success, so a failed upload keeps the selection for a retry.
                    // Clearing before loadData lets the previews switch to the server's stored
                    // images.
                    idCardFile = null
                    faceFile = null
                    loadData()
                }
            } catch (e: SessionExpiredException) {
                runOnUiThread { SessionNav.relaunchToLogin(this, e) }
            } catch (e: Exception) {
                runOnUiThread { toast("본인인증 제출 실패: ${e.message}") }
            }
        }
    }

    /**
     * Creates a Toast, so it must run on the UI thread; the background paths wrap every call in
     * runOnUiThread.
     */
    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}
