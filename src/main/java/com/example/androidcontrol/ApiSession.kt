/*
 * ApiSession sends JSON and multipart HTTP requests through HttpURLConnection and keeps one
 * session cookie in SharedPreferences, which goes on every request and is replaced when a response
 * carries Set-Cookie. JSON calls run from postJson, patchJson or getJson through a retry loop over
 * candidate URLs into request, then buildJsonResponse and, for 2xx, parseJsonResponse. Multipart
 * calls skip the retry loop and go straight to buildJsonResponse. A 401 outside the login POST
 * clears the stored cookie and throws SessionExpiredException, which every retry loop rethrows at
 * once instead of retrying.
 */
package com.example.androidcontrol

import android.content.Context
import java.io.DataOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.UUID
import kotlin.text.Charsets
import org.json.JSONObject

object ApiSession {
    private const val PREFS_NAME = "native_delivery_prefs"
    private const val KEY_COOKIE = "session_cookie"

    private fun getCookie(context: Context): String {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_COOKIE, "")
            .orEmpty()
    }

    /**
     * Blank values are ignored, so a response without a usable cookie never wipes the stored one;
     * commit() writes synchronously, so the next request's getCookie already sees the new value.
     */
    private fun saveCookie(context: Context, cookie: String) {
        if (cookie.isBlank()) return
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_COOKIE, cookie)
            .commit()
    }

    fun clearCookie(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_COOKIE)
            .commit()
    }

    @Throws(SessionExpiredException::class, IOException::class)
    private fun request(context: Context, url: String, method: String, body: JSONObject? = null): JSONObject {
        // doOutput is enabled only when there is a body, so GET requests open no output stream;
        // the Content-Type header is still sent on every call.
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 10000
            readTimeout = 15000
            doOutput = body != null
            setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            setRequestProperty("Accept", "application/json")
            setRequestProperty("X-Requested-With", "XMLHttpRequest")
            val cookie = getCookie(context)
            if (cookie.isNotBlank()) setRequestProperty("Cookie", cookie)
        }

        if (body != null) {
            conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
        }

        // Reading a response header sends the request if it has not gone yet. Only the name=value
        // part before the first semicolon is kept, e.g. "sid=abc; Path=/; HttpOnly" is stored as
        // "sid=abc".
        val setCookie = conn.getHeaderField("Set-Cookie").orEmpty()
        if (setCookie.isNotBlank()) {
            saveCookie(context, setCookie.substringBefore(";"))
        }

        val code = conn.responseCode
        // For non-2xx codes the body comes from errorStream, which can be null; the safe calls
        // then turn a missing body into an empty string for buildJsonResponse.
        val raw = if (code in 200..299) conn.inputStream else conn.errorStream
        val text = raw?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
        return buildJsonResponse(context, url, method, code, text)
    }

    @Throws(SessionExpiredException::class)
    private fun buildJsonResponse(context: Context, url: String, method: String, code: Int, text: String): JSONObject {
        val isPost = method.uppercase(Locale.ROOT) == "POST"
        val isLoginPost = isPost && url.contains("/delivery/login")

        // Any body that is not a JSON object, including an empty one, parses to null here, and
        // each status branch below falls back to fixed messages.
        val json = runCatching { JSONObject(text) }.getOrNull()
        if (code == 401) {
            // A 401 from the login POST is a rejected login, not an expired session, so a JSON
            // body is returned for the caller to read and the stored cookie is left alone.
            if (isLoginPost) {
                if (json != null) return json
                val compact = text.trim()
                if (compact.startsWith("<!DOCTYPE", ignoreCase = true) || compact.startsWith("<html", ignoreCase = true)) {
                    throw IllegalStateException("로그인 응답이 HTML입니다. 연결/주소를 확인해 주세요.")
                }
                throw IllegalStateException("로그인 응답을 해석할 수 없습니다(HTTP $code).")
            }

            // Any other 401 drops the stored cookie so later requests go out without it, and the
            // server's message, if non-blank, becomes the exception text.
            clearCookie(context)
            val message = json?.optString("message")?.trim()?.takeIf { it.isNotEmpty() }
                ?: "로그인이 만료되었습니다. 다시 로그인해 주세요."
            throw SessionExpiredException(message)
        }
        if (code == 403) {
            // A 403 with a JSON body is returned as a normal result rather than thrown, so callers
            // must inspect its fields themselves.
            if (json != null) return json
            val compact = text.trim()
            if (compact.startsWith("<!DOCTYPE", ignoreCase = true) || compact.startsWith("<html", ignoreCase = true)) {
                throw IllegalStateException("서버가 오류/차단 HTML(HTTP 403)을 반환했습니다.")
            }
            throw IllegalStateException("접근이 거부되었습니다(HTTP 403).")
        }

        if (code !in 200..299) {
            // The message is chosen in order: "message", then "error", then the status, so a 502
            // with an HTML body becomes "(HTTP 502)", which isTransientNetworkError later matches
            // as "http 502".
            val message = json?.optString("message")?.trim()?.takeIf { it.isNotEmpty() }
                ?: json?.optString("error")?.trim()?.takeIf { it.isNotEmpty() }
                ?: "(HTTP $code)"
            throw IllegalStateException(message)
        }

        return parseJsonResponse(code, text)
    }

    fun postJson(context: Context, url: String, body: JSONObject): JSONObject {
        return requestWithFallback(context, url, "POST", body)
    }

    fun patchJson(context: Context, url: String, body: JSONObject): JSONObject {
        return requestWithFallback(context, url, "PATCH", body)
    }

    fun getJson(context: Context, url: String): JSONObject {
        var lastError: Exception? = null
        val attempts = 3
        val candidates = getCandidateUrls(url)
        // forEachIndexed and repeat are inline, so the return inside exits getJson on the first
        // success. Every exception except SessionExpiredException is caught, so 4xx errors are
        // also tried three times per candidate.
        candidates.forEachIndexed { candidateIndex, candidateUrl ->
            repeat(attempts) { index ->
                try {
                    return request(context, candidateUrl, "GET")
                } catch (e: Exception) {
                    if (e is SessionExpiredException) throw e
                    lastError = e
                    val hasNextAttempt = index < attempts - 1
                    val hasNextCandidate = candidateIndex < candidates.lastIndex
                    // Non-transient errors are attempted again without a delay.
                    if (isTransientNetworkError(e) && (hasNextAttempt || hasNextCandidate)) {
                        // The delay grows with the attempt index: 450, 900 and 1350 ms;
                        // coerceAtLeast(250) never applies because the smallest value is already
                        // 450.
                        Thread.sleep((450L * (index + 1)).coerceAtLeast(250L))
                    }
                }
            }
        }
        // The candidate list always holds at least one URL, so reaching this line means every
        // attempt failed and lastError holds the last exception.
        throw lastError ?: IllegalStateException("")
    }

    private fun requestWithFallback(context: Context, url: String, method: String, body: JSONObject): JSONObject {
        val candidates = getCandidateUrls(url)
        var lastError: Exception? = null
        val attemptsPerCandidate = 3

        candidates.forEachIndexed { candidateIndex, candidateUrl ->
            repeat(attemptsPerCandidate) { attemptIndex ->
                try {
                    return request(context, candidateUrl, method, body)
                } catch (e: Exception) {
                    if (e is SessionExpiredException) throw e
                    lastError = e
                    val hasNextAttempt = attemptIndex < attemptsPerCandidate - 1
                    val hasNextCandidate = candidateIndex < candidates.lastIndex
                    // Unlike getJson, a non-transient error such as a 400 is thrown at once, and
                    // the final attempt on the final candidate rethrows its own exception instead
                    // of sleeping.
                    if (!isTransientNetworkError(e) || (!hasNextAttempt && !hasNextCandidate)) throw e
                    // Backoff is 500 ms, then 1000 ms, between attempts on the same candidate, and
                    // resets to 500 ms when moving to the next candidate.
                    Thread.sleep((500L * (attemptIndex + 1)).coerceAtLeast(250L))
                }
            }
        }

        throw lastError ?: IllegalStateException(method)
    }

    private fun getCandidateUrls(url: String): List<String> {
        // Any URL containing "/delivery/" is tried only as given, with no alternative base.
        if (url.contains("/delivery/")) return listOf(url)

        val primary = "http://10.0.2.2:3000"
        val fallback = "http://10.0.2.2:3000"
        return when {
            // When the URL starts with one base, the same path is also built under the other base;
            // distinct() removes any duplicate entries that result.
            url.startsWith(primary) -> listOf(url, fallback + url.removePrefix(primary))
            url.startsWith(fallback) -> listOf(url, primary + url.removePrefix(fallback))
            else -> listOf(url)
        }.distinct()
    }

    private fun isTransientNetworkError(e: Exception): Boolean {
        if (e is SessionExpiredException) return false
        // Classification relies only on message text, so it covers socket timeouts and refused
        // connections as well as the "(HTTP 50x)" messages built by buildJsonResponse.
        val msg = e.message?.lowercase(Locale.ROOT).orEmpty()
        return msg.contains("http 502") ||
            msg.contains("http 503") ||
            msg.contains("http 504") ||
            msg.contains("timed out") ||
            msg.contains("connection reset") ||
            msg.contains("failed to connect")
    }

    /**
     * UploadFile is a data class holding a ByteArray, so its generated equals compares the arrays
     * by reference, not by content.
     */
    data class UploadFile(
        val fileName: String,
        val mimeType: String,
        val bytes: ByteArray
    )

    fun postMultipart(
        context: Context,
        url: String,
        files: Map<String, UploadFile>,
        fields: Map<String, String> = emptyMap()
    ): JSONObject {
        /**
         * A random UUID boundary is used so the delimiter is unlikely to appear inside any file's
         * bytes.
         */
        val boundary = UUID.randomUUID().toString()
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 10000
            readTimeout = 20000
            doOutput = true
            setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            setRequestProperty("Accept", "application/json")
            setRequestProperty("X-Requested-With", "XMLHttpRequest")
            val cookie = getCookie(context)
            if (cookie.isNotBlank()) setRequestProperty("Cookie", cookie)
        }

        DataOutputStream(conn.outputStream).use { out ->
            // text fields
            fields.forEach { (k, v) ->
                out.writeBytes("--$boundary\r\n")
                out.writeBytes("Content-Disposition: form-data; name=\"$k\"\r\n\r\n")
                out.write(v.toByteArray(Charsets.UTF_8))
                out.writeBytes("\r\n")
            }

            // binary files
            files.forEach { (fieldName, file) ->
                out.writeBytes("--$boundary\r\n")
                // DataOutputStream.writeBytes keeps only the low byte of each char, so the
                // filename line is encoded with toByteArray(UTF_8) to keep non-ASCII names intact.
                out.write("Content-Disposition: form-data; name=\"$fieldName\"; filename=\"${file.fileName}\"\r\n".toByteArray(Charsets.UTF_8))
                out.writeBytes("Content-Type: ${file.mimeType}\r\n\r\n")
                out.write(file.bytes)
                out.writeBytes("\r\n")
            }

            // The closing boundary carries a trailing "--", which marks the end of the multipart
            // body; closing the stream through use also closes the connection's output.
            out.writeBytes("--$boundary--\r\n")
            out.flush()
        }

        val setCookie = conn.getHeaderField("Set-Cookie").orEmpty()
        if (setCookie.isNotBlank()) {
            saveCookie(context, setCookie.substringBefore(";"))
        }

        val code = conn.responseCode
        val raw = if (code in 200..299) conn.inputStream else conn.errorStream
        val text = raw?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
        return buildJsonResponse(context, url, "POST", code, text)
    }

    @Throws(SessionExpiredException::class, IOException::class)
    fun postMultipartSameField(
        context: Context,
        url: String,
        fieldName: String,
        files: List<UploadFile>,
        fields: Map<String, String> = emptyMap()
    ): JSONObject {
        if (files.isEmpty()) {
            // With no files, no connection is opened and a local JSON object with a message is
            // returned instead of a server response.
            return JSONObject().put("", false).put("message", "파일이 없습니다.")
        }
        val boundary = UUID.randomUUID().toString()
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 10000
            readTimeout = 60000
            doOutput = true
            setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            setRequestProperty("Accept", "application/json")
            setRequestProperty("X-Requested-With", "XMLHttpRequest")
            val cookie = getCookie(context)
            if (cookie.isNotBlank()) setRequestProperty("Cookie", cookie)
        }

        DataOutputStream(conn.outputStream).use { out ->
            fields.forEach { (k, v) ->
                out.writeBytes("--$boundary\r\n")
                out.writeBytes("Content-Disposition: form-data; name=\"$k\"\r\n\r\n")
                out.write(v.toByteArray(Charsets.UTF_8))
                out.writeBytes("\r\n")
            }
            // Every file is written under the same fieldName, so the server receives them as
            // repeated parts of one field.
            files.forEach { file ->
                out.writeBytes("--$boundary\r\n")
                out.write("Content-Disposition: form-data; name=\"$fieldName\"; filename=\"${file.fileName}\"\r\n".toByteArray(Charsets.UTF_8))
                out.writeBytes("Content-Type: ${file.mimeType}\r\n\r\n")
                out.write(file.bytes)
                out.writeBytes("\r\n")
            }
            out.writeBytes("--$boundary--\r\n")
            out.flush()
        }

        val setCookie = conn.getHeaderField("Set-Cookie").orEmpty()
        if (setCookie.isNotBlank()) {
            saveCookie(context, setCookie.substringBefore(";"))
        }

        val code = conn.responseCode
        val raw = if (code in 200..299) conn.inputStream else conn.errorStream
        val text = raw?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
        return buildJsonResponse(context, url, "POST", code, text)
    }

    private fun parseJsonResponse(statusCode: Int, text: String): JSONObject {
        // HTML bodies are rejected before parsing here with a case-sensitive prefix check, while
        // buildJsonResponse ignores case.
        val trimmed = text.trimStart()
        // If server sends HTML (DOCTYPE/html), treat as error and do NOT parse.
        if (trimmed.startsWith("<!DOCTYPE") || trimmed.startsWith("<html")) {
            val message = when (statusCode) {
                401, 403 -> "로그인이 만료되었습니다. 다시 로그인해 주세요."
                else -> "서버가 JSON이 아닌 HTML을 반환했습니다. 서버 주소/세션을 확인해 주세요."
            }
            throw IllegalStateException(message)
        }
        // An empty 2xx body such as a 204 makes JSONObject throw, which is reported as a format
        // error that includes the status code.
        return try {
            JSONObject(text)
        } catch (e: Exception) {
            throw IllegalStateException("서버 응답 형식 오류(HTTP ${statusCode}): ${e.message}")
        }
    }
}
