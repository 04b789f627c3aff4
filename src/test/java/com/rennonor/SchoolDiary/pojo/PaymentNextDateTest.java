/*
 * Sets a fee's next payment date as text and checks the Date that Payment derives from it, both
 * for a readable value and for one that cannot be parsed.
 */
package com.rennonor.SchoolDiary.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import org.junit.Test;

/** A fee's next payment date reads from the server's time; an unreadable one falls back to now. */
public class PaymentNextDateTest {
    @Test
    public void serverTimeGivesThatDay() {
        Payment payment = new Payment();
        // The text carries no zone and is read back through the default Calendar, so only day,
        // month and year are compared.
        payment.setNextPaymentDate("2026-01-15T00:00:00");
        Calendar due = Calendar.getInstance();
        due.setTime(payment.getNextPaymentDateValue());
        assertEquals(15, due.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.JANUARY, due.get(Calendar.MONTH));
        assertEquals(2026, due.get(Calendar.YEAR));
    }

    @Test
    public void unreadableDateFallsBackToNow() {
        Payment payment = new Payment();
        payment.setNextPaymentDate("soon");
        // A minute of slack allows for the time between parsing and this check.
        assertTrue(Math.abs(payment.getNextPaymentDateValue().getTime() - System.currentTimeMillis()) < 60_000);
    }
}
