/*
 * Declares an empty utility class with no fields or methods.
 */
package com.rennonor.SchoolDiary.util;

public class BitmapLoader {
}
