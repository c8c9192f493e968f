/*
 * Delivery row data; status holds the raw code that DeliveryAdapter maps.
 */
package com.example.androidcontrol

data class DeliveryItem(
    val id: Int,
    val trackingNumber: String,
    val receiverName: String,
    val receiverPhone: String,
    val receiverAddress: String,
    val status: String
)
