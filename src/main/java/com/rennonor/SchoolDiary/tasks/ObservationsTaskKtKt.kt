package com.rennonor.SchoolDiary.tasks
