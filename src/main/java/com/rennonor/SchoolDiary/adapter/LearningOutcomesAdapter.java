/*
 * Lists the learning outcome fields of one group in one tab, each rated on a RatingBar whose
 * values 1, 2 and 3 map to red, amber and green flags, with a clear button that resets a field to
 * none. After each rating change the adapter counts the rated fields of its own list into
 * textView, and copies its list into the shared headersTemp tree on the AppRennonor instance under
 * its tab and group text. It then counts rated fields across every tab and group to show or hide
 * the bottom sheet, so the global count reads the tree after this list is written back.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.Button;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.ObservationHeader;

import java.util.List;

public class LearningOutcomesAdapter extends RecyclerView.Adapter<LearningOutcomesAdapter.Holder> {

    private Context context;
    private List<ObservationHeader.Fields> fieldList;
    TextView selectedCount;
    private TextView textView;
    /**
     * Text of the group this list belongs to; matched against group texts inside headersTemp.
     */
    String fieldsGroupText;
    RelativeLayout bottomSheet;
    /**
     * Application object holding headersTemp, the session tree shared across tabs.
     */
    AppRennonor appRennonor ;
    /**
     * Index of the learning outcome header (tab) this list belongs to.
     */
    int tabNumber;


    public LearningOutcomesAdapter(Context c, List<ObservationHeader.Fields> s, TextView textView,
                                   int tabNumber, String fieldsGroupText, RelativeLayout bottomSheet,TextView selectedCount) {
        this.context = c;
        this.fieldList = s;
        this.textView = textView;
        this.tabNumber = tabNumber;
        this.fieldsGroupText = fieldsGroupText;
        appRennonor = (AppRennonor) c.getApplicationContext();
        this.selectedCount = selectedCount;
        this.bottomSheet = bottomSheet;

    }

    @Override
    public LearningOutcomesAdapter.Holder onCreateViewHolder(final ViewGroup parent, int viewType) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout_2.learning_list_item, null, false);
        LearningOutcomesAdapter.Holder holder = new LearningOutcomesAdapter.Holder(v, context, fieldList);

        return holder;
    }

    @Override
    public void onBindViewHolder(final LearningOutcomesAdapter.Holder holder, final int position) {

        holder.itemText.setText(fieldList.get(position).getText());

        holder.btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets only the none flag, then zeroes the bar; that setRating change reaches the
                // rating listener, which refreshes the counts and the session.
                fieldList.get(position).setButtonRed(false);
                fieldList.get(position).setButtonAmber(false);
                fieldList.get(position).setButtonGreen(false);
                fieldList.get(position).setButtonNone(true);

                holder.ratingBar.setRating(0);

            }
        });

        holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // Reads the bar's value and ignores fromUser, so changes made by binding or
                // clearing are handled like user taps. Values 1, 2 and 3 set exactly one colour
                // flag; any other value, such as 0 after clear, leaves the flags as they are.
                double r = ratingBar.getRating();

                 if(r == 1){
                     fieldList.get(position).setButtonRed(true);
                     fieldList.get(position).setButtonAmber(false);
                     fieldList.get(position).setButtonGreen(false);
                     fieldList.get(position).setButtonNone(false);

                }else if(r == 2){
                     fieldList.get(position).setButtonRed(false);
                     fieldList.get(position).setButtonAmber(true);
                     fieldList.get(position).setButtonGreen(false);
                     fieldList.get(position).setButtonNone(false);
                 }else if(r == 3){
                     fieldList.get(position).setButtonRed(false);
                     fieldList.get(position).setButtonAmber(false);
                     fieldList.get(position).setButtonGreen(true);
                     fieldList.get(position).setButtonNone(false);
                 }

                 // Local count first, then this list is written into the session, then the whole
                 // session is counted for the bottom sheet.
                 setSelectedCount();
                 addLearningOutComeToSession(fieldList.get(position));
                 setBottomSheetCount();

            }
        });

        // Restores the stored colour onto a recycled bar. The listener is already attached here,
        // so a rating that differs from the bar's current one also runs the listener above.
        if(fieldList.get(position).isButtonRed())
        {
            holder.ratingBar.setRating(1);
        }else if(fieldList.get(position).isButtonAmber())
        {
            holder.ratingBar.setRating(2);
        }
        else if(fieldList.get(position).isButtonGreen())
        {
            holder.ratingBar.setRating(3);
        }
        else
        {
            holder.ratingBar.setRating(0);
        }



    }



    /**
     * Counts fields with any colour flag across every header, group and field in headersTemp. For
     * example, 2 rated here and 1 in another tab gives 3 LO Selected; a total of zero hides the
     * bottom sheet. headersTemp must already be set.
     */
    public void setBottomSheetCount(){
        int count=0;

        ObservationHeader obsHeaderTemp = appRennonor.headersTemp;

        List<ObservationHeader.LearningOutcomeHeaders> learningOutcomeHeadersTemp = obsHeaderTemp.getLearningOutcomeHeaders();
        for (ObservationHeader.LearningOutcomeHeaders learningOutcomeHeaders: learningOutcomeHeadersTemp){
            List<ObservationHeader.FieldsGroup> fieldsGroupTemp = learningOutcomeHeaders.getFieldsGroup();
            for(ObservationHeader.FieldsGroup fieldsGroup: fieldsGroupTemp){
                List<ObservationHeader.Fields> fieldsTemp = fieldsGroup.getFields();
                for(ObservationHeader.Fields fields: fieldsTemp){

                    if(fields.isButtonRed() || fields.isButtonAmber() || fields.isButtonGreen()){
                        count++;
                    }
                }
            }
        }
        if(count == 0){
            bottomSheet.setVisibility(View.GONE);
        }else{
            selectedCount.setText(""+count+" LO Selected");
            bottomSheet.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Finds, in tab tabNumber, the first group whose text equals fieldsGroupText; if that group
     * holds a field with currentField's id, the group's field list is replaced by this adapter's
     * fieldList. The search stops at the first matching group text whether or not the id matched,
     * and the lists are then set back onto headersTemp.
     */
    public void addLearningOutComeToSession(ObservationHeader.Fields currentField){

        String aFieldGroupText = fieldsGroupText;



        ObservationHeader obsHeaderTemp = appRennonor.headersTemp;

        List<ObservationHeader.LearningOutcomeHeaders> learningOutcomeHeaders = obsHeaderTemp.getLearningOutcomeHeaders();
        List<ObservationHeader.FieldsGroup> fieldsGroupTemp = learningOutcomeHeaders.get(tabNumber).getFieldsGroup();


        for (int i = 0; i < learningOutcomeHeaders.get(tabNumber).getFieldsGroup().size(); i++) {
            // This local shadows the field of the same name, which is why the field's value was
            // copied into aFieldGroupText first.
            String fieldsGroupText = learningOutcomeHeaders.get(tabNumber).getFieldsGroup().get(i).getText();
            if(fieldsGroupText.equals(aFieldGroupText)){
                List<ObservationHeader.Fields> fieldsTemp = learningOutcomeHeaders.get(tabNumber).getFieldsGroup().get(i).getFields();
                for(ObservationHeader.Fields fields : fieldsTemp){

                    if(currentField.getId() == fields.getId()){
                        fieldsGroupTemp.get(i).setFields(fieldList);
                        break;
                    }
                }
                break;
            }
        }


        learningOutcomeHeaders.get(tabNumber).setFieldsGroup(fieldsGroupTemp);
        obsHeaderTemp.setLearningOutcomeHeaders(learningOutcomeHeaders);
        appRennonor.headersTemp = obsHeaderTemp;

    }


    /**
     * Counts only this list's coloured fields: one red and one green shows 2, and none hides the
     * badge.
     */
    public void setSelectedCount(){
        int count=0;
        for(ObservationHeader.Fields fields : fieldList){
            if(fields.isButtonRed() || fields.isButtonAmber() || fields.isButtonGreen()){
                count++;
            }
        }
        if(count == 0){
            textView.setVisibility(View.GONE);
        }else{
            textView.setVisibility(View.VISIBLE);
            textView.setText(""+count+"");
        }

    }



    @Override
    public int getItemCount() {
        return fieldList.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {

        Context context;
        TextView headerText;
        TextView itemText;
        RatingBar ratingBar;
        /**
         * This is the rey material Button, not android.widget.Button.
         */
        Button btnClear;


        public Holder(View itemView, final Context c, List<ObservationHeader.Fields> s) {
            super(itemView);
            this.itemText = (TextView) itemView.findViewById(R.id.itemText);
            this.headerText = (TextView) itemView.findViewById(R.id.headerText);
            this.ratingBar = (RatingBar)itemView.findViewById(R.id.ratingBar);
            this.btnClear =(Button)itemView.findViewById(R.id.btnClear);

        }

    }





}
