/*
 * Describes a store product: identifiers for itself, its vendor and category, text fields, lists
 * of ProductSkus, MediaStore and nested Attributes, and an optional Kit. The core fields have
 * getters and setters, while itemCategory, wrongItemUrl, wrongItemTitle, isZeroCost and
 * zeroCostText are read-only here and so hold values only after serialization or reflection fills
 * them. Kit, Attributes and DeliverToFields are nested serializable types.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.List;

public class StoreProduct implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id, vendorId and categoryId are primitive longs, so a missing value reads as 0, not null.
     */
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    private long vendorId;

    public long getVendorId() {
        return vendorId;
    }

    public void setVendorId(long vendorId) {
        this.vendorId = vendorId;
    }

    private long categoryId;

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Each ProductSkus entry carries its own price and attributes, separate from this product's
     * attributes list.
     */
    private List<ProductSkus> skus;

    public List<ProductSkus> getSkus() {
        return skus;
    }

    public void setSkus(List<ProductSkus> skus) {
        this.skus = skus;
    }

    private List<MediaStore> media;

    public List<MediaStore> getMedia() {
        return media;
    }

    public void setMedia(List<MediaStore> media) {
        this.media = media;
    }

    private List<Attributes> attributes;

    public List<Attributes> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<Attributes> attributes) {
        this.attributes = attributes;
    }

    /**
     * Stays null when no kit is set, so callers must check it before reading mandatory or
     * minimumQuantity.
     */
    private Kit kit;

    public Kit getKit() {
        return kit;
    }

    public void setKit(Kit kit) {
        this.kit = kit;
    }

    private String itemCategory;

    public String getItemCategory() {
        return itemCategory;
    }

    private String wrongItemUrl;

    public String getWrongItemUrl() {
        return wrongItemUrl;
    }

    private String wrongItemTitle;

    public String getWrongItemTitle() {
        return wrongItemTitle;
    }

    /**
     * The getter getIsZeroCost yields a JavaBeans property named isZeroCost, matching the field;
     * renaming either changes that pairing.
     */
    private boolean isZeroCost;

    public boolean getIsZeroCost() {
        return isZeroCost;
    }

    private String zeroCostText;

    public String getZeroCostText() {
        return zeroCostText;
    }

    public static class Kit implements Serializable {

        private static final long serialVersionUID = 1L;

        private boolean mandatory;

        public boolean isMandatory() {
            return mandatory;
        }

        public void setMandatory(boolean mandatory) {
            this.mandatory = mandatory;
        }

        /**
         * minimumQuantity is an int defaulting to 0; nothing here checks it against any quantity.
         */
        private int minimumQuantity;

        public int getMinimumQuantity() {
            return minimumQuantity;
        }

        public void setMinimumQuantity(int minimumQuantity) {
            this.minimumQuantity = minimumQuantity;
        }
    }

    /**
     * Distinct from ProductSkus.Attributes despite the same simple name; this one holds a name and
     * recommendedValue rather than a selected value and price.
     */
    public static class Attributes implements Serializable {

        private static final long serialVersionUID = 1L;

        private long id;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        private String type;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        private String recommendedValue;

        public String getRecommendedValue() {
            return recommendedValue;
        }

        public void setRecommendedValue(String recommendedValue) {
            this.recommendedValue = recommendedValue;
        }
    }

    /**
     * Every field is read-only here; isOptional, maxLength and minLength are boxed, so null marks
     * an absent value, distinct from false or 0.
     */
    public static class DeliverToFields implements Serializable {

        private static final long serialVersionUID = 1L;

        private String name;

        public String getName() {
            return name;
        }

        private Boolean isOptional;

        public Boolean getIsOptional() {
            return isOptional;
        }

        private String dataType;

        public String getDataType() {
            return dataType;
        }

        /**
         * regex is stored as a plain string; no pattern is compiled or applied in this class.
         */
        private String regex;

        public String getRegex() {
            return regex;
        }

        private String placeHolder;

        public String getPlaceHolder() {
            return placeHolder;
        }

        private Integer maxLength;

        public Integer getMaxLength() {
            return maxLength;
        }

        private Integer minLength;

        public Integer getMinLength() {
            return minLength;
        }

        private String value;

        public String getValue() {
            return value;
        }
    }
}
