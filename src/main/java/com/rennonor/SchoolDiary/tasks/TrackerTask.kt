package com.rennonor.SchoolDiary.tasks

import retrofit2.Retrofit

class TrackerTask(val retrofit: Retrofit) : ITrackerTask
