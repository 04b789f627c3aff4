/*
 * Shows the fee breakdown for paying by debit card: the school amount, the debit-card convenience
 * charge and their sum. The payment and child come from the constructor or, after the system
 * recreates the fragment, from the host activity's intent extras. The Next button stores
 * "debit_card" as the payment type on the application object, opens FeesPayActivity with the
 * child, the payment id and the total, and closes the host activity.
 */
package com.rennonor.SchoolDiary.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rey.material.widget.Button;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.v2.FeesPayActivity;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.Payment;
import com.rennonor.SchoolDiary.util.FontUtils;

public class DebitCardFeesFragment extends Fragment {
    private Context context;
    private TextView schoolFees;
    private TextView convenienceFees;
    private TextView totalFees;
    private TextView schoolFeesValue;
    private TextView convenienceFeesValue;
    private TextView totalFeesValue;
    private Button btnNext;
    private Payment payment;
    private Child selectedChild;
    private AppRennonor appRennonor;

    public DebitCardFeesFragment(Context context, Payment payment, Child selectedChild) {
        this.context = context;
        this.payment = payment;
        this.selectedChild = selectedChild;
    }

    public DebitCardFeesFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fees_option_select_fragment, container, false);
        // A null payment shows that the empty constructor was used, so context, payment and child
        // are all read again.
        if (payment == null) {
            // Recreated by the system through the empty constructor: the host screen's intent still holds the fee and the child
            context = getActivity();
            payment = (Payment) getActivity().getIntent().getSerializableExtra("fees_option");
            selectedChild = (Child) getActivity().getIntent().getSerializableExtra("child_details");
        }
        schoolFees = view.findViewById(R.id.schoolFees);
        convenienceFees = view.findViewById(R.id.convenienceFees);
        totalFees = view.findViewById(R.id.totalFees);
        schoolFeesValue = view.findViewById(R.id.schoolFeesValue);
        convenienceFeesValue = view.findViewById(R.id.convenienceFeesValue);
        totalFeesValue = view.findViewById(R.id.totalFeesValue);
        btnNext = view.findViewById(R.id.btnNext);
        FontUtils.setFont(context, schoolFees, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_LARGE);
        FontUtils.setFont(context, convenienceFees, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_LARGE);
        FontUtils.setFont(context, totalFees, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_LARGE);
        FontUtils.setFont(context, schoolFeesValue, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_LARGE);
        FontUtils.setFont(context, convenienceFeesValue, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_LARGE);
        FontUtils.setFont(context, totalFeesValue, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_LARGE);
        appRennonor = (AppRennonor) getActivity().getApplicationContext();
        // Concatenating with an empty string turns the numeric amount into text.
        schoolFeesValue.setText("" + payment.getAmount());
        convenienceFeesValue.setText("" + payment.getConvenienceFeeCharges().getDebitCard());
        // The total is the amount plus the debit-card charge. An amount of 1000 with a charge of
        // 15 gives 1015.
        totalFeesValue.setText("" + (payment.getAmount() + payment.getConvenienceFeeCharges().getDebitCard()));
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payment type is set on the shared application object before the payment
                // screen starts.
                appRennonor.setFeePaymentType("debit_card");
                Intent intent = new Intent(context, FeesPayActivity.class);
                intent.putExtra("child_details", selectedChild);
                intent.putExtra("fees_payment_id", payment.getId());
                // The same sum as the displayed total is sent on, so the two expressions must stay
                // in step.
                intent.putExtra("fees_payment_amount", payment.getAmount() + payment.getConvenienceFeeCharges().getDebitCard());
                context.startActivity(intent);
                // Finishing the host removes this option screen from the back stack, so Back from
                // the payment screen does not return here.
                getActivity().finish();
            }
        });
        return view;
    }
}
