/*
 * Serializable marker type with no state; instances compare by identity.
 */
package com.rennonor.SchoolDiary.pojo

import java.io.Serializable

class State : Serializable
