/*
 * Serializable record of one fee payment: identifiers, amount and late-fee figures, paid state,
 * date strings, receipt and challan links, and a breakdown into FeeSubDetails lines and
 * per-channel ConvenienceFeeCharges. Nearly every member is a plain getter/setter pair. The one
 * derived value is getNextPaymentDateValue. It passes the nextPaymentDate string through
 * DateUtils.getFeesDate, parses the result with a dd-MM-yyyy pattern and caches the Date in
 * nextPaymentDateValue. Because of that cache, setNextPaymentDate has to run before the first call
 * to getNextPaymentDateValue for the string to have any effect.
 */
package com.rennonor.SchoolDiary.pojo;

import com.rennonor.SchoolDiary.util.DateUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Payment implements Serializable
{

    private static final long serialVersionUID = 1L;
    /**
     * These text values are stored exactly as set. convenienceFee is a string, separate from the
     * numeric per-channel figures held in convenienceFeeCharges.
     */
    private String challanUrl,feeTypes,convenienceFee,paymentMethod,installment;
    private String localFeeReceipt, feeReceipt,receiptUrl;
    private String paidStatus;
    /**
     * Null until set; the setter keeps the caller's ArrayList instance.
     */
    private ArrayList<FeeSubDetails> feeSubDetails;

    /**
     * Both ids read 0 until set.
     */
    private long   id,feeId;

    private boolean paid;

    private String term,nextPaymentDate,paidDate,notes;

    /**
     * Money is held as double, so sums carry binary rounding; for example, 0.1 + 0.2 gives
     * 0.30000000000000004 rather than 0.3.
     */
    private double amount,calculatedLateFee,atomPayRennoNorFlatCharge;

    public double getAtomPayRennoNorFlatCharge() {
        return atomPayRennoNorFlatCharge;
    }

    public void setAtomPayRennoNorFlatCharge(double atomPayRennoNorFlatCharge) {
        this.atomPayRennoNorFlatCharge = atomPayRennoNorFlatCharge;
    }

    private ConvenienceFeeCharges convenienceFeeCharges;

    public String getNextPaymentDate() {
        return nextPaymentDate;
    }
    // parses the next payment date once; falls back to now if it can't be parsed
    public Date getNextPaymentDateValue() {

        // Only the first call does any work. Later calls return the cached Date even if
        // setNextPaymentDate has changed the string since.
        if(nextPaymentDateValue == null) {
            Date date = null;
            try {
                // The pattern is fixed to day-month-year with dashes, so the string from
                // DateUtils.getFeesDate must have that shape to parse. SimpleDateFormat is lenient
                // by default, so an out-of-range day rolls over instead of failing: "31-02-2024"
                // yields 2 March 2024. Only ParseException is caught here; any other exception
                // from the helper or the parser reaches the caller and leaves the cache empty.
                date =  new SimpleDateFormat("dd-MM-yyyy").parse(DateUtils.getFeesDate(getNextPaymentDate()));
                nextPaymentDateValue  = date;
                return nextPaymentDateValue;
            } catch (ParseException e) {
                e.printStackTrace();
                // On failure the current time is cached, so every later call returns that same
                // moment instead of trying the parse again.
                nextPaymentDateValue  = new Date();
            }

        }

      return nextPaymentDateValue;
    }

    /**
     * The field is not transient, so a cached Date is written out with the object when it is
     * serialized.
     */
    private Date       nextPaymentDateValue;

    public void setNextPaymentDate(String nextPaymentDate)
    {
        this.nextPaymentDate = nextPaymentDate;
    }

    public String getPaidDate()
    {
        return paidDate;
    }

    public void setPaidDate(String paidDate)
    {
        this.paidDate = paidDate;
    }

    public boolean isPaid()
    {
        return paid;
    }

    public void setPaid(boolean paid)
    {
        this.paid = paid;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    public double getAmount()
    {
        return amount;
    }

    public void setAmount(double amount)
    {
        this.amount = amount;
    }

    public String getChallanUrl()
    {
        return challanUrl;
    }

    public void setChallanUrl(String challanUrl)
    {
        this.challanUrl = challanUrl;
    }

    public String getFeeTypes()
    {
        return feeTypes;
    }

    public void setFeeTypes(String feeTypes)
    {
        this.feeTypes = feeTypes;
    }

    public String getConvenienceFee()
    {
        return convenienceFee;
    }

    public void setConvenienceFee(String convenienceFee)
    {
        this.convenienceFee = convenienceFee;
    }

    public ConvenienceFeeCharges getConvenienceFeeCharges()
    {
        return convenienceFeeCharges;
    }

    public void setConvenienceFeeCharges(ConvenienceFeeCharges convenienceFeeCharges)
    {
        this.convenienceFeeCharges = convenienceFeeCharges;
    }

    public ArrayList<FeeSubDetails> getFeeSubDetails()
    {
        return feeSubDetails;
    }

    public void setFeeSubDetails(ArrayList<FeeSubDetails> feeSubDetails)
    {
        this.feeSubDetails = feeSubDetails;
    }

    public String getLocalFeeReceipt()
    {
        return localFeeReceipt;
    }

    public void setLocalFeeReceipt(String localFeeReceipt)
    {
        this.localFeeReceipt = localFeeReceipt;
    }

    public String getFeeReceipt()
    {
        return feeReceipt;
    }

    public void setFeeReceipt(String feeReceipt)
    {
        this.feeReceipt = feeReceipt;
    }

    /**
     * The accessors name this property feeReceiptUrl while the backing field is receiptUrl, so
     * field-based and accessor-based mappers see different names.
     */
    public String getFeeReceiptUrl()
    {
        return receiptUrl;
    }

    public void setFeeReceiptUrl(String feeReceiptUrl)
    {
        this.receiptUrl = feeReceiptUrl;
    }

    /**
     * Holds three per-channel convenience-fee figures, each 0.0 until set.
     */
    public static class ConvenienceFeeCharges implements Serializable
    {
        private static final long serialVersionUID = 1L;
        private double netBanking, creditCard, debitCard;

        public double getCreditCard()
        {
            return creditCard;
        }

        public void setCreditCard(double creditCard)
        {
            this.creditCard = creditCard;
        }

        public double getDebitCard()
        {
            return debitCard;
        }

        public void setDebitCard(double debitCard)
        {
            this.debitCard = debitCard;
        }

        public double getNetBanking()
        {
            return netBanking;
        }

        public void setNetBanking(double netBanking)
        {
            this.netBanking = netBanking;
        }
    }

    /**
     * One line of the fee breakdown: its own id, the fee type's id and name, and an amount.
     * Nothing here ties the line amounts to Payment.amount.
     */
    public static class FeeSubDetails implements Serializable
    {

        private static final long serialVersionUID = 1L;
        private long              id, feeTypeId;
        private String            feeType;
        private double            amount;

        public long getId()
        {
            return id;
        }

        public void setId(long id)
        {
            this.id = id;
        }

        public long getFeeTypeId()
        {
            return feeTypeId;
        }

        public void setFeeTypeId(long feeTypeId)
        {
            this.feeTypeId = feeTypeId;
        }

        public String getFeeType()
        {
            return feeType;
        }

        public void setFeeType(String feeType)
        {
            this.feeType = feeType;
        }

        public double getAmount()
        {
            return amount;
        }

        public void setAmount(double amount)
        {
            this.amount = amount;
        }
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getTerm()
    {
        return term;
    }

    public void setTerm(String term)
    {
        this.term = term;
    }

    public double getCalculatedLateFee()
    {
        return calculatedLateFee;
    }

    public void setCalculatedLateFee(double calculatedLateFee)
    {
        this.calculatedLateFee = calculatedLateFee;
    }

    public String getPaidStatus() {
        return paidStatus;
    }

    public void setPaidStatus(String paidStatus) {
        this.paidStatus = paidStatus;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public long getFeeId() {
        return feeId;
    }

    public void setFeeId(long feeId) {
        this.feeId = feeId;
    }

    public String getInstallment() {
        return installment;
    }

    public void setInstallment(String installment) {
        this.installment = installment;
    }



}
