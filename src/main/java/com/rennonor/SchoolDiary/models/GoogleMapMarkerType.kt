/*
 * The two kinds of map marker: Device or Driver.
 */
package com.rennonor.SchoolDiary.models

enum class GoogleMapMarkerType { Device, Driver }
