/*
 * Puts the application object passed to its constructor into the graph, so any binding can take
 * AppRennonor as a parameter.
 */
package com.rennonor.SchoolDiary.dependencies.modules

import com.rennonor.SchoolDiary.AppRennonor

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class AppModule(var appRennonor: AppRennonor) {

    @Singleton
    @Provides
    fun provideAppModule(): AppRennonor {
        return appRennonor
    }

}
