/*
 * Return or exchange reasons; value holds each constant's exact wire string.
 */
package com.rennonor.SchoolDiary.services.models

enum class ReturnOrExchangeType(val value: String) {
    MISSING_ITEM("MissingItem"),
    WRONG_SIZE("WrongSize"),
    WRONG_ITEM("WrongItem"),
    EXCHANGE_SIZE("ExchangeSize"),
    DAMAGED_ITEM("DamagedItem")
}
