/*
 * Builds two tables that map OpenClass.Align ordinals to case numbers, Left 1, Justified 2, Center
 * 3, Right 4. Both tables are filled from the same four constants in the same order, so they
 * always agree, and two separate switches can each use their own table. Both are complete as soon
 * as the class is initialized.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import com.lanbelor.acropolis.mobile.model.data.OpenClass;

// Maps OpenClass.Align values to switch case indexes
public final class JustifiedSecondAlignMappings {
    public static final int[] $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align = new int[OpenClass.Align.values().length];
    /**
     * A final field with no initializer; the static block assigns it once, after the first table
     * is filled.
     */
    public static final int[] $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align$;

    static {
        OpenClass.Align left = OpenClass.Align.Left;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align[left.ordinal()] = 1;
        OpenClass.Align justified = OpenClass.Align.Justified;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align[justified.ordinal()] = 2;
        OpenClass.Align center = OpenClass.Align.Center;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align[center.ordinal()] = 3;
        OpenClass.Align right = OpenClass.Align.Right;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align[right.ordinal()] = 4;
        // Sized from the enum like the first table; any ordinal not listed keeps the value 0 in
        // both tables.
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align$ = new int[OpenClass.Align.values().length];
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align$[left.ordinal()] = 1;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align$[justified.ordinal()] = 2;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align$[center.ordinal()] = 3;
        $SwitchMap$com$lanbelor$acropolis$mobile$model$data$OpenClass$Align$[right.ordinal()] = 4;
    }
}
