package com.lanbelor.acropolis.mobile.model.data;

import c.b.c.x.c_2;

import java.util.List;

public interface AcroContent {

    List<String> getKeywords();

    void setKeywords(List<String> keywords);

    /**
     * Constant names differ from their annotation strings, e.g. Insight carries "knowledge", so
     * the two cannot be matched by name.
     */
    enum TypeName {
        @c_2("all")
        All,
        @c_2("link")
        Link,
        @c_2("knowledge")
        Insight,
        @c_2("openclass")
        OpenSpace,
        @c_2("talk")
        Cafe,
        @c_2("event")
        Contest,
        @c_2("mycompany") MyCompany
    }

    ClassType getClassType();

    enum ClassType {
        @c_2("O")
        OpenClass,
        @c_2("K")
        Knowledge,
        @c_2("T")
        Talk,
        @c_2("N")
        Notice,
        @c_2("Q")
        Qna;

        /**
         * Returns the annotation string rather than the constant name, e.g. Talk gives "T". Falls
         * back to "K" when no annotation value is found.
         */
        public final String getName(){
            try {
                c_2 annotation = ClassType.class.getDeclaredField(this.name()).getAnnotation(c_2.class);
                String value = annotation == null ? null : annotation.value();
                if(value == null) return "K";
                else return value;
            } catch (Throwable thrown) {
                // Reflection failures propagate as thrown, without being wrapped.
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows the checked reflection exception without declaring it
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
