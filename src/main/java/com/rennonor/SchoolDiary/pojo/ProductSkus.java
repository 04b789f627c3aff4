/*
 * Holds one SKU entry of a product: an id, type, description, a quantity, an optional available
 * quantity, a nested Price, and lists of Attributes and MediaStore entries. Every field has a
 * getter and setter, so the object is mutable and any holder of a reference sees changes. Price
 * and Attributes are nested serializable types that travel with the SKU when it is serialized.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.List;

public class ProductSkus implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private int quantity;

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * quantity is a primitive int defaulting to 0, whereas availableQuantity is boxed and can be
     * null, so code reading it must null-check before unboxing or it throws NullPointerException.
     */
    private Integer availableQuantity;

    public Integer getAvailableQuantity() {
        return availableQuantity;
    }

    public void setAvailableQuantity(Integer availableQuantity) {
        this.availableQuantity = availableQuantity;
    }

    private Price price;

    public Price getPrice() {
        return price;
    }

    public void setPrice(Price price) {
        this.price = price;
    }

    private List<Attributes> attributes;

    public List<Attributes> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<Attributes> attributes) {
        this.attributes = attributes;
    }

    private List<MediaStore> media;

    public List<MediaStore> getMedia() {
        return media;
    }

    public void setMedia(List<MediaStore> media) {
        this.media = media;
    }

    /**
     * Price keeps its own id alongside the amount; Attributes also carry a separate price and
     * priceId, so a SKU can expose two price values that nothing here keeps in step.
     */
    public static class Price implements Serializable {

        private static final long serialVersionUID = 1L;

        private long id;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        private double price;

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }
    }

    /**
     * Not the same class as StoreProduct.Attributes despite the shared simple name; code importing
     * both must qualify one of them.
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

        private String type;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        private String description;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        private String exchangeSizeValue;

        public String getExchangeSizeValue() {
            return exchangeSizeValue;
        }

        public void setExchangeSizeValue(String exchangeSizeValue) {
            this.exchangeSizeValue = exchangeSizeValue;
        }

        /**
         * skuId and priceId are plain longs, so an unset link reads as 0.
         */
        private long skuId;

        public long getSkuId() {
            return skuId;
        }

        public void setSkuId(long skuId) {
            this.skuId = skuId;
        }

        private double price;

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        private long priceId;

        public long getPriceId() {
            return priceId;
        }

        public void setPriceId(long priceId) {
            this.priceId = priceId;
        }

        /**
         * selected, enable and clicked are independent flags with no rule here tying them
         * together; all start false.
         */
        private boolean selected;

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        private boolean enable;

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        /**
         * Settable but with no getter, so its value leaves the object only through serialization
         * or reflection.
         */
        private boolean clicked;

        public void setClicked(boolean clicked) {
            this.clicked = clicked;
        }
    }
}
