/*
 * Empty type with no fields or methods; instances compare by identity.
 */
package com.rennonor.SchoolDiary.pojo;

public class Observation {
}
