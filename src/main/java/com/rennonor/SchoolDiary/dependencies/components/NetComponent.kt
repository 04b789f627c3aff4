/*
 * A separate singleton component over AppModule and NetModule that exposes only Retrofit. Its
 * singletons belong to its own instance and are not shared with a DataTasksComponent.
 */
package com.rennonor.SchoolDiary.dependencies.components

import com.rennonor.SchoolDiary.dependencies.modules.AppModule
import com.rennonor.SchoolDiary.dependencies.modules.NetModule

import dagger.Component

import javax.inject.Singleton

import retrofit2.Retrofit

@Singleton
@Component(modules = [AppModule::class, NetModule::class])
interface NetComponent  {

    val retrofit: Retrofit

}
