package com.rennonor.SchoolDiary.activity.v2;

/** The child's cloth changes of the day: DCDiperActivity's rows for the "Cloth" screen. */
public class DCDiperClothActivity extends DCDiperActivity {
}
