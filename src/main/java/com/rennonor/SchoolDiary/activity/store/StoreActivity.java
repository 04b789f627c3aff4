/*
 * Declares an empty activity that takes all its behavior from BaseActivity.
 */
package com.rennonor.SchoolDiary.activity.store;

import com.rennonor.SchoolDiary.activity.BaseActivity;

public class StoreActivity extends BaseActivity {

}
