/*
 * Immutable chat message record; id defaults to 0 and attachmentKind to "none" when omitted.
 */
package com.example.androidcontrol

data class ChatMessage(
    val id: Long = 0L,
    val senderType: String,
    val body: String,
    val createdAt: String,
    val readAt: String? = null,
    val attachmentKind: String = "none",
    val attachmentPath: String? = null
)
