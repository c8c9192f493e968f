/*
 * Binds a list of delivery records to RecyclerView rows, showing tracking number, receiver,
 * address and a localized status label. Each row's action button moves through a fixed sequence:
 * assigned → started → picked_up → in_transit → payment_pending. A tap hands the item and its next
 * status to onActionClick. The adapter never changes an item itself, so the caller must supply
 * updated data through replaceAll to redraw.
 */
package com.example.androidcontrol

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The items list is held by reference, so replaceAll also changes the caller's list object.
 */
class DeliveryAdapter(
    private val items: MutableList<DeliveryItem>,
    private val onDetailClick: (DeliveryItem) -> Unit,
    private val onActionClick: (DeliveryItem, String) -> Unit     // (item, nextStatus)
) : RecyclerView.Adapter<DeliveryAdapter.VH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the row's layout params are resolved.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_delivery, parent, false)
        return VH(v)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.tvTrack.text = item.trackingNumber

        // The separator is added only when there is a phone, e.g. a blank phone shows just the
        // name.
        holder.tvReceiver.text =
            if (item.receiverPhone.isNotBlank()) "${item.receiverName} · ${item.receiverPhone}"
            else item.receiverName

        holder.tvAddress.text = "⦿ ${item.receiverAddress}"
        // Any status not listed here is shown as its raw code.
        holder.tvStatus.text = when (item.status) {
            "started" -> "배송시작"
            "picked_up" -> "픽업완료"
            "completed" -> "완료"
            "failed" -> "배달실패"
            "assigned" -> "배정됨"
            "delivered" -> "배달완료"
            "payment_pending" -> "결제대기"
            "in_transit" -> "배송중"
            else -> item.status
        }

        // Listeners are reassigned on every bind because holders are recycled and must capture the
        // item now at this position.
        holder.btnDetail.setOnClickListener { onDetailClick(item) }

        // 상태머신: 다음 버튼 라벨/대상상태/활성 여부
        val (label, nextStatus, enabled) = when (item.status) {
            "assigned" -> Triple("배송시작", "started", true)  // 배정 → 시작 가능
            "started" -> Triple("픽업완료", "picked_up", true)       // 시작 → 픽업 완료 가능
            "picked_up" -> Triple("배송중", "in_transit", true)    // 픽업 → 배송중
            "in_transit" -> Triple("배송완료 제출", "payment_pending", true)
            "payment_pending" -> Triple("결제대기", "", false)
            "delivered" -> Triple("배달완료", "", false)       // 이미 완료
            "completed" -> Triple("완료", "", false)
            "failed" -> Triple("배달실패", "", false)
            else -> Triple("진행중", "", false)
        }
        // Only the four advancing statuses get a target status and an enabled button, e.g.
        // "in_transit" targets "payment_pending". That status and the other terminal or unknown
        // ones get an empty target and a disabled button.
        holder.btnAction.text = label
        holder.btnAction.isEnabled = enabled
        holder.btnAction.alpha = if (enabled) 1.0f else 0.6f
        holder.btnAction.setOnClickListener {
            // Together these checks let the callback fire only for statuses with a non-blank
            // target.
            if (!enabled) return@setOnClickListener
            if (nextStatus.isNotBlank()) onActionClick(item, nextStatus)
        }
    }

    /**
     * newItems must not be the same list object as items, or clear() would empty it before it is
     * copied; notifyDataSetChanged then rebinds every row.
     */
    fun replaceAll(newItems: List<DeliveryItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * Looks up the row's views once per inflated row; each id must exist in item_delivery.
     */
    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTrack: TextView = itemView.findViewById(R.id.tvTrack)
        val tvReceiver: TextView = itemView.findViewById(R.id.tvReceiver)
        val tvAddress: TextView = itemView.findViewById(R.id.tvAddress)

        val tvStatus: TextView = itemView.findViewById(R.id.tvStatus)

        val btnDetail: Button = itemView.findViewById(R.id.btnDetail)
        val btnAction: Button = itemView.findViewById(R.id.btnAction)
    }
}
