package com.rennonor.SchoolDiary.dbflow;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class ObservationLearngingOutcomeFields extends BaseModel {

    Long id;                    //obs lo fields id

    String text;        //lo field text

    ObservationLearngingOutcomeHeaders headerId; //header of this field

    String headerText; //header text

    Integer maxMonth; //upper bound of the month range

    Integer minMonth; //lower bound of the month range
}
