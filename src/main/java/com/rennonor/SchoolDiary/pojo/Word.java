/*
 * Holds one vocabulary entry: the word, its meaning and usage, two quiz questions that each have
 * two answer options and a stored correct answer, int image and sound values, and a visibility
 * flag. It can be filled through the full constructor or through the no-arg constructor followed
 * by setters. It implements Serializable, so it can pass through Java serialization.
 * WordADayService turns the flag on when this word's turn comes.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class Word implements Serializable {

    /**
     * The value is fixed at 1. Any Word serialized under a different value fails to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;


    private long id;
    private String name;
    private String meaning;
    private String usage;

    private String testQuestion1;

    private String test1Ans1;
    private String test1Ans2;
    /**
     * Holds the expected answer to the first question as a separate string. Nothing in this class
     * checks that it equals test1Ans1 or test1Ans2.
     */
    private String currectAns1;

    private String testQuestion2;

    private String test2Ans1;
    private String test2Ans2;
    private String currectAns2;

    private int image;

    /**
     * Defaults to false when the no-arg constructor is used. The daily word service sets it to
     * true when it reveals the word.
     */
    private boolean isVisible;

    private int sound;

    public Word(){

    }

    /**
     * Many adjacent String parameters share the same type, so swapping two of them still compiles
     * and silently stores answers under the wrong field. Keep call sites in this exact order.
     */
    public Word(long id,String name, String meaning, String usage, String testQuestion1, String test1Ans1,String test1Ans2,String correctAns1,
                String testQuestion2, String test2Ans1,String test2Ans2,String correctAns2
                , int image,boolean isVisible,int sound) {
        this.id = id;
        this.name = name;
        this.meaning = meaning;
        this.usage = usage;

        this.testQuestion1 = testQuestion1;
        this.test1Ans1 = test1Ans1;
        this.test1Ans2 = test1Ans2;
        this.currectAns1 =  correctAns1;

        this.testQuestion2 = testQuestion2;
        this.test2Ans1 = test2Ans1;
        this.test2Ans2 = test2Ans2;
        this.currectAns2 = correctAns2;

        this.image = image;
        this.isVisible = isVisible;
        this.sound = sound;

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public String getTestQuestion1() {
        return testQuestion1;
    }

    public void setTestQuestion1(String testQuestion1) {
        this.testQuestion1 = testQuestion1;
    }

    public String getTest1Ans1() {
        return test1Ans1;
    }

    public void setTest1Ans1(String test1Ans1) {
        this.test1Ans1 = test1Ans1;
    }

    public String getTest1Ans2() {
        return test1Ans2;
    }

    public void setTest1Ans2(String test1Ans2) {
        this.test1Ans2 = test1Ans2;
    }

    public String getTestQuestion2() {
        return testQuestion2;
    }

    public void setTestQuestion2(String testQuestion2) {
        this.testQuestion2 = testQuestion2;
    }

    public String getTest2Ans1() {
        return test2Ans1;
    }

    public void setTest2Ans1(String test2Ans1) {
        this.test2Ans1 = test2Ans1;
    }

    public String getTest2Ans2() {
        return test2Ans2;
    }

    public void setTest2Ans2(String test2Ans2) {
        this.test2Ans2 = test2Ans2;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCurrectAns1() {
        return currectAns1;
    }

    public void setCurrectAns1(String currectAns1) {
        this.currectAns1 = currectAns1;
    }

    public String getCurrectAns2() {
        return currectAns2;
    }

    public void setCurrectAns2(String currectAns2) {
        this.currectAns2 = currectAns2;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public int getSound() {
        return sound;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }
}
