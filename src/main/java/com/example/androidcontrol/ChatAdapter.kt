/*
 * Binds chat messages into bubble rows. A row is aligned right and tinted when `senderType` is
 * exactly "driver", and left otherwise. Image attachments load on a new thread through
 * `LoadImageTask`. `replaceAll` swaps the whole backing list and redraws every row.
 */
package com.example.androidcontrol

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.androidcontrol.databinding.ItemChatBinding
import kotlin.concurrent.thread

/** 기사 메시지는 오른쪽, 관리자 메시지는 왼쪽 말풍선. 이미지 첨부는 [LoadImageTask]로 불러온다. */
class ChatAdapter(
    private val items: MutableList<ChatMessage>
) : RecyclerView.Adapter<ChatAdapter.VH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemChatBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val m = items[position]
        val b = holder.binding
        // Any `senderType` other than "driver", including null-like values, is treated as the
        // admin side.
        val mine = m.senderType == "driver"
        b.root.gravity = if (mine) Gravity.END else Gravity.START
        b.llBubble.setBackgroundColor(if (mine) 0xFFDBEAFE.toInt() else 0xFFF3F4F6.toInt())
        b.tvBody.text = m.body
        // A blank body hides the text, so a bubble holding only an attachment shows just the
        // image.
        b.tvBody.visibility = if (m.body.isBlank()) View.GONE else View.VISIBLE
        b.tvTime.text = m.createdAt
        // The empty string also clears a read mark left over from a recycled row.
        b.tvReadStatus.text = if (mine && m.readAt != null) "읽음" else ""

        val path = m.attachmentPath
        if (m.attachmentKind == "image" && path != null) {
            b.ivChatAttach.visibility = View.VISIBLE
            // Cleared first so a recycled row does not show the previous message's picture while
            // the new one loads.
            b.ivChatAttach.setImageDrawable(null)
            // Example: "uploads/a.png" gets a leading slash and the server prefix,
            // "/uploads/a.png" gets only the prefix, and a path starting "http" is used unchanged.
            val url = if (path.startsWith("http")) path
            else "http://10.0.2.2:3000" + (if (path.startsWith("/")) path else "/$path")
            // Requires the list to be inflated with an Activity context. Every bind starts a fresh
            // thread, so scrolling back to a row loads its image again.
            thread(block = LoadImageTask(url, b.root.context as Activity, b.ivChatAttach))
        } else {
            b.ivChatAttach.visibility = View.GONE
        }
    }

    /**
     * Mutates the same list passed to the constructor, so the caller's list changes too.
     */
    fun replaceAll(newItems: List<ChatMessage>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    class VH(val binding: ItemChatBinding) : RecyclerView.ViewHolder(binding.root)
}
