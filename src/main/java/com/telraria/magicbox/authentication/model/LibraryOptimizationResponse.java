/*
 * Gson model for a library product listing. The outer object wraps a Parent, which carries a
 * status code, a diagnostic message, a total count and one InnerObjects entry per product. Each
 * entry keeps its web link as a plain Object, because Gson fills an Object-typed field from a JSON
 * object with a Map. getWebLinkProduct turns either a Map or a
 * ProductCatalogueResponse.WebLinkProduct into this file's WebLinkProduct.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;
import java.util.Map;

public class LibraryOptimizationResponse  extends MasterResponse{

    /**
     * Gson leaves this null when the JSON has no "response" key, so callers must check it before
     * reading code or productDetail.
     */
    @SerializedName("response")
    public Parent response;

    public class Parent extends  MasterResponse{
        /**
         * Boxed Integer, so an absent "code" reads as null rather than 0; unboxing it in a
         * comparison would then throw.
         */
        @SerializedName("code")
        public Integer code;

        @SerializedName("diagMessage")
        public String diagMessage;

        /**
         * The JSON key is all lowercase "productdetail", unlike the Java name; the annotation is
         * what ties them together.
         */
        @SerializedName("productdetail")
        public ArrayList<InnerObjects> productDetail = new ArrayList<InnerObjects>();

        @SerializedName("totalRecord")
        public Integer totalRecord;

    }

    /**
     * Primitive fields here (productOrder, theme, totalContent, the reader theme ints,
     * forceUpdate, folder) fall back to 0 or false when their key is missing, while boxed and
     * String fields fall back to null.
     */
    public class InnerObjects extends  MasterResponse{
        @SerializedName("cartImage")
        public String cartImage;

        @SerializedName("productOrder")
        public int productOrder;

        @SerializedName("genreNames")
        public ArrayList<String> genreNames;

        @SerializedName("forceUpdate")
        public boolean forceUpdate;

        @SerializedName("contentGroupName")
        public String contentGroupName;

        @SerializedName("renderMetadata")
        public String renderMetadata;

        @SerializedName("subject")
        public String subject;

        @SerializedName("listTagName")
        public ArrayList<String> listTagName;

        @SerializedName("downloadPath")
        public String downloadPath;

        @SerializedName("bookType")
        public String bookType;

        @SerializedName("publisher")
        public String publisher;

        @SerializedName("courseId")
        public String courseId;

        @SerializedName("productId")
        public String productId;

        @SerializedName("gradeFromName")
        public String gradeFromName;

        @SerializedName("languageTitle")
        public String languageTitle;

        @SerializedName("gradeToName")
        public String gradeToName;

        @SerializedName("themeDisplayName")
        public String themeDisplayName;

        @SerializedName("ageTo")
        public Integer ageTo;

        @SerializedName("title")
        public String title;

        /**
         * Kept as a String, not a boolean, so it has to be compared as text; isFavorite below
         * works the same way.
         */
        @SerializedName("isAssigned")
        public String isAssigned;

        @SerializedName("contentVersion")
        public String contentVersion;

        @SerializedName("theme")
        public int theme;

        @SerializedName("ageFrom")
        public Integer ageFrom;

        @SerializedName("isAvlToTeachers")
        public boolean isAvlToTeachers;

        @SerializedName("readingLevel")
        public String readingLevel;

        @SerializedName("favoriteModifiedTime")
        public String favoriteModifiedTime;

        /**
         * The JSON key is spelled "thumnailImage"; the field name can change freely but the
         * annotation must keep that exact spelling or the value stops mapping.
         */
        @SerializedName("thumnailImage")
        public String thumbnailImage;

        @SerializedName("sysDate")
        public String sysDate;

        @SerializedName("readingLevelColor")
        public String readingLevelColor;

        @SerializedName("isbn10")
        public String isbn10;

        @SerializedName("totalContent")
        public int totalContent;

        @SerializedName("readerThemeV2Version")
        public int readerThemeV2Version;

        @SerializedName("offlineDays")
        public String offlineDays;

        @SerializedName("earlyInterventionLevelTitle")
        public String earlyInterventionLevelTitle;

        @SerializedName("readerThemeVersion")
        public int readerThemeVersion;

        @SerializedName("draLevelDisplayName")
        public String draLevelDisplayName;

        @SerializedName("readerThemeIdV2")
        public int readerThemeIdV2;

        @SerializedName("subject2")
        public String subject2;

        @SerializedName("subExpiryDate")
        public String subExpiryDate;

        @SerializedName("description")
        public String description;

        @SerializedName("guidedReadingLevelTitle")
        public String guidedReadingLevelTitle;

        @SerializedName("isFavorite")
        public String isFavorite;

        @SerializedName("author")
        public String author;

        @SerializedName("productType")
        public String productType;

        @SerializedName("folder")
        public boolean folder;

        @SerializedName("publisherTitle")
        public String publisherTitle;

        @SerializedName("readerThemeId")
        public int readerThemeId;

        @SerializedName("launchToolType")
        public String launchToolType;

        @SerializedName("isbn13")
        public String isbn13;

        @SerializedName("subStartDate")
        public String subStartDate;

        @SerializedName("thumbnailVersion")
        public String thumbnailVersion;

        @SerializedName("guidedReadingLevel")
        public String guidedReadingLevel;

        @SerializedName("assignmentModifiedDate")
        public String assignmentModifiedDate;

        @SerializedName("contentAesKey")
        public String  contentAesKey;

        @SerializedName("languageId")
        public String languageId;

        /**
         * Typed Object, so Gson stores whatever JSON shape arrives here, such as a Map for an
         * object, a List for an array, or a Double for a number.
         */
        @SerializedName("parent")
        public Object parent;

        /**
         * Uses ProductCatalogueResponse.FilterList, not the FilterList class declared at the end
         * of this file.
         */
        @SerializedName("filterList")
        public ArrayList<ProductCatalogueResponse.FilterList> filterList;

        @SerializedName("launchToolId")
        public String launchToolId;

        /**
         * Typed Object so it can hold either the Map Gson builds from JSON or the
         * ProductCatalogueResponse.WebLinkProduct passed to the setter; read it through
         * getWebLinkProduct.
         */
        @Expose
        @SerializedName("webLinkProduct")
        private Object webLinkProduct;

        //Getter and Setter
        public String getCourseId() {
            // Never returns null: a missing course id comes back as an empty string.
            try {
                return (courseId != null) ? courseId : "";
            }catch (Exception e){
                e.printStackTrace();
                return "";
            }
        }

        /**
         * Never returns null and copies only weblinkUrl, so launchMethod and productId on the
         * result are always null. For example, JSON {"weblinkUrl":"u","productId":5} gives a
         * result with URL "u" and productId null.
         */
        public WebLinkProduct getWebLinkProduct() {

            if(webLinkProduct instanceof Map<?,?>){
                WebLinkProduct webLinkProduct = new WebLinkProduct();
                // get returns null when the key is absent, which yields a null URL; a non-string
                // value makes the cast throw ClassCastException.
                webLinkProduct.setWeblinkUrl((String) ((Map<?, ?>) this.webLinkProduct).get("weblinkUrl"));
                return webLinkProduct;
            }
            // This branch covers a value stored through setWebLinkProduct.
            if(this.webLinkProduct instanceof ProductCatalogueResponse.WebLinkProduct){
                WebLinkProduct webLinkProduct = new WebLinkProduct();
                webLinkProduct.setWeblinkUrl(((ProductCatalogueResponse.WebLinkProduct) this.webLinkProduct).weblinkUrl);
                return webLinkProduct;
            }

            // A null field or any other type produces an empty WebLinkProduct whose fields are all
            // null.
            return new WebLinkProduct();
        }

        /**
         * Takes the other class's WebLinkProduct type, which is why the getter needs its second
         * instanceof branch.
         */
        public void setWebLinkProduct(ProductCatalogueResponse.WebLinkProduct webLinkProduct) {
            this.webLinkProduct = webLinkProduct;
        }
    }
    public class WebLinkProduct{
        @Expose
        @SerializedName("launchMethod")
        private String launchMethod;
        @Expose
        @SerializedName("productId")
        private Integer productId;
        @Expose
        @SerializedName("weblinkUrl")
        private String weblinkUrl;

        public String getLaunchMethod() {
            return launchMethod;
        }

        public void setLaunchMethod(String launchMethod) {
            this.launchMethod = launchMethod;
        }

        public Integer getProductId() {
            return productId;
        }

        public void setProductId(Integer productId) {
            this.productId = productId;
        }

        public String getWeblinkUrl() {
            return weblinkUrl;
        }

        public void setWeblinkUrl(String weblinkUrl) {
            this.weblinkUrl = weblinkUrl;
        }
    }


    /**
     * displayOrder and range are Strings, so sorting by displayOrder compares text unless callers
     * parse it first.
     */
    public class FilterList extends MasterResponse{
        @SerializedName("name")
        public String name;

        @SerializedName("displayOrder")
        public String displayOrder;

        @SerializedName("range")
        public String range;
    }
}
