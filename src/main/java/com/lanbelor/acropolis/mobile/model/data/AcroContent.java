/*
 * Declares content items with editable keywords and a class type, plus two enums that Gson maps to
 * and from short wire strings through their SerializedName values.
 */
package com.lanbelor.acropolis.mobile.model.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public interface AcroContent {

    List<String> getKeywords();

    void setKeywords(List<String> keywords);

    /**
     * Gson reads and writes the annotated string, not the constant name, so JSON "knowledge"
     * becomes Insight and "talk" becomes Cafe.
     */
    enum TypeName {
        @SerializedName("all")
        All,
        @SerializedName("link")
        Link,
        @SerializedName("knowledge")
        Insight,
        @SerializedName("openclass")
        OpenSpace,
        @SerializedName("talk")
        Cafe,
        @SerializedName("event")
        Contest,
        @SerializedName("mycompany") MyCompany
    }

    ClassType getClassType();

    enum ClassType {
        @SerializedName("O")
        OpenClass,
        @SerializedName("K")
        Knowledge,
        @SerializedName("T")
        Talk,
        @SerializedName("N")
        Notice,
        @SerializedName("Q")
        Qna;

        /**
         * Looks up this constant's own field by reflection and returns its SerializedName value,
         * so Talk yields "T"; "K" is returned if no annotation is present.
         */
        public final String getName(){
            try {
                SerializedName annotation = ClassType.class.getDeclaredField(this.name()).getAnnotation(SerializedName.class);
                String value = annotation == null ? null : annotation.value();
                if(value == null) return "K";
                else return value;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows the checked reflection exception without declaring it
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
