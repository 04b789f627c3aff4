/*
 * Carries childId and skuId as non-null Longs, marked Serializable for Java serialization.
 */
package com.rennonor.SchoolDiary.services.models

import java.io.Serializable

data class ZeroCostProductCheckoutRequest(
    val childId: Long,
    val skuId: Long,
): Serializable
