package com.rennonor.SchoolDiary;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.rennonor.permission.C2D_MESSAGE";
  }
}
