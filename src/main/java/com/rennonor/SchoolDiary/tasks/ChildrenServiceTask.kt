/*
 * Injectable holder of a Retrofit instance; it declares no methods of its own.
 */
package com.rennonor.SchoolDiary.tasks

import javax.inject.Inject
import retrofit2.Retrofit

class ChildrenServiceTask @Inject constructor(val retrofit: Retrofit)
