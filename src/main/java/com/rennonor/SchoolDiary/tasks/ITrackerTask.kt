package com.rennonor.SchoolDiary.tasks

interface ITrackerTask
