/*
 * Declares an empty class with no members or behaviour.
 */
package com.rennonor.SchoolDiary.tasks

class PaymentGatewayTaskKt
