/*
 * Describes one fee: an optional installment label, a required type and an amount.
 */
package com.rennonor.SchoolDiary.pojo

data class Fee(var installment:String?,
               var type:String,
               var amount:Double)
