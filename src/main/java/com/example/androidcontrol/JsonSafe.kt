package com.example.androidcontrol

import org.json.JSONObject

/** null-안전 JSON 문자열 필드 읽기: 비어 있거나 "null"이면 다음 키, 없으면 fallback. */
object JsonSafe {
    @JvmStatic
    fun string(j: JSONObject?, keys: Array<String>, fallback: String = "-"): String {
        if (j == null) return fallback
        for (k in keys) {
            if (j.has(k) && !j.isNull(k)) {
                val s = j.optString(k, "").trim()
                // A literal "null" string counts as missing, like an empty or whitespace-only
                // value.
                if (s.isNotEmpty() && s != "null") return s
            }
        }
        return fallback
    }
}
