/*
 * Display model for a header grid of up to three images and three counters, plus a name, a tag and
 * an integer color code. The three constructors fill three, two or one image/counter pairs. Every
 * slot a constructor skips keeps Java's default of 0, and the one-pair form also leaves tag null.
 * All fields stay mutable through setters, so a caller can fill the skipped slots later. Unlike
 * most neighbouring beans, it does not implement Serializable.
 */
package com.rennonor.SchoolDiary.pojo;

public class ObservationsHeaderGrid {

    private String name;
    private String tag;
    private int colorCode;
    private int image1;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    private int image2;
    private int image3;
    private int notiCount1;

    /**
     * Full form: all three image slots and all three counter slots are set.
     */
    public ObservationsHeaderGrid(String name,String tag, int colorCode, int image1, int image2, int image3,
                                  int notiCount1, int notiCount2, int notiCount3) {
        this.name = name;
        this.tag = tag;
        this.colorCode = colorCode;
        this.image1 = image1;
        this.image2 = image2;
        this.image3 = image3;
        this.notiCount1 = notiCount1;
        this.notiCount2 = notiCount2;
        this.notiCount3 = notiCount3;
    }

    /**
     * Two-pair form: image3 and notiCount3 stay 0. For example, counters passed as 5 and 2 leave
     * the three counts at 5, 2 and 0.
     */
    public ObservationsHeaderGrid(String name,String tag, int colorCode, int image1, int image2, int notiCount1, int notiCount2) {
        this.name = name;
        this.tag = tag;
        this.colorCode = colorCode;
        this.image1 = image1;
        this.image2 = image2;
        this.notiCount1 = notiCount1;
        this.notiCount2 = notiCount2;
    }

    /**
     * One-pair form: it takes no tag, so tag stays null, and image2, image3, notiCount2 and
     * notiCount3 stay 0.
     */
    public ObservationsHeaderGrid(String name,int colorCode, int image1, int notiCount1) {
        this.name = name;
        this.colorCode = colorCode;
        this.image1 = image1;
        this.notiCount1 = notiCount1;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColorCode() {
        return colorCode;
    }

    public void setColorCode(int colorCode) {
        this.colorCode = colorCode;
    }

    public int getImage1() {
        return image1;
    }

    public void setImage1(int image1) {
        this.image1 = image1;
    }

    public int getImage2() {
        return image2;
    }

    public void setImage2(int image2) {
        this.image2 = image2;
    }

    public int getImage3() {
        return image3;
    }

    public void setImage3(int image3) {
        this.image3 = image3;
    }

    public int getNotiCount1() {
        return notiCount1;
    }

    public void setNotiCount1(int notiCount1) {
        this.notiCount1 = notiCount1;
    }

    public int getNotiCount2() {
        return notiCount2;
    }

    public void setNotiCount2(int notiCount2) {
        this.notiCount2 = notiCount2;
    }

    public int getNotiCount3() {
        return notiCount3;
    }

    public void setNotiCount3(int notiCount3) {
        this.notiCount3 = notiCount3;
    }

    /**
     * Declared after the accessors, but it is still an instance field and reads 0 when a
     * constructor does not set it.
     */
    private int notiCount2;


    private int notiCount3;
}
