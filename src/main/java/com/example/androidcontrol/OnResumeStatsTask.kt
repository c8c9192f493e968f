/*
 * Fetches the pending-delivery count, updates the tab badge and then starts the delivery list
 * load, comparing gen with the activity's generation counter before each step so that a superseded
 * run stops. Session expiry relaunches the login screen instead, and any other error skips only
 * the badge update.
 */
package com.example.androidcontrol

import android.view.View

/** [DeliveryListActivity.onResume] 백그라운드 작업: 미처리(pending) 건수 갱신 후 목록 로드. */
internal class OnResumeStatsTask(
    private val activity: DeliveryListActivity,
    private val gen: Long,
) : () -> Unit {
    override fun invoke() {
        try {
            val baseUrl = "http://10.0.2.2:3000"
            val statsJson = ApiSession.getJson(activity, "$baseUrl/delivery/api/stats")
            // If another load has started since this task was created, the counter no longer
            // equals gen and this run quits without touching the UI.
            if (gen != activity.deliveriesLoadGeneration.get()) return
            val pending = statsJson.optInt("pending", 0)
            activity.runOnUiThread {
                activity.tvTabBadge.text = pending.toString()
                activity.tvTabBadge.visibility =
                    if (pending > 0) View.VISIBLE else View.GONE
            }
        } catch (se: SessionExpiredException) {
            activity.runOnUiThread {
                if (gen != activity.deliveriesLoadGeneration.get()) return@runOnUiThread
                SessionNav.relaunchToLogin(activity, se)
            }
            return
        } catch (_: Exception) {
        }
        if (gen != activity.deliveriesLoadGeneration.get()) return
        activity.executeLoadDeliveries(gen)
    }
}
